/*
 * Works out square cell sizes for the story and event rows. Each cell gets an equal share of the
 * screen width after a fixed dp amount is taken off. The row height helpers add the text area
 * below the cell, each for a fixed cell count.
 */
package unnamed;

import android.content.Context;

public class ItemSizeUtils {
    static int getStoryItemWidth(Context context, int itemCount) {
        return computeItemWidth(context, itemCount, 56);
    }

    static int getEventItemWidth(Context context, int itemCount) {
        return computeItemWidth(context, itemCount, 75);
    }

    private static int computeItemWidth(Context context, int itemCount, float dp) {
        int itemSize;
        // A zero count returns 0 to avoid dividing by zero.
        if (itemCount == 0) {
            itemSize = 0;
        } else {
            int horizontalPadding = DisplayUtils.dip2px(context, dp);
            int totalWidth = DisplayUtils.getScreenWidth(context) - horizontalPadding;
            // Integer division drops any remainder. For example, with a screen width of 1080 and
            // 168 for dip2px(56), three items give (1080 - 168) / 3 = 304.
            itemSize = totalWidth / itemCount;
        }
        return itemSize;
    }

    public static int getStoryRowHeight(Context context) {
        // Fixed at three story cells per row, plus 75dp more for the text under each cell.
        return getStoryItemWidth(context, 3) + DisplayUtils.dip2px(context, 75);
    }


    public static int getEventRowHeight(Context context) {
        // Fixed at four event cells per row, plus 45dp more for the title.
        return getEventItemWidth(context, 4) + DisplayUtils.dip2px(context, 45);
    }
}
