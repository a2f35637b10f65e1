/*
 * Replaces one post in a feed adapter and redraws only the on-screen row that shows it, leaving
 * other rows untouched. The post's old adapter position is matched against the position stored in
 * each visible row's holder. If the post is off-screen, only the adapter data changes.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.selrovel.openapi.model.FeedVO;

public class FeedUpdater {
    public static void refreshFeedItem(Activity activity, ListView listView, FeedAdapter2 adapter,
            final FeedVO result, final String oldId) {
        if (result != null) {
            // Read before replaceFeed, using the old id.
            final int position = adapter.indexOfPost(oldId);
            adapter.replaceFeed(oldId, result, false, false);
            final int first = listView.getFirstVisiblePosition();
            final int last = listView.getLastVisiblePosition();
            // Child indices 0 to range cover the visible adapter positions; for example, first =
            // 10 and last = 14 gives children 0 to 4.
            int range = last - first;

            for (int i = 0; i <= range; i++) {
                final View view = listView.getChildAt(i);
                if (null == view) {
                    // 只处理可视区域的feed
                    continue;
                }

                Object tag = view.getTag();
                // Stops at the first visible row whose holder reports the post's position.
                if (null != tag && tag instanceof StreamFeedHolder) {
                    StreamFeedHolder postViewHolder = (StreamFeedHolder) tag;
                    if (position == postViewHolder.getPosition()) {
                        postViewHolder.refresh(activity, result);
                        break;
                    }
                }
            }
        }
    }
}
