/*
 * Fills a ListView with one VideoGroupItem per day that has videos, newest first, and loads them
 * lazily. The constructor loads the first non-empty day, and each time the adapter builds the last
 * row it loads the next older one. loadGroups walks back one day at a time, down to earliestTime
 * 360 days back, asking VideoFileManager for entries from videoList in each day. Day boundaries
 * are multiples of 24 hours since the epoch, so they fall at UTC midnight.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.duanqu.qupai.bean.VideoInfoBean;

import java.util.ArrayList;

public class VideoGalleryController {

    private final ArrayList<VideoGroupItem> groups;

    private final ListView listView;
    private final VideoFileManager manager;

    private ArrayList<VideoInfoBean> videoList;
    private ThumbnailLoader imageLoader;

    public VideoGalleryController(ListView listView,
            VideoFileManager manager,
            ArrayList<VideoInfoBean> videoList,
            ThumbnailLoader imageLoader) {

        groups = new ArrayList<VideoGroupItem>();

        this.videoList = new ArrayList<>();

        this.listView = listView;
        this.manager = manager;
        this.videoList = videoList;
        this.imageLoader = imageLoader;

        final View parent =  (View)this.listView.getParent();
        this.listView.setAdapter(adapter);

        final long now = System.currentTimeMillis();
        final long OneDayMilliSeconds = 24L * 60L * 60L * 1000L;
        final long OneYearMilliSeconds = 360L * OneDayMilliSeconds;
        // For example, if now is 10.5 days after the epoch, the end of today is 11 days and
        // earliestTime is 11 - 360 days. Loading starts at the end of today.
        earliestTime = (now / OneDayMilliSeconds + 1L) * OneDayMilliSeconds - OneYearMilliSeconds;
        loadGroups((now / OneDayMilliSeconds + 1L) * OneDayMilliSeconds);
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            GalleryGroupHolder holder;
            if (view == null) {
                holder = new GalleryGroupHolder(manager, parent, itemClickListener, imageLoader);
                view = holder.getRootView();
            } else {
                holder = (GalleryGroupHolder) view.getTag();
            }
            // Building the last row asks for the next older day, starting from this group's
            // getAfter value.
            if (position + 1 == groups.size()) {
                loadGroups(groups.get(position).getAfter());
            }
            holder.bindGroup(groups.get(position));
            return view;
        }
    };

    /**
     * Set once the walk reaches earliestTime; after that loadGroups returns at once.
     */
    private boolean allLoaded;
    /**
     * Reads clickListener at click time, so a listener set after rows exist still receives clicks.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    };
    private View.OnClickListener clickListener;
    private long earliestTime;

    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    private void loadGroups(long before) {
        if (allLoaded) {
            return;
        }

        final long OneDayMilliSeconds = 24L * 60L * 60L * 1000L;

        // A new item on each call, so every group keeps its own range and videos.
        VideoGroupItem range = new VideoGroupItem();

        // Each pass checks the day that ends at before. Empty days are skipped, and the first
        // non-empty day is added and ends the walk.
        for (; before > earliestTime; before -= OneDayMilliSeconds) {
            range.setRange(before - OneDayMilliSeconds, before);
            VideoFileEntry [] thumbs = manager.selectByTime(
                    before - OneDayMilliSeconds,
                    before,
                    videoList);
            if (thumbs == null || thumbs.length == 0) continue;

            manager.sortByModified(thumbs);
            range.setVideos(thumbs);
            groups.add(range);
            adapter.notifyDataSetChanged();
            break;
        }

        // A break leaves before above earliestTime, so allLoaded becomes true only when the loop
        // ran out of days.
        allLoaded = before <= earliestTime;
    }


}
