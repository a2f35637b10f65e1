/*
 * Shows stories as cards with a title, a thumbnail, an optional cover image and a badge. Tapping
 * the thumbnail or cover opens the story's video screen. setStories copies stories into the
 * adapter's own list, which the RecyclerView callbacks, bindHolder and the holder's click handler
 * all read by position. Images load through ImageLoader, and a flat-colour placeholder appears
 * when a thumbnail URL is missing or its load fails.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.alibaba.android.babylon.tools.FailReason;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.ArrayList;
import java.util.List;

public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.StoryViewHolder>{
    private Context context;
            private final LayoutInflater inflater;

    /**
     * A single layout serves every row, and viewType is ignored.
     */
    public StoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cb, parent, false);
        return new StoryViewHolder(view);
    }

    public void bindHolder(StoryViewHolder holder, int position) {
        holder.itemView.setTag(Integer.valueOf(position));
        SceneStoryVO story = stories.get(position);
        holder.titleView.setText(story.getName());
        holder.story = story;
        
        // show thumb
        String url = story.getSnipThumbnailUrl();
        // A null thumbnail URL skips the loader and shows the placeholder directly. A failed load
        // reaches the same placeholder through loadListener.
        if (url != null) {
            ImageLoader.getInstance(context).displayImage(url, holder.thumbView, placeholderOptions, loadListener);
        } else {
            holder.thumbView.setImageDrawable(placeholderOptions.stubDrawable);
        }
        
        // show cover
        if (story.getCoverImgUrl() != null) {
            // The cover is shown only when a URL exists, and it loads with no stub drawable.
            holder.coverView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(context).displayImage(story.getCoverImgUrl(), holder.coverView, coverOptions);        
        } else {
            holder.coverView.setVisibility(View.GONE);
        }

        // The badge is visible when the story's last update time is at or before the time the read
        // tracker holds for its id. For example, update time 100 with tracked time 150 shows it,
        // and update time 200 hides it.
        if (story.getLastUpdateTime() <= readTracker.getStoryTime(story.getId())) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    private List<SceneStoryVO> stories;
    private StoryReadTracker readTracker;
    private DisplayOptions placeholderOptions;
    private DisplayOptions coverOptions;
    private ImageLoadingListener loadListener;

    public StoryListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.stories = new ArrayList<SceneStoryVO>();
        readTracker = new StoryReadTracker(context);
        // A 5x5 bitmap filled with one colour resource becomes the stub drawable used wherever a
        // thumbnail is missing or fails to load.
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(context.getResources().getColor(R.color.b0));
        placeholderOptions = new DisplayOptions(new BitmapFactory.Options(), new BitmapDrawable(context.getResources(), bitmap));

        // Covers get no stub drawable, so bindHolder handles a missing cover by hiding its view.
        coverOptions = new DisplayOptions(new BitmapFactory.Options(), null);
        
        // Only the failure callback acts: it puts the placeholder into the target if that target
        // is an ImageView. All other callbacks are empty.
        loadListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onProgressUpdate(String imageUri, int percent) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(placeholderOptions.stubDrawable);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
    }

    class StoryViewHolder extends RecyclerView.ViewHolder {
        SceneStoryVO story;
        TextView titleView;
        ImageView coverView;
        ImageView thumbView;
        ImageView badgeView;
        View container;

        public StoryViewHolder(View itemView) {
            super(itemView);
            View root = itemView.findViewById(R.id.o9);
            titleView = (TextView) root.findViewById(R.id.od);
            coverView = (ImageView) root.findViewById(R.id.ob);
            thumbView = (ImageView) root.findViewById(R.id.oa);
            badgeView = (ImageView) root.findViewById(R.id.oc);
            container = root.findViewById(R.id.o_);

            // Sizes the card to 68% of the screen in each dimension, truncated, so a 1080x1920
            // screen gives 734x1305. The cast requires the container's layout params to be
            // RelativeLayout params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.width = (int) (ScreenInfo.getInstance().getScreenWidth() * 0.68);
            params.height = (int) (ScreenInfo.getInstance().getScreenHeight() * 0.68);
            container.setLayoutParams(params);

            // Listeners are attached once per holder and look up the story at each click, so a
            // recycled holder opens the story it currently shows.
            bindClickListeners();

        }

        private void bindClickListeners() {
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStory();
                }
            });
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStory();
                }
            });
        }

        /**
         * Returns without action when the holder has no adapter position, such as after its row is
         * removed. It passes the thumbnail URL, or the cover URL when the thumbnail is blank. The
         * adapter's context must be an Activity or the cast throws.
         */
        private void openStory() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SceneStoryVO story = stories.get(position);
            String url = story.getSnipThumbnailUrl();

            Activity activity = (Activity) context;
            StoryVideoActivity.launchFromBalloon(activity, story.getId(), StringUtils.isBlank(url) ? story.getCoverImgUrl() : url, story.getBalloonVO());

        }
    }
    

    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * Matches stories with this id whose last update time is not after updateTime, and redraws each match
     * (notifyItemChanged).
     */
    public void removeStaleStory(long storyId, long updateTime) {
        for (int i = 0 ; i < stories.size(); i++) {
            SceneStoryVO story = stories.get(i);
            // The list itself is not changed. notifyItemChanged only makes the row rebind, so
            // bindHolder recomputes its badge from the read tracker.
            if (story.getId() == storyId && story.getLastUpdateTime() <= updateTime)
            notifyItemChanged(i);
        }
    }


    /**
     * Copies the elements into the adapter's own list, so later edits to the caller's list are not
     * seen. A null or empty argument leaves the adapter empty.
     */
    public void setStories(List<SceneStoryVO> stories) {
        this.stories.clear();
        if (stories != null && !stories.isEmpty()) {
            this.stories.addAll(stories);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, and changes made through it are not announced to the
     * RecyclerView.
     */
    public List<SceneStoryVO> getStories() {
        return stories;
    }

    public boolean isEmpty() {
        return stories.isEmpty();
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

}
