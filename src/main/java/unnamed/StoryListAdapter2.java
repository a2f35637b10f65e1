/*
 * Binds a list of stories to RecyclerView rows. Each row has a screen-wide cover image, an overlay
 * shown once the image has loaded, and an optional description. The adapter and its view holders
 * share the stories list: binding reads it by position, and a cover tap reads it by adapter
 * position to launch StoryVideoActivity. setStories swaps the list and redraws every row, while
 * removeStaleStory redraws only matching rows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.alibaba.android.babylon.tools.FailReason;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.List;

public class StoryListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and may be null. getItemCount and isEmpty treat null as empty, but hasStory,
     * removeStaleStory and binding need a list.
     */
    public List<SceneStoryVO> stories = null;
    private LayoutInflater inflater;
    private TextView titleView ;

    public StoryListAdapter2(final Context context, final List<SceneStoryVO> list) {
        stories = list;
        inflater = LayoutInflater.from(context);
    }

    public void setTitleView(final TextView titleView) {
        this.titleView = titleView ;
    }

    /**
     * The list is kept by reference, so later changes to it show only after another notify call.
     */
    public void setStories(final List<SceneStoryVO> list) {
        stories = list;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return stories == null || stories.isEmpty();
    }

    public boolean hasStory(final long storyId) {
        // Ids of zero or below never match, so the loop is skipped.
        if (storyId > 0) {
            for (int i = 0; i < stories.size(); i++) {
                final SceneStoryVO vo = stories.get(i);
                if (vo.getId() == storyId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every entry with this id whose update time is not newer than newUpdateTime is redrawn
     * (notifyItemChanged). Equal times count as stale.
     */
    public void removeStaleStory(final long newStoryId, final long newUpdateTime) {
        // Nothing is removed. Every entry is checked, so each duplicate with the id is redrawn.
        // Example: stored time 100 with new time 120 redraws; stored time 130 does not.
        for (int i = 0; i < stories.size(); i++) {
            final SceneStoryVO vo = stories.get(i);
            if (vo.getId() == newStoryId && vo.getLastUpdateTime() <= newUpdateTime) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView =
            inflater.inflate(R.layout.p4, parent, false);
        // Each holder gets the screen width and forces its cover and overlay to that width.
        return new StoryViewHolder(itemView, DisplayUtils.getScreenWidth(
            parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SceneStoryVO data = stories.get(position);
        final String coverImgUrl = data.getCoverImgUrl();
        final String snipUrl = data.getSnipThumbnailUrl();
        final StoryViewHolder viewHolder = (StoryViewHolder) holder;
        // Each bind overwrites the title, so it shows whichever story was bound last, not always
        // the one on screen.
        if (titleView != null) {
            titleView.setText(data.getName());
        }
        // Holders are recycled, so the overlay is hidden first; loadImage shows it again only when
        // this image finishes loading.
        viewHolder.overlayView.setVisibility(View.GONE);
        // The cover URL wins over the snip thumbnail. With neither, the image is cleared so a
        // recycled row shows no old picture.
        if (!TextUtils.isEmpty(coverImgUrl)) {
            loadImage(viewHolder.coverView, viewHolder.overlayView, coverImgUrl);
        } else if (!TextUtils.isEmpty(snipUrl)) {
            loadImage(viewHolder.coverView, viewHolder.overlayView, snipUrl);
        } else {
            viewHolder.coverView.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(data.getDesc())) {
            viewHolder.descView.setText(data.getDesc());
            viewHolder.descView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text as well as hiding the view keeps a recycled row from holding the
            // previous description.
            viewHolder.descView.setText("");
            viewHolder.descView.setVisibility(View.GONE);
        }
    }

    private void loadImage(final ImageView coverView, final View overlayView, final String url) {
        // Only a completed load has an effect; failure or cancellation leaves the overlay hidden.
        ImageLoaderManager.getImageLoader().displayImage(url, coverView, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String imageUri, final View view) {
            }

            @Override
            public void onProgressUpdate(final String imageUri, final int percentage) {
            }

            @Override
            public void onLoadingFailed(final String imageUri, final View view,
                                        final FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view,
                                          final Bitmap loadedImage) {
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(final String imageUri, final View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return stories != null ? stories.size() : 0;
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView descView;
        private View overlayView ;

        public StoryViewHolder(final View itemView, final int w) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.ao3);
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int position = StoryViewHolder.this.getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to an item, for example after
                    // removal, so the tap is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final SceneStoryVO data = stories.get(position);
                    if (data != null) {
                        openStory(v.getContext(), data);
                    }
                }
            });
            ViewGroup.LayoutParams params = coverView.getLayoutParams() ;
            params.width = w ;
            coverView.setLayoutParams(params);
            descView = (TextView) itemView.findViewById(R.id.ao5);
            overlayView = itemView.findViewById(R.id.ao4) ;
            params = overlayView.getLayoutParams() ;
            params.width = w ;
            overlayView.setLayoutParams(params);
        }

        private void openStory(final Context context, final SceneStoryVO sceneStoryVO) {
            final String imgUrl = sceneStoryVO.getSnipThumbnailUrl();
            final long id = sceneStoryVO.getId();
            // Uses the snip thumbnail first and the cover only when the thumbnail is blank, the
            // reverse of the order the row image uses.
            String initialUrl =
                StringUtils.isBlank(imgUrl) ? sceneStoryVO.getCoverImgUrl() :
                    imgUrl;
            StoryVideoActivity.launchFromBalloonContext(context, id, initialUrl, sceneStoryVO.getBalloonVO());
        }
    }
}
