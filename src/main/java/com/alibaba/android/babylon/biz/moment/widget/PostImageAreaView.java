/*
 * Shows a post's media inside a RelativeLayout: either one thumbnail sized from the picture's
 * dimensions (bindThumbnail) or a grid of images (bindGrid), plus an optional voice player with a
 * seek bar (loadAudio, showAudio). The seek bar and the player are inflated from ViewStubs on
 * first use and kept in fields, and so is the grid when the layout does not already contain it, so
 * later calls reuse them. currentPost is shared state: bindThumbnail, bindGridClick and
 * setPostVOForDetailImageView write it, and the thumbnail click handler reads it when opening the
 * image viewer. bindThumbnail records thumbHeight and showAudio records audioShown, and
 * adjustHeight needs both. setGridImageViewAdapter must run before the first stub-inflated
 * bindGrid for that grid to receive the adapter.
 */
package com.alibaba.android.babylon.biz.moment.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.CustomGridList;
import com.alibaba.android.babylon.widget.TypeImageView;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.PostVO;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AudioControllerFactory;
import unnamed.BitmapManager;
import unnamed.DisplayUtils;
import unnamed.FileUtils;
import unnamed.ImageLoaderManager;
import unnamed.Logger2;
import unnamed.PhotoGridAdapter;
import unnamed.PhotoMapper;
import unnamed.ResultCallback;
import unnamed.ThumbnailGridHelper;

public class PostImageAreaView extends RelativeLayout {

    private CustomGridList gridView;
    private TypeImageView thumbnailView;

    private AudioPlayView audioView;
    private SeekBar seekBar;
    private View anchorView;


    private ViewStub audioStub;
    private ViewStub seekBarStub;
    private ViewStub gridStub;


    /**
     * Given to the grid only when bindGrid inflates it from gridStub; setting it later does not
     * reach an existing grid.
     */
    private PhotoGridAdapter gridAdapter = null;

    /**
     * Recomputed in initViews from 32 dip; adjustHeight adds half of it below the thumbnail.
     */
    private int marginPx = 40;
    /**
     * Height in pixels last applied to the thumbnail; it stays -1 until bindThumbnail sizes it,
     * which keeps adjustHeight from acting.
     */
    private int thumbHeight = -1;
    /**
     * Clamp bounds for the thumbnail height and its fixed width, all read from dimension resources
     * in initViews.
     */
    private int maxThumbHeight;
    private int minThumbHeight;
    private int thumbWidth;

    /**
     * True only while the last showAudio call passed VISIBLE; read by adjustHeight.
     */
    private boolean audioShown = false;

    /**
     * Tells the shared audio controller when a voice clip is about to start and when it ends,
     * whether it finished or was stopped.
     */
    private AudioPlayView.PlaybackListener voiceListener = new AudioPlayView.PlaybackListener() {

        @Override
        public void onPlayStart(Object extra) { // 不站在这设置bar
        }

        @Override
        public void onBeforePlay(Object extra) {
            AudioControllerFactory.getInstance().onVoicePlayStart();
            super.onBeforePlay(extra);
        }

        @Override
        public void onPlayFinished(Object extra) {
            super.onPlayFinished(extra);
            AudioControllerFactory.getInstance().onVoicePlayEnd();
        }

        @Override
        public void onPlayStopped(Object extra) {
            super.onPlayStopped(extra);
            AudioControllerFactory.getInstance().onVoicePlayEnd();
        }
    };

    public PostImageAreaView(Context context) {
        super(context);
        initViews();
    }

