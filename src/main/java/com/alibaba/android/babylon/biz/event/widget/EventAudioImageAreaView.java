/*
 * Shows a post's audio player, with a cover image when the post has one. bindFeed makes the audio
 * container visible. If the post body has a non-empty "thumbnail", bindFeed sizes and loads the
 * image and makes the whole view open the picture viewer on click; otherwise it hides the image.
 * showAudio builds the seek bar and player from view stubs on its first successful call, places
 * them against the container and the image, and points the player at the clip. setAudioVisibility
 * later toggles whichever of those views exist. The player's callbacks tell the shared audio
 * controller when a voice clip starts and ends.
 */
package com.alibaba.android.babylon.biz.event.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.TypeImageView;
import com.selrovel.openapi.model.PostVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.AudioControllerFactory;
import unnamed.BitmapManager;
import unnamed.DisplayUtils;
import unnamed.ImageLoader;
import unnamed.ImageLoaderManager;
import unnamed.ResultCallback;

public class EventAudioImageAreaView extends RelativeLayout {

    /**
     * Starts as 32 dp; init converts it in place to pixels, and from then on it is the player's
     * left and right margin in pixels.
     */
    private int margin = 32;

    /**
     * Set by bindFeed or setFeedVO; the image click handler reads this field when the click
     * happens, so it opens whichever post was stored last.
     */
    protected PostVO feed;

    private View audioContainer;
    private TypeImageView imageView;

    /**
     * The seek bar and player stay null until showAudio inflates them, which is why every method
     * that touches them checks for null first.
     */
    private SeekBar      seekBar;
    private AudioPlayView audioPlayView;
    private ViewStub     audioStub;
    private ViewStub     seekBarStub;

    /**
     * Bounds for the image height that bindImage computes; imageWidth is the width given to every
     * image and also the fallback height.
     */
    private int minHeight;
    private int maxHeight;
    private int imageWidth;

    public EventAudioImageAreaView(Context context) {
        super(context);
        init();
    }

