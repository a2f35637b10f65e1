/*
 * Orders list rows: the story-info row first, the placeholder last, and snip rows by creation
 * time, newest first.
 */
package unnamed;

import rx.functions.Func2;

public class SnipComparators {
    public static Func2<MineListItem , MineListItem , Integer> comparator() {
        return new Func2<MineListItem , MineListItem , Integer>() {
            @Override
            public Integer call(MineListItem e1, MineListItem e2) {
                int val;
                if (e1.getItemType() == MineListItem.ITEM_TYPE_INFO ) {
                    val = -1;
                } else if (e2.getItemType() == MineListItem.ITEM_TYPE_INFO ) {
                    val = 1;
                } else if (e1.getItemType() == MineListItem.ITEM_TYPE_PLACEHOLDER) {
                    val = 1;
                } else if (e2.getItemType() == MineListItem.ITEM_TYPE_PLACEHOLDER) {
                    val = -1;
                } else {
                    // e1's time is subtracted from e2's, so newer snips sort earlier. With e1
                    // created at 2,000 and e2 at 1,000 the result is -1,000, and e1 comes first.
                    val = (int) (((SnipItem)e2).getSnip().getGmtCreate() - ((SnipItem)e1).getSnip().getGmtCreate());
                }

                return val;
            }
        };
    }
}
