/*
 * Shows a video thumbnail with a play icon and a duration. Tapping the thumbnail or the icon
 * records a stat and opens VideoPlayerActivity for the model's video.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;
import com.alibaba.android.babylon.biz.media.VideoPlayerActivity;
import com.alibaba.doraemon.image.ImageMagician;

public class VideoPicHolder extends BasePicHolder<BigPicVideoModel> {
    private ImageView imageView;
    private ImageView playIconView;
    private TextView durationView;

    public VideoPicHolder(Context context, BigPicView parentView) {
        super(context, parentView);

        imageView = (ImageView) findChildView(R.id.o0);
        playIconView = (ImageView) findChildView(R.id.o1);
        durationView = (TextView) findChildView(R.id.o2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.c8;
    }

    @Override
    public void bindModel(final BigPicVideoModel model) {
        // One listener is built per bind and captures this model, so both views open the same
        // video.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTracker.clickButtonWithArgs("video_play_on_story", new String[]{"obj_id=" + model.getVideoPath()});

                Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
                // NEW_TASK lets startActivity work when the view's context isn't an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("videoUrl", model.getVideoPath());
                intent.putExtra("localLink", model.getLocalPath());
                v.getContext().startActivity(intent);
            }
        };

        ImageMagician imageMagician = BigPicUtils.getImageMagician(getContext());
        // The thumbnail url is rescaled for the network; if no image loader is registered, loading
        // is skipped.
        String imageUrl = BigPicUtils.getScaledUrl(getContext(), model.getThumbnailUrl());
        if (imageMagician != null) {
            imageMagician.setImageDrawable(imageView, imageUrl, getListView());
        }

        imageView.setOnClickListener(listener);
        playIconView.setOnClickListener(listener);

        durationView.setText(CallUtils.formatDuration(model.getDuration()));
    }
}