    public PostImageAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PostImageAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Runs from every constructor before any bind call, because it reads the sizes and finds the
     * views that all other methods use; a view missing from the layout stays null and is skipped
     * by the null checks.
     */
    private void initViews() {
        marginPx = DisplayUtils.dipToPx(getContext(), 32.0F);
        maxThumbHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dg);
        minThumbHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dh);
        thumbWidth = getContext().getResources().getDimensionPixelSize(R.dimen.di);

        View.inflate(getContext(), R.layout.n3, this);
        thumbnailView = (TypeImageView) findViewById(R.id.afh);
        gridView = (CustomGridList) findViewById(R.id.afs);
        anchorView = findViewById(R.id.afg);

        audioStub = (ViewStub) findViewById(R.id.nz);
        seekBarStub = (ViewStub) findViewById(R.id.ny);
        gridStub = (ViewStub) findViewById(R.id.afi);

    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }


    /**
     * The player's message id is only set once loadAudio has created it. The seek bar is made
     * visible together with the player but is left unchanged when hiding.
     */
    public void  showAudio(String messageId, int visibility) {
        setViewVisibility(anchorView, visibility);
        setViewVisibility(audioView, visibility);
        if (audioView != null) {
            audioView.setMessageId(messageId);
        }
        if (visibility == VISIBLE) {
            setViewVisibility(seekBar, VISIBLE);
            audioShown = true;
        } else {
            audioShown = false;
        }
    }

    /**
     * Inflates the seek bar and player on the first call, then lays them out over the anchor and
     * binds the clip; later calls reuse both views and only reapply layout and source.
     */
    public void loadAudio(String messageId, String audioPath, String playtime) {

        setViewVisibility(anchorView, VISIBLE);

        if (seekBar==null) {
            seekBar = (SeekBar)inflateStub(seekBarStub, R.layout.na);
        }

        if (seekBar != null) {
            // Full-width bar 4 pixels high, pinned to the bottom edge of the anchor view.
            RelativeLayout.LayoutParams seekbarLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 4);
            seekbarLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            seekbarLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.afg);
            seekBar.setLayoutParams(seekbarLP);
        }

        if (audioView==null) {
            audioView = (AudioPlayView)inflateStub(audioStub, R.layout.n7);
        }

        if (audioView != null) {
            audioView.setVoicePlayViewListener(voiceListener);

            // Player sized from dimension resources, its top aligned with the anchor and its left
            // and right edges matched to view aff, inset by 32 raw pixels on each side.
            RelativeLayout.LayoutParams playViewLP = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.be), getResources().getDimensionPixelSize(R.dimen.bd));
            playViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            playViewLP.addRule(RelativeLayout.ALIGN_TOP, R.id.afg);
            playViewLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.aff);
            playViewLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.aff);

            playViewLP.leftMargin = 32;
            playViewLP.rightMargin = 32;

            audioView.setLayoutParams(playViewLP);
            audioView.setLayoutParams(playViewLP);
            audioView.setVisibility(VISIBLE);

            // Hands the seek bar to the player; it is null if its stub could not be inflated.
            audioView.setSeekBar(seekBar);
            audioView.setTextStyle(Color.BLACK, 10.0F);

            // Playtime is in milliseconds and passed as whole seconds, e.g. "65400" gives 65. A
            // null or non-numeric playtime throws and is logged here, leaving the source unset.
            try {
                audioView.setVoiceSource(ImageUtils.getFullUrl(audioPath), Integer.valueOf(playtime) / 1000, false, true);
            } catch (Throwable throwable) {
                Logger2.errorOrFile("COMMON-UI", "audio source bind error", throwable, true);
            }
            // Runs even when binding the source threw above.
            audioView.syncWithMessage(messageId);
        }
    }

    private PostVO currentPost = null;

    /**
     * Sets the post the thumbnail click opens, without rebinding any view.
     */
    public void setPostVOForDetailImageView(PostVO feedVO){
        currentPost = feedVO;
    }

    /**
     * Returns false and hides the thumbnail when extension has no non-empty "thumbnail" value,
     * otherwise true. extension must not be null, and a non-String "thumbnail" value throws
     * ClassCastException at the cast.
     */
    public boolean bindThumbnail(final Activity activity, final PostVO feedVO, Map<String, Object> extension) {
        boolean bindThumb = true;

        currentPost = feedVO;

        setViewVisibility(gridView, GONE);
        setViewVisibility(anchorView, VISIBLE);

        final String picUrl = (String) extension.get("thumbnail");
        if (picUrl != null  && !TextUtils.isEmpty(picUrl)) {
            setViewVisibility(thumbnailView, VISIBLE);

            final ImageUtils.PicInfo picInfo = ImageUtils.parsePicInfo(picUrl, ImageUtils.ImagePlot.Post);

            thumbnailView.setOnClickListener(new OnClickListener() {
                @Override
                @SuppressLint("UseSparseArrays")
                public void onClick(View v) {
                   // The thumbnail's tag serves as the memory-cache key; the cached bitmap,
                   // possibly null, goes to the viewer under index 0.
                   String key = String.valueOf(thumbnailView.getTag());
                   Bitmap bm = ImageLoaderManager.getImageLoader().getBitmapFromMemory(key);
                   HashMap<Integer,Bitmap> bitmapHashMap = new HashMap<Integer,Bitmap>();
                   bitmapHashMap.put(0, bm);
                    if (activity instanceof ResultCallback) {
                        ((ResultCallback) activity).onFinished(false);
                    }
                    // Reads currentPost at click time, so a later setPostVOForDetailImageView or
                    // bind call changes which post opens; feedVO supplies only the show-detail
                    // flag.
                    PicViewWithCommentActivity.launch(activity, currentPost, 10034, bitmapHashMap, feedVO.isShowDetail());
                }
            });

            // With no parsed picture info the click handler is still set, but no sizing or image
            // load happens.
            if (picInfo != null) {
                ViewGroup.LayoutParams gridLP = thumbnailView.getLayoutParams();
                ViewGroup.LayoutParams thisLayoutParams;
                if (gridLP != null) {
                    int enableHeight = 0;
                    // Height scales the picture's aspect ratio to the fixed width, then clamps;
                    // e.g. a picture 400 wide and 600 high with thumbWidth 200 gives 300. The
                    // minimum is applied last, so it wins if minThumbHeight exceeds
                    // maxThumbHeight. A zero width or height leaves enableHeight at 0, giving a
                    // square of thumbWidth by thumbWidth.
                    if (picInfo.height != 0 && picInfo.width != 0) {

                        double ratio = picInfo.height * 1.0 / picInfo.width * thumbWidth;
                        enableHeight = (int) ratio;

                        if (enableHeight > maxThumbHeight) {
                            enableHeight = maxThumbHeight;
                        }

                        if (enableHeight < minThumbHeight) {
                            enableHeight = minThumbHeight;
                        }
                    }

                    gridLP.width = thumbWidth;
                    if (enableHeight != 0) {
                        gridLP.height = enableHeight;
                    } else {// use default
                        gridLP.height = thumbWidth;
                    }

                    thumbnailView.setLayoutParams(gridLP);
                }

                // The whole view takes the thumbnail's size; thumbHeight is recorded only when
                // both layout params exist.
                thisLayoutParams = this.getLayoutParams();

                if (thisLayoutParams!=null && gridLP != null) {
                    thisLayoutParams.width = gridLP.width;
                    thisLayoutParams.height = gridLP.height;
                    this.setLayoutParams(thisLayoutParams);
                    thumbHeight = gridLP.height;
                }

                // The "GIF" badge shows only when the "picture" extension value has a gif suffix.
                thumbnailView.setImageTypeText("GIF");
                String picture = (String) extension.get("picture");
                thumbnailView.setIsShowImageType(FileUtils.hasSuffix(picture, "gif"));
                // Local files are displayed from a posted Runnable. A file whose picture can be
                // read is shown without the thumbnail options.
                if (ImageUtils.isLocalFile(picUrl)){
                    // The Handler binds to the calling thread's Looper, so this must run on a
                    // thread that has one, such as the UI thread.
                    Handler mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoaderManager.getCache();
                            // A positive decoded width means the local file can be read, and it is
                            // then shown with the loader's default options.
                            if (ImageLoaderManager.getCache().decodeBounds(Uri.fromFile(new File(picUrl))).outWidth > 0) {
                                ImageLoaderManager.getImageLoader().displayImage(ImageUtils.getFullUrl(picInfo.url), thumbnailView);
                            }else {
                                ImageLoaderManager.getImageLoader().displayImage(ImageUtils.getFullUrl(picInfo.url), thumbnailView, ImageLoaderManager.getImageOptions().thumbnailOptions);
                            }
                        }
                    });
                }else {
                    ImageLoaderManager.getImageLoader().displayImage(ImageUtils.getFullUrl(picInfo.url), thumbnailView, ImageLoaderManager.getImageOptions().thumbnailOptions);
                }
            }
        }else{
            setViewVisibility(thumbnailView, GONE);
            bindThumb = false;
        }

        return bindThumb;
    }

    /**
     * Adds half of marginPx below the thumbnail while audio is shown; e.g. thumbHeight 300 and
     * marginPx 64 give 332. It edits the existing layout params object in place.
     */
    public void adjustHeight() {
        if (audioShown && thumbHeight > 0) {
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            if (lp != null) {
                lp.height = thumbHeight + marginPx / 2;
            }
        }
    }

    /**
     * Inflates the grid from its stub on first use if the layout lacked it, fills it through
     * ThumbnailGridHelper, and swaps the thumbnail and anchor out for the grid.
     */
    public void bindGrid(final Activity activity, final PostVO feedVO, List<PostImageVO> imageVOList) {

        if (gridView == null) {
            // Read before inflating, because an inflated stub is removed from the hierarchy.
            ViewGroup.LayoutParams previousLP = gridStub.getLayoutParams();
            gridView = (CustomGridList) inflateStub(gridStub, R.layout.n9);

            if (gridView!=null) {
                gridView.setLayoutParams(previousLP);
                gridView.setAdapter(gridAdapter);
            }
        }
        if(gridView!=null) {
            try{
                // Only IllegalArgumentException is caught and logged; the grid is still made
                // visible below either way.
                ThumbnailGridHelper.setupThumbnailGrid(activity,gridView,this,feedVO, imageVOList);
            } catch (IllegalArgumentException e) {
                Logger2.errorOrFile("COMMON-UI", "thumbnail bind error", e,true);
            }
        }

        setViewVisibility(gridView, VISIBLE);
        setViewVisibility(thumbnailView, GONE);
        setViewVisibility(anchorView, GONE);

    }

    public void setGridImageViewAdapter(PhotoGridAdapter mPhotoAdapter) {
        gridAdapter = mPhotoAdapter;
    }


    /**
     * Loads layoutRes in place of the stub and returns its root, or null when the stub is null or
     * inflation throws. A stub inflated once has no parent and throws on a second try, so callers
     * inflate only while their field is still null. NO_ID keeps the id declared in the layout.
     */
    private View inflateStub(ViewStub stub, int layoutRes) {
        if (stub != null) {
            stub.setLayoutResource(layoutRes);
            stub.setInflatedId(View.NO_ID);
            View inflated = null;
            try {
                inflated = stub.inflate();
            } catch (Throwable t) {
            }
            return inflated;
        } else {
            return null;
        }
    }

    /**
     * Replaces the grid's item click listener and does nothing when no grid exists yet. A click
     * opens the viewer with every adapter item mapped to photos, the clicked position and the
     * bitmaps the adapter collects.
     */
    public void bindGridClick(final Activity activity,final PostVO mDetailPostVO) {
        currentPost = mDetailPostVO;
        if (gridView != null ) {

            // The adapter must be a PhotoGridAdapter or this cast throws. It is captured once, so
            // the listener keeps using this instance.
            final PhotoGridAdapter adapter = (PhotoGridAdapter) gridView.getAdapter();

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(final AdapterView<?> parent,
                                        final View view, final int position, final long id) {
                    if (position >= 0 || position < adapter.getCount()) {
                        PostImageVO postImageVO = adapter.getItem(position);
                        // A null item at the clicked position opens nothing.
                        if (postImageVO != null) {
                            if (activity instanceof  ResultCallback) {
                                ((ResultCallback) activity).onFinished(false);
                            }
                            PicViewWithCommentActivity.launch(activity,PhotoMapper.toPhotos(mDetailPostVO, adapter.getItems()), position,
                                    10034, false, mDetailPostVO.isShowDetail(), false, false, adapter.collectBitmaps());
                        }
                    }
                }
            });
        }

    }
}
