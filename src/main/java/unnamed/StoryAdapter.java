/*
 * Binds discover stories into a RecyclerView and reports taps to an optional listener. The image
 * in each cell is sized when the holder is created, from the screen width and the story count at
 * that moment. Binding sets the name and the relative update time. It shows the snip thumbnail, or
 * the cover image when the thumbnail is empty.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter {
    private List<SceneStoryVO> stories = new ArrayList<SceneStoryVO>();
    private LayoutInflater inflater;
    public class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView timeView;
        View clickView;
        public StoryViewHolder(View itemView, int itemSize) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.a9i);
            titleView = (TextView) itemView.findViewById(R.id.a9j);
            timeView = (TextView) itemView.findViewById(R.id.a9k);
            clickView = itemView.findViewById(R.id.a9h);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // While the holder is being removed or the adapter is changing, this returns
                    // NO_POSITION. Using that as an index would throw.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    SceneStoryVO sceneStoryVO = stories.get(pos);
                    // Taps are ignored without a listener or for a null entry.
                    if (sceneStoryVO != null && clickListener != null) {
                        clickListener.onStoryClick(sceneStoryVO);
                    }
                }
            });

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = itemSize;
            // The image is 4 pixels taller than wide, so it is not square.
            layoutParams.height = itemSize + 4;
            imageView.setLayoutParams(layoutParams);
        }
    }
    private OnStoryClickListener clickListener;

    public void setOnStoryClickListener(OnStoryClickListener storyItemClickListener) {
        clickListener = storyItemClickListener;
    }

    public interface OnStoryClickListener {
        void onStoryClick(SceneStoryVO storyVO);
    }

    public StoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public StoryViewHolder createStoryViewHolder(ViewGroup viewGroup, int type) {
        View root = inflater.inflate(R.layout.discover_story_item, viewGroup, false);
        // An empty list at creation time gives size 0 for this holder.
        int itemSize = ItemSizeUtils.getStoryItemWidth(viewGroup.getContext(), getItemCount());
        return new StoryViewHolder(root, itemSize);
    }

    public void bindStory(StoryViewHolder storyViewHolder, int position) {
        SceneStoryVO storyVO = stories.get(position);
        storyViewHolder.titleView.setText(storyVO.getName());
        // Shows the update time relative to now, not as an absolute date.
        storyViewHolder.timeView.setText(DateFormatter.formatRelativeDate(storyVO.getLastUpdateTime()));

        String img = storyVO.getSnipThumbnailUrl();

        // The cover image is used when the snip thumbnail is null or empty.
        if (TextUtils.isEmpty(img)) {
            img = storyVO.getCoverImgUrl();
        }

        // If both are missing, displayImage is skipped for this row.
        if (img != null) {
            ImageLoaderManager.getImageLoader().displayImage(img, storyViewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // Null is accepted, because setStories can replace the list with null.
        return stories == null ? 0 : stories.size();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindStory((StoryViewHolder)viewHolder, i);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createStoryViewHolder(viewGroup, i);
    }

    public void setStories(List<SceneStoryVO> stories) {
        // Keeps the caller's list reference instead of copying it.
        this.stories = stories;
    }
}