    public EventAudioImageAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventAudioImageAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Must run before anything reads margin, since the field holds dp until this line.
        margin = DisplayUtils.dipToPx(getContext(), margin);
        // The findViewById lookups below only succeed after this layout is inflated into the view.
        View.inflate(getContext(), R.layout.n1, this);
        imageView = (TypeImageView) findViewById(R.id.aff);
        audioContainer = findViewById(R.id.afg);
        audioStub = (ViewStub) findViewById(R.id.nz);
        seekBarStub = (ViewStub) findViewById(R.id.ny);
        maxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dg);
        minHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dh);
        imageWidth = getContext().getResources().getDimensionPixelSize(R.dimen.di);
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Hides or shows the container and, if inflated, the player, and rebinds the player to
     * messageId; the seek bar is only ever made visible here, so hiding leaves it as it was.
     */
    public void setAudioVisibility(String messageId, int visibility) {
        setViewVisibility(audioContainer, visibility);
        setViewVisibility(audioPlayView, visibility);
        if (audioPlayView != null) {
            audioPlayView.setMessageId(messageId);
        }
        if (visibility == View.VISIBLE) {
            setViewVisibility(seekBar, visibility);
        }
    }

    /**
     * Safe to call repeatedly: each call rebuilds layout params and the voice source, but the
     * stubs are inflated only once because the inflated views are kept in fields.
     */
    public void showAudio(String id, String url, String duration) {
        setViewVisibility(audioContainer, View.VISIBLE);
        // A ViewStub can inflate only once; a second inflate would fail inside inflateStub and
        // return null, so the cached view is reused instead.
        if (seekBar == null) {
            seekBar = (SeekBar) inflateStub(seekBarStub, R.layout.na);
        }
        if (seekBar != null) {
            // The seek bar is 4 raw pixels tall, spans from the parent's left edge to the image's
            // right edge, and sits on the container's bottom edge.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.afg);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.aff);
            seekBar.setLayoutParams(lp);
        }

        if (audioPlayView == null) {
            audioPlayView = (AudioPlayView) inflateStub(audioStub, R.layout.n0);
        }
        if (audioPlayView != null) {
            audioPlayView.setVoicePlayViewListener(playbackListener);
            // The player takes its size from dimension resources and its top from the container,
            // and is stretched between the image's edges minus margin on each side.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.be),
                    getResources().getDimensionPixelSize(R.dimen.bd));
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.afg);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.aff);
            lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.aff);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            audioPlayView.setLayoutParams(lp);
            audioPlayView.setVisibility(View.VISIBLE);
            // seekBar may still be null here if its stub failed to inflate.
            audioPlayView.setSeekBar(seekBar);
            audioPlayView.setTextStyle(Color.BLACK, 10.0F);

            audioPlayView.setMessageId(id);
            // duration is parsed and integer-divided by 1000, so "4500" gives 4; a null or
            // non-numeric string throws, the source is left unset, and the sync below still runs.
            try {
                audioPlayView.setVoiceSource(ImageUtils.toFullUrl(url), Integer.valueOf(duration)/1000, false, true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            audioPlayView.syncWithMessage(id);
        }
    }

    /**
     * onBeforePlay signals voice start before the base handling, while finished and stopped run
     * the base handling first and then signal voice end, so every start is paired with one end.
     */
    private AudioPlayView.PlaybackListener playbackListener = new AudioPlayView.PlaybackListener() {

        @Override
        public void onPlayStart(Object userData) {

        }

        @Override
        public void onBeforePlay(Object userData) {
            AudioControllerFactory.getInstance().onVoiceStart();
            super.onBeforePlay(userData);
        }

        @Override
        public void onPlayFinished(Object userData) {
            super.onPlayFinished(userData);
            AudioControllerFactory.getInstance().onVoiceEnd();
        }

        @Override
        public void onPlayStopped(Object userData) {
            super.onPlayStopped(userData);
            AudioControllerFactory.getInstance().onVoiceEnd();
        }
    };

    /**
     * <pre>
     * 显示音频区域；如果有封面图片，则同时展现图片，否则隐藏图片。
     * </pre >
     *
     * @return 如果有图片，则返回true，否则返回false
     */
    public boolean bindFeed(Activity activity, PostVO feed, Map<String, Object> postBody
            , boolean isFlow) {
        // postBody must be non-null and its "thumbnail" entry, if present, must be a String, or
        // the cast below throws.
        this.feed = feed;
        boolean rs = false;

        setViewVisibility(audioContainer, View.VISIBLE);

        String picUrl = (String) postBody.get("thumbnail");

        // 如果有封面
        if (picUrl != null && !TextUtils.isEmpty(picUrl)) {
            setViewVisibility(imageView, View.VISIBLE);
            bindImage(activity, feed, postBody, isFlow);
            rs = true;
        } else {
            setViewVisibility(imageView, View.GONE);
        }

        // Returns true only when a cover image was found and bound.
        return rs;
    }


    /**
     * Returns null when the stub is null or inflation throws (for example when the stub was
     * already used); an inflated id of -1 leaves the inflated root with the id from its own
     * layout.
     */
    private View inflateStub(ViewStub stub, int resId) {
        View ret = null;
        if (stub != null) {
            stub.setLayoutResource(resId);
            stub.setInflatedId(-1);

            try {
                ret = stub.inflate();
            } catch (Throwable e) {
                ret = null;
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Always returns 0.
     */
    private int bindImage(final Activity activity, final PostVO feed, Map<String, Object> postBody, boolean
            isFlow) {
        String thumbnail = (String) postBody.get("thumbnail");

        final ImageUtils.ImageInfo data = ImageUtils.getImageInfo(thumbnail, ImageUtils.ImagePlot.Post);

        // The listener is set on this whole view rather than on the image, and each bind replaces
        // the previous one.
        setOnClickListener(new OnClickListener() {
            @SuppressLint("UseSparseArrays")
            @Override
            public void onClick(View v) {
                // The image's tag is the memory-cache key; with no tag the key is "null", and the
                // bitmap looked up may be null, in which case the map holds null at index 0.
                final String id = String.valueOf(imageView.getTag());
                final Bitmap bitmap = ImageLoader.getInstance(activity).getBitmapFromMemory
                        (id);
                HashMap<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();
                map.put(0, bitmap);
                // An activity that implements ResultCallback is told onFinished(false) before the
                // viewer is launched.
                if (activity instanceof ResultCallback) {
                    ((ResultCallback) activity).onFinished(false);
                }
                PicViewWithCommentActivity.launch(activity, EventAudioImageAreaView.this.feed, 10034, map,
                        feed.isShowDetail());
            }
        });

        // When no image info is available, the click listener is still installed, but the image is
        // neither resized nor loaded.
        if (data != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int height = 0;
            // Height follows the image's aspect ratio at the fixed width, clamped to the min/max
            // bounds. If imageWidth were 300 px, a 600×400 image would get 200 px; a 600×1200
            // image would get 600 px, then be cut to maxHeight. A zero dimension leaves height at
            // 0, and the image falls back to a square.
            if (data.height != 0 && data.width != 0) {
                height = (int) (1.0 * data.height / data.width * imageWidth);
                if (height > maxHeight) {
                    height = maxHeight;
                }
                if (height < minHeight) {
                    height = minHeight;
                }
            }
            params.width = imageWidth;
            if (height != 0) {
                params.height = height;
            } else {
                params.height = imageWidth;
            }
            imageView.setLayoutParams(params);
            // The "GIF" badge text is always set, but it is shown only when the post's "picture"
            // entry has the gif file type.
            imageView.setImageTypeText("GIF");
            String picture = (String) postBody.get("picture");
            imageView.setIsShowImageType(DisplayUtils.isFileType(picture, "gif"));

            // A remote thumbnail loads through the activity's loader. A local file whose bounds
            // decode with a positive width, and also the final else case, load the full URL
            // through the shared loader. Otherwise, for a flow post, the raw url loads through the
            // application-context loader.
            if (!ImageUtils.isLocalPath(thumbnail)) {
                ImageLoader.getInstance(activity).displayImage(ImageUtils.toFullUrl(data.url), imageView,
                        ImageLoaderManager.getImageOptions().displayOptions);
            } else if (ImageLoaderManager.getCache().decodeBounds(Uri.fromFile(new File
                    (thumbnail))).outWidth > 0) {
                ImageLoaderManager.getImageLoader().displayImage(ImageUtils.toFullUrl(data.url), imageView,
                        ImageLoaderManager.getImageOptions().displayOptions);
            } else if (isFlow) {
                ImageLoader.getInstance(BBLApplication.getInstance()).displayImage
                        (data.url, imageView, ImageLoaderManager.getImageOptions().displayOptions);

            } else {
                ImageLoaderManager.getImageLoader().displayImage(ImageUtils.toFullUrl(data.url), imageView,
                        ImageLoaderManager.getImageOptions().displayOptions);

            }
        }

        return 0;
    }

    /**
     * Replaces the stored post without rebinding anything, so only later image clicks see the new
     * post.
     */
    public void setFeedVO(PostVO mFeedVO) {
        this.feed = mFeedVO;
    }
}
