/*
 * Shows one picture with an audio player under it inside a BigPicView. bindModel loads the picture
 * at a size chosen for the network. On the first bind only, it inflates the seek bar and the play
 * view from their stubs, then points the play view at the model's audio url. Playback events wrap
 * each play in the shared audio controller's beforePlay and afterPlay, and setExtras makes a tap
 * on the picture open the comment page for a feed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;
import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.doraemon.image.ImageMagician;
import com.selrovel.openapi.model.FeedVO;

public class AudioPicHolder extends BasePicHolder<BigPicImageModel> {
    /**
     * Null until the first bindModel inflates it from seekBarStub; later binds reuse it, and
     * audioPlayView follows the same rule.
     */
    private SeekBar seekBar;
    private AudioPlayView audioPlayView;
    private ImageView imageView;
    private ViewStub seekBarStub;
    private ViewStub audioPlayStub;

    public AudioPicHolder(Context context, BigPicView parent) {
        super(context, parent);

        // The base constructor has already inflated the layout into the parent, so children are
        // looked up there.
        imageView = (ImageView) findChildView(R.id.nx);
        seekBarStub = (ViewStub) findChildView(R.id.ny);
        audioPlayStub = (ViewStub) findChildView(R.id.nz);
    }

    @Override
    public int getLayoutId() {
        return R.layout.c2;
    }

    @Override
    public void bindModel(BigPicImageModel model) {
        ImageMagician imageMagician = BigPicUtils.getImageMagician(getContext());
        if (imageMagician != null) {
            // The size suffix is stripped first so that getScaledUrl can append one that fits the
            // current network: 320 on 2g and 640 otherwise.
            imageMagician.setImageDrawable(imageView, BigPicUtils.getScaledUrl(getContext(), BigPicUtils.stripSizeSuffix(model.getImageUrl())), getListView());
        }
        // A ViewStub can inflate only once because it removes itself from its parent, so the null
        // check keeps a later bind from inflating it again.
        if (seekBar == null) {
            seekBarStub.setLayoutResource(R.layout.na);
            // NO_ID keeps whatever id the inflated layout's root already has.
            seekBarStub.setInflatedId(View.NO_ID);
            seekBar = (SeekBar) seekBarStub.inflate();
        }
        if (audioPlayView == null) {
            audioPlayStub.setLayoutResource(R.layout.n0);
            audioPlayStub.setInflatedId(View.NO_ID);
            audioPlayView = (AudioPlayView) audioPlayStub.inflate();
        }

        if (audioPlayView != null) {
            audioPlayView.setVoicePlayViewListener(audioPlayListener);
            // The audio url doubles as the message id here and in syncWithMessage below, so
            // playback state is keyed by url.
            audioPlayView.setMessageId(model.getAudioUrl());
            audioPlayView.setSeekBar(seekBar);
            audioPlayView.setTextStyle(Color.WHITE, 15.0f);
            // Integer division truncates, so a duration of 15500 becomes 15.
            audioPlayView.setVoiceSource(model.getAudioUrl(), model.getDuration() / 1000, false, true);
            audioPlayView.setAlternateStyle();
            audioPlayView.syncWithMessage(model.getAudioUrl());
        }
    }

    @Override
    public void setExtras(Object... extras) {
        // extras[0] must be a FeedVO, and the context must be an Activity. A host implementing
        // ResultCallback is told false before the comment page opens.
        if (extras != null && extras.length >= 1) {
            // A first extra that isn't a FeedVO throws ClassCastException here; calling setExtras
            // again replaces the click listener.
            final FeedVO feedVO = (FeedVO) extras[0];
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() instanceof ResultCallback) {
                        ((ResultCallback) getContext()).onFinished(false);
                    }
                    PicViewWithCommentActivity.launch((Activity) getContext(), feedVO, 10034,
                            null, feedVO.isShowDetail(), false);
                }
            });
        }
    }

    private AudioPlayView.PlaybackListener audioPlayListener = new AudioPlayView.PlaybackListener() {
        @Override
        public void onPlayStart(Object msg) {
        }

        @Override
        public void onBeforePlay(Object msg) {
            // beforePlay runs ahead of the base handling, and afterPlay follows it on both the
            // finished and the stopped path, so either ending closes the pair.
            AudioControllerFactory.getInstance().beforePlay();
            super.onBeforePlay(msg);
        }

        @Override
        public void onPlayFinished(Object msg) {
            super.onPlayFinished(msg);
            AudioControllerFactory.getInstance().afterPlay();
        }

        @Override
        public void onPlayStopped(Object msg) {
            super.onPlayStopped(msg);
            AudioControllerFactory.getInstance().afterPlay();
        }
    };
}
