/*
 * Full-screen viewer that pages through photos, either a PhotoVO array or one photo built from a
 * PostVO, with top and bottom bars that a tap on the photo toggles. The static launch overloads
 * pack options into Intent extras, while thumbnails go through a static field. onCreate reads the
 * extras, fills photos, and then initViews wires the views, the pager and the listeners.
 * currentIndex is 1-based and shared by the pager listener, showPhoto, deletePhoto and the video
 * callbacks. Comments open as an embedded child activity inside commentContainer, and the result
 * returns through finishWithResult, the tuya action or onBackPressed.
 */
package com.alibaba.android.babylon.biz.image;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.activity.RecentIMListActivity;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.common.audio.VideoPlayView;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.common.image.ZoomRemoteImageView;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.widget.LinearLayoutThatDetectsSoftKeyboard;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.openapi.model.PostVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatMessageDao;
import unnamed.ImageLoader;
import unnamed.ImageLoaderManager;
import unnamed.ImageUriResolver;
import unnamed.ActivityTracker;
import unnamed.QrResultHandler;
import unnamed.DisplayUtils;
import unnamed.StatsTracker;
import unnamed.Utils;
import unnamed.ThreadPools;
import unnamed.TokenExpiryHandler;
import unnamed.ToastUtils;
import unnamed.WebpUtils;
import unnamed.MentionLinkifier;

/**
 * Extends ActivityGroup so the comment screen can run as a child activity through
 * getLocalActivityManager, with its window decor view added to this activity's layout.
 */
public class PicViewWithCommentActivity extends ActivityGroup {

    /**
     * Hand-off slot between launch and onCreate. Every launch overload writes it just before
     * starting the activity, and onCreate copies it into cachedThumbnails and sets it back to
     * null, so the static field stops holding the bitmaps once the viewer has started.
     */
    public static Map<Integer, Bitmap> thumbnails;
    /**
     * Per-instance thumbnails taken from the static slot and given to the pager adapter. May be
     * null when the caller passed none.
     */
    private Map<Integer, Bitmap> cachedThumbnails;

    /**
     * Photo on screen now. showPhoto sets it, and the toolbar actions, the comment listener, the
     * original-image button and the delayed video start read it.
     */
    private PhotoVO currentPhoto;

    private AlbumPhotoViewPager photoViewPager;
    private AlbumViewPagerAdapter pagerAdapter;

    private ProgressDialog progressDialog;

    private View originalButton;

    private TextView originalProgressText;

    private View originalProgressView;

    private TextView pageCountText;

    private ImageButton deleteButton;

    private ImageButton downloadButton;

    private ImageButton commentButton;

    private ImageButton moreButton;

    private ImageButton tuyaButton;

    private ImageButton qrScanButton;

    private TextView commentLabel;

    private TextView descriptionText;

    private ScrollView descriptionScroll;

    private View bottomInfoPanel;

    private View topBar;

    private ImageButton backButton;

    private Animation topBarEnterAnimation;

    private Animation topBarExitAnimation;

    private Animation bottomBarEnterAnimation;

    private Animation bottomBarExitAnimation;

    private RelativeLayout commentContainer;

    private LocalActivityManager localActivityManager;

    private LinearLayoutThatDetectsSoftKeyboard keyboardLayout;
    private boolean isKeyboardShowing = false;

    private Animation slideInFromRightAnimation;

    private Animation slideOutToRightAnimation;

    private int commentBottomMargin;

    /**
     * The same list object is handed to AlbumViewPagerAdapter, so deletePhoto removes from it
     * directly and then calls notifyDataSetChanged.
     */
    private List<PhotoVO> photos = new ArrayList<PhotoVO>();

    /**
     * 1-based position in photos; pager positions are currentIndex - 1. Example: launch with index
     * 0 stores extra 1, so page 0 is shown and the counter reads "1/n".
     */
    private int currentIndex = 1;

    /**
     * Owner of the last photo loaded (loadPhotos keeps overwriting it), passed to the comment
     * activity. Stays null when no photos were loaded.
     */
    private String ownerId = null;

    /**
     * Set by the first updateCommentLabel call. When it is true and nothing was deleted,
     * onBackPressed returns the post id and comment count of the first photo.
     */
    private boolean commentLabelLoaded = false;

    /**
     * Review mode: hides the comment button, the more button and the bottom panel, and makes the
     * pager adapter non-interactive.
     */
    private boolean justInReview = false;

    private boolean showDeleteButton = false;

    private boolean isShowCommentButton = true;

    private boolean flagDefaultTrue = true;

    private boolean isShowTuyaButton = false;

    private boolean isShowDownload = true;

    /**
     * Base height in dp of the bottom panel before text lines are added. renderDescription sets it
     * to 15 when there is no description and 60 when there is one, and adjustDescriptionHeight
     * reads it.
     */
    private int descriptionPaddingDp = 60;

    /**
     * Becomes true after any deletion. onBackPressed then returns the remaining list through
     * finishWithResult instead of the comment result.
     */
    private boolean isDuty = false;

    /**
     * Set when the user cancels the progress dialog. The save that is running still completes, but
     * its toast is suppressed, and the flag is cleared when that save reports back.
     */
    private boolean isDownloadCancelled = false;

    /**
     * Created with the activity on the main thread. Worker-thread callbacks and the delayed video
     * start post UI work through it.
     */
    private Handler handler = new Handler();

    private String conversationId = null;

    private static final String POST_EXTRA = "postVO";
    private static final String PHOTOVO_EXTRA = "photoVOs";
    private static final String PHOTOVO_INDEX = "index";

    private static final String JUST_REVIEW = "justInReview";

    private static final String SHOW_DELETE = "showDeleteButton";
    private static final String SHOW_COMMENT = "isShowCommentButton";
    private static final String SHOW_TUYA = "isShowTuyaButton";
    private static final String SHOW_DOWNLOAD = "isShowDownload";

    private static final String CONVERSATION_ID = "conversationId";

    private static final String EXTRA_DOWNLOAD_PROTOCOL = "downloadProtocol";

    private static final String USE_DORAEMON = "useDoraemon";

    /**
     * Prefix of the tag used to find a pager page view, e.g. "albumPhotoView#2" for pager position
     * 2.
     */
    private static final String ALBUM_PHOTO_VIEW = "albumPhotoView#";

    /**
     * Request code handled in onActivityResult to refresh the comment count from a returned
     * PhotoVO.
     */
    private static final int REQUEST_COMMENT = 1;

    private boolean useDoraemon = false;

    /**
     * Short form: no conversation id, comments shown, no tuya button, no thumbnails. It resolves
     * to the 10-argument conversation overload, which adds download enabled, the HTTP protocol and
     * useDoraemon false.
     */
    public static void launch(Activity activity, PhotoVO[] photoVOs,
                              int index, int requestCode, Boolean justInReview, boolean showDeleteButton) {

        launch(activity, null, photoVOs, index, requestCode, justInReview, true, showDeleteButton, false,
                null);
    }

    /**
     * Same as the short form, but with caller-chosen comment and tuya visibility and thumbnails.
     * It also uses a null conversation id, HTTP and download enabled.
     */
    public static void launch(Activity activity, PhotoVO[] photoVOs,
                              int index, int requestCode, Boolean justInReview, boolean isShowComment,
                              boolean showDeleteButton, boolean isShowTuyaButton,
                              Map<Integer, Bitmap> singleThumbnails) {
        launch(activity, null, photoVOs, index, requestCode, justInReview, isShowComment,
               showDeleteButton, isShowTuyaButton, singleThumbnails);
    }

    public static void launch(Activity activity, PhotoVO[] photoVOs,
                              int index, int requestCode, Boolean justInReview, boolean isShowComment,
                              boolean showDeleteButton, boolean isShowTuyaButton,
                              Map<Integer, Bitmap> singleThumbnails, boolean useDoraemon) {
        launch(activity, null, photoVOs, index, requestCode, justInReview, isShowComment,
               showDeleteButton, isShowTuyaButton, singleThumbnails, useDoraemon);
    }

    /**
     * Adds the conversation id and forwards with download enabled and the HTTP protocol.
     */
    public static void launch(Activity activity, String conversationId, PhotoVO[] photoVOs,
                              int index, int requestCode, Boolean justInReview, boolean isShowComment,
                              boolean showDeleteButton, boolean isShowTuyaButton,
                              Map<Integer, Bitmap> singleThumbnails, boolean useDoraemon) {
        launch(activity, conversationId, photoVOs, index, requestCode, justInReview, isShowComment, showDeleteButton,
                isShowTuyaButton, true, singleThumbnails, DownloadProtocol.HTTP, useDoraemon);
    }

    public static void launch(Activity activity, String conversationId, PhotoVO[] photoVOs,
                              int index, int requestCode, Boolean justInReview, boolean isShowComment,
                              boolean showDeleteButton, boolean isShowTuyaButton,
                              Map<Integer, Bitmap> singleThumbnails) {
        launch(activity, conversationId, photoVOs, index, requestCode, justInReview, isShowComment, showDeleteButton,
                isShowTuyaButton, true, singleThumbnails, DownloadProtocol.HTTP);
    }

    public static void launch(Activity activity, String conversationId, PhotoVO[] photoVOs,
                              int index, int requestCode, Boolean justInReview, boolean isShowComment,
                              boolean showDeleteButton, boolean isShowTuyaButton, boolean isDownload,
                              Map<Integer, Bitmap> singleThumbnails, DownloadProtocol downloadProtocol) {
        launch(activity, conversationId, photoVOs, index, requestCode, justInReview, isShowComment, showDeleteButton,
                isShowTuyaButton, isDownload, singleThumbnails, downloadProtocol, false);
    }

    /**
     * Full form that every array-based overload ends in. index is 0-based and stored as index + 1.
     * A null justInReview means review mode when there is more than one photo (3 photos give true,
     * 1 photo gives false), and that case reads photoVOs.length, so the array must not be null.
     * downloadProtocol is stored by name() and must be non-null.
     */
    public static void launch(Activity activity, String conversationId, PhotoVO[] photoVOs,
                              int index, int requestCode, Boolean justInReview, boolean isShowComment,
                              boolean showDeleteButton, boolean isShowTuyaButton, boolean isDownload,
                              Map<Integer, Bitmap> singleThumbnails, DownloadProtocol downloadProtocol,
                              boolean useDoraemon) {
        Intent intent = new Intent(activity, PicViewWithCommentActivity.class);
        intent.putExtra(PHOTOVO_EXTRA, photoVOs);
        intent.putExtra(PHOTOVO_INDEX, index + 1);
        boolean justReview;
        if (justInReview != null) {
            justReview = justInReview.booleanValue();
        } else {
            if (photoVOs.length > 1) {
                justReview = true;
            } else {
                justReview = false;
            }
        }
        intent.putExtra(JUST_REVIEW, justReview);
        intent.putExtra(SHOW_DELETE, showDeleteButton);
        intent.putExtra(SHOW_COMMENT, isShowComment);
        intent.putExtra(SHOW_TUYA, isShowTuyaButton);
        intent.putExtra(SHOW_DOWNLOAD, isDownload);
        intent.putExtra(CONVERSATION_ID, conversationId);
        intent.putExtra(EXTRA_DOWNLOAD_PROTOCOL, downloadProtocol.name());
        intent.putExtra(USE_DORAEMON, useDoraemon);
        // Bitmaps are not put into the Intent; they travel through the static field, which
        // onCreate reads and clears.
        thumbnails = singleThumbnails;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Post-based launch. No index or review extras are written, so onCreate falls back to index 1
     * and review mode off, and the single photo comes from loadPost.
     */
    public static void launch(Activity activity, PostVO postVO,
                              int requestCode, Map<Integer, Bitmap> singleThumbnails, Boolean showComment) {
        Intent intent = new Intent(activity, PicViewWithCommentActivity.class);
        intent.putExtra(POST_EXTRA, postVO);
        intent.putExtra(SHOW_COMMENT, showComment);
        thumbnails = singleThumbnails;
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity activity, PostVO postVO,
                              int requestCode, Map<Integer, Bitmap> singleThumbnails, Boolean showComment,
                              boolean useDoraemon) {
        Intent intent = new Intent(activity, PicViewWithCommentActivity.class);
        intent.putExtra(POST_EXTRA, postVO);
        intent.putExtra(SHOW_COMMENT, showComment);
        intent.putExtra(USE_DORAEMON, useDoraemon);
        thumbnails = singleThumbnails;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting no title bar has to happen before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered here and removed in onDestroy.
        ActivityTracker.addRegisteredActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bq);
        Intent intent = getIntent();
        // Defaults to 1 for the post launch, which writes no index.
        currentIndex = intent.getIntExtra(PHOTOVO_INDEX, 1);
        justInReview = intent.getBooleanExtra(JUST_REVIEW, false);
        showDeleteButton = intent.getBooleanExtra(SHOW_DELETE, false);
        isShowCommentButton = intent.getBooleanExtra(SHOW_COMMENT, true);
        isShowTuyaButton = intent.getBooleanExtra(SHOW_TUYA, false);
        isShowDownload = intent.getBooleanExtra(SHOW_DOWNLOAD, true);
        conversationId = intent.getStringExtra(CONVERSATION_ID);
        useDoraemon = intent.getBooleanExtra(USE_DORAEMON, false);
        // Only an exact "LWP" name selects LWP. A missing or different value keeps the HTTP
        // default set by the field initializer.
        if (DownloadProtocol.LWP.name().equals(
                intent.getStringExtra(EXTRA_DOWNLOAD_PROTOCOL))) {
            downloadProtocol = DownloadProtocol.LWP;
        }
        // The extra is read as Object[] and each element is cast, building a typed PhotoVO[]
        // before loading.
        Object[] photoObjs = (Object[]) intent
                .getSerializableExtra(PHOTOVO_EXTRA);
        if (photoObjs != null) {

            PhotoVO[] photoVOs = new PhotoVO[photoObjs.length];
            for (int i = 0; i < photoObjs.length; i++) {
                photoVOs[i] = (PhotoVO) photoObjs[i];
            }

            loadPhotos(photoVOs);
        }
        // Both the array extra and the post extra may add to photos; the post photo is appended
        // after any array photos.
        cachedThumbnails = thumbnails;
        thumbnails = null;

        PostVO postVO = (PostVO) intent.getSerializableExtra(POST_EXTRA);
        if (postVO != null) {
            loadPost(postVO);
        }
        // Animations must exist before initViews, which ends by calling setBarsVisible(false) and
        // starts the exit animations.
        initAnimations();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeRegisteredActivity(this);
        dismissProgressDialog();
    }

    /**
     * Appends in order. ownerId ends as the owner of the last element, and an empty array leaves
     * photos and ownerId unchanged.
     */
    private void loadPhotos(PhotoVO[] photoVOs) {
        for (PhotoVO photoVO : photoVOs) {
            ownerId = photoVO.getOwnerId();
            photos.add(photoVO);
        }
    }

    /**
     * Turns a post into one PhotoVO: story id, comment count, publisher id and content as the
     * description. The first attachment whose "type" is "photo" supplies the thumbnail and the
     * original URL, taken from "link" when present and otherwise from "picture". With no such
     * attachment the URLs stay unset. getPublisher() must be non-null.
     */
    private void loadPost(PostVO postVO) {
        PhotoVO photo = new PhotoVO();
        photo.setStoryId(postVO.getId());
        photo.setCommentCount(postVO.getCommentCount());
        photo.setOwnerId(postVO.getPublisher().getId());
        photo.setDesc(postVO.getContent());
        List<Map<String, Object>> attachments = postVO.getAttachments();
        if (attachments != null && attachments.size() > 0) {
            for (int i = 0; i < attachments.size(); i++) {
                Map<String, Object> attachment = attachments.get(i);
                if ("photo".equals(attachment.get("type"))) {
                    photo.setThumbUrl((String) attachment.get("thumbnail"));
                    if (attachment.get("link") != null) {
                        photo.setOrigUrl((String) attachment.get("link"));
                    } else {
                        photo.setOrigUrl((String) attachment.get("picture"));
                    }
                    break;
                }
            }
        }
        ownerId = photo.getOwnerId();
        photos.add(photo);
    }

    /**
     * The top bar always follows the flag. The bottom panel follows it only outside review mode,
     * where initViews already set it GONE. Each animation is started before the visibility change
     * so the move plays on the view.
     */
    private void setBarsVisible(boolean isDisplayBar) {
        if (isDisplayBar) {
            topBar.startAnimation(topBarEnterAnimation);
            topBar.setVisibility(View.VISIBLE);
            if (!justInReview) {
                bottomInfoPanel.startAnimation(bottomBarEnterAnimation);
                bottomInfoPanel.setVisibility(View.VISIBLE);
            }
        } else {
            topBar.startAnimation(topBarExitAnimation);
            topBar.setVisibility(View.GONE);
            if (!justInReview) {
                bottomInfoPanel.startAnimation(bottomBarExitAnimation);
                bottomInfoPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offsets are fractions of the view's own size. The top bar enters from -1 (one full height
     * above) to 0 and exits the other way, and the bottom bar uses +1 (one height below). Every
     * animation lasts 330 ms.
     */
    private void initAnimations() {
        topBarEnterAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        setAnimationDuration(topBarEnterAnimation);

        topBarExitAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        setAnimationDuration(topBarExitAnimation);

        bottomBarEnterAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        setAnimationDuration(bottomBarEnterAnimation);

        bottomBarExitAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        setAnimationDuration(bottomBarExitAnimation);

        // Moves diagonally, starting one own width to the right and one own height down and ending
        // in place; slideOutToRight reverses it.
        slideInFromRightAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideInFromRightAnimation.setDuration(330);

        slideOutToRightAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        slideOutToRightAnimation.setDuration(330);
    }

    private void setAnimationDuration(Animation enterAnimation) {
        enterAnimation.setDuration(330);
    }

    /**
     * Order matters. Views are bound and the flag-based visibility is applied first, then the
     * comment container's bottom margin is captured before the keyboard listener can change it.
     * After that the pager is built, the starting photo is shown, and finally the bars are hidden.
     */
    private void initViews() {
        photoViewPager = (AlbumPhotoViewPager) findViewById(R.id.m9);
        pageCountText = (TextView) findViewById(R.id.mc);
        deleteButton = (ImageButton) findViewById(R.id.md);
        deleteButton.setBackgroundResource(R.drawable.lb);

        commentButton = (ImageButton) findViewById(R.id.mf);
        commentButton.setOnClickListener(toolbarClickListener);

        // The comment button ends hidden if review mode is on or if the comment flag is off.
        commentButton.setVisibility(justInReview ? View.GONE : View.VISIBLE);

        if (!isShowCommentButton) {
            commentButton.setVisibility(View.GONE);
        }

        qrScanButton = (ImageButton) findViewById(R.id.mh);
        qrScanButton.setOnClickListener(toolbarClickListener);

        tuyaButton = (ImageButton) findViewById(R.id.mm);

        if (isShowTuyaButton) {
            tuyaButton.setVisibility(View.VISIBLE);
            tuyaButton.setOnClickListener(toolbarClickListener);
        } else {
            tuyaButton.setVisibility(View.GONE);
        }

        moreButton = (ImageButton) findViewById(R.id.mg);
        moreButton.setOnClickListener(toolbarClickListener);
        moreButton.setVisibility(justInReview ? View.GONE : View.VISIBLE);

        moreButton.setVisibility(View.GONE);
        commentLabel = (TextView) findViewById(R.id.ml);
        commentLabel.setOnClickListener(toolbarClickListener);

        descriptionText = (TextView) findViewById(R.id.mp);
        descriptionScroll = (ScrollView) findViewById(R.id.mo);
        bottomInfoPanel = findViewById(R.id.kp);
        // Alpha 205 out of 255 makes the panel background about 80% opaque.
        bottomInfoPanel.getBackground().setAlpha(205);
        bottomInfoPanel.setVisibility(justInReview ? View.GONE : View.VISIBLE);
        topBar = findViewById(R.id.l7);
        // The page counter is shown only when there is more than one photo.
        topBar.findViewById(R.id.mc).setVisibility(photos.size() > 1 ? View.VISIBLE : View.GONE);
        topBar.findViewById(R.id.mb).setVisibility(View.VISIBLE);
        topBar.findViewById(R.id.mb).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult();
                    }
                });
        downloadButton = (ImageButton) findViewById(R.id.me);
        downloadButton.setOnClickListener(downloadClickListener);
        if (isShowDownload) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }

        backButton = (ImageButton) findViewById(R.id.ma);
        backButton.setOnClickListener(toolbarClickListener);

        commentContainer = (RelativeLayout) findViewById(R.id.mq);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) commentContainer
                .getLayoutParams();
        // The layout's original bottom margin. adjustCommentMargin restores it when the soft
        // keyboard hides.
        commentBottomMargin = layoutParam.bottomMargin;
        keyboardLayout = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.keyboard_layout);
        keyboardLayout.setSoftKeyboardVisibleListener(keyboardListener);

        originalButton = this.findViewById(R.id.mi);
        originalButton.setOnClickListener(originalClickListener);
        originalButton.setVisibility(View.GONE);
        originalProgressText = (TextView) this.findViewById(R.id.mj);
        originalProgressView = this.findViewById(R.id.mk);
        setupPager();

        // Shows the starting photo. currentIndex - 1 must be a valid position in photos.
        if (currentIndex > 0) {
            PhotoVO currentPhoto = photos.get(currentIndex - 1);
            showPhoto(currentPhoto, true);
        }

        // Bars start hidden, and the exit animation plays once at startup.
        setBarsVisible(false);
    }

    /**
     * 更新查看原图的显示状态，根据 PhotoVO 中的 hdUrl 和 hdSize 属性来显示原图按钮
     *
     * @param currentPhoto
     */
    private void updateOriginalButton(PhotoVO currentPhoto) {
        // The button is shown only for a photo with an hd URL, a positive hd size, and
        // cancelDisplayTask(url) returning false. Its width goes back to WRAP_CONTENT, undoing the
        // fixed width set while loading, and the label shows the formatted size.
        String url = currentPhoto.getHdUrl();
        ImageLoader imageLoader = ImageLoaderManager.getImageLoader();
        if (url != null && currentPhoto.getHdSize() > 0
                && !imageLoader.cancelDisplayTask(url)) {
            ViewGroup.LayoutParams params = originalButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            originalButton.setLayoutParams(params);
            String size = Utils.formatFileSize(currentPhoto.getHdSize());
            originalProgressText.setText(String.format("查看原图(%s)", size));
            originalProgressView.setVisibility(View.GONE);
            originalButton.setVisibility(View.VISIBLE);
        } else {
            originalButton.setVisibility(View.GONE);
        }
    }

    /**
     * Indeterminate and cancelable. Cancelling only sets isDownloadCancelled; the background save
     * keeps running.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, null, "正在处理...", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isDownloadCancelled = true;
                    }
                });
    }

    /**
     * The reference is cleared only when the dialog was actually showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * HTTP unless onCreate read LWP from the extras. Passed to the pager adapter and to
     * displayPhoto.
     */
    private DownloadProtocol downloadProtocol = DownloadProtocol.HTTP;

    /**
     * Read through isMenuLocked; while it reports false, onKeyDown swallows the menu key.
     */
    private boolean menuLocked = false;

    /**
     * The adapter shares the photos list. The loader and interactivity options are set before
     * setAdapter, and the pager then jumps to position currentIndex - 1 with no smooth scroll.
     */
    private void setupPager() {
        pagerAdapter = new AlbumViewPagerAdapter(this, photos,
                downloadProtocol, barToggleListener);
        pagerAdapter.setUseDefaultLoader(!useDoraemon);
        pagerAdapter.setUseDoraemon(useDoraemon);
        pagerAdapter.setInteractive(!justInReview);
        pagerAdapter.setThumbnails(cachedThumbnails);
        photoViewPager.setOnPageSelectedListener(pageChangeListener);
        photoViewPager.setAdapter(pagerAdapter);
        photoViewPager.setCurrentItem(currentIndex - 1, false);
    }

    /**
     * Removes the current photo and clamps the index. Example: at 3 of 3, removal leaves 2, and 3
     * >= 2 sets currentIndex to 2, the new last. At 1 of 3, currentIndex stays 1, which now holds
     * the former second photo. Deleting the last remaining photo finishes with an empty result.
     */
    private void deletePhoto(View v) {
        isDuty = true;
        photos.remove(currentIndex - 1);
        pagerAdapter.notifyDataSetChanged();
        int count = photos.size();
        if (count == 0) {
            finishWithResult();
        } else {
            if (currentIndex >= count) {
                currentIndex = count;
            }
            PhotoVO photo = photos.get(currentIndex - 1);
            showPhoto(photo, false);
            photoViewPager.setCurrentItem(currentIndex - 1, false);
        }
    }

    /**
     * Returns "isDuty" and "uris", the thumbnail URLs of the remaining photos in order. "uris" is
     * null when the list is empty.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        String[] uris = null;
        if (photos.size() > 0) {
            uris = new String[photos.size()];
            int i = 0;
            for (PhotoVO photo : photos) {
                uris[i++] = photo.getThumbUrl();
            }
        }
        intent.putExtra("isDuty", isDuty);
        intent.putExtra("uris", uris);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Refreshes everything for a newly selected photo. Whether a photo is video is decided only by
     * an original URL ending in "mp4".
     */
    private void showPhoto(final PhotoVO photo, boolean isInit) {
        currentPhoto = photo;
        pagerAdapter.reset();
        boolean isVideo = false;
        if (!TextUtils.isEmpty(currentPhoto.getOrigUrl()) &&
                currentPhoto.getOrigUrl().endsWith("mp4")) {
            isVideo = true;
            //延迟加载视频图层
            if (isInit) {
                // On first show, video playback waits 500 ms so the pager page view can exist. The
                // task reads currentIndex and currentPhoto when it runs, not when it was posted.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayView videoView = pagerAdapter.getVideoView(currentIndex - 1);
                        if (videoView != null) {
                            videoView.playVideo(currentPhoto.getOrigUrl(), true);
                        }
                    }
                }, 500);
            } else {
                VideoPlayView videoView = pagerAdapter.getVideoView(currentIndex - 1);
                if (videoView != null) {
                    videoView.playVideo(currentPhoto.getOrigUrl(), true);
                }
            }
        }
        // Video pages hide both the download and QR buttons. Image pages show QR and apply the
        // download flag again, because a previous video page may have hidden it.
        if (isVideo) {
            downloadButton.setVisibility(View.GONE);
            qrScanButton.setVisibility(View.GONE);
        } else {
            if (isShowDownload) {
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.GONE);
            }
            qrScanButton.setVisibility(View.VISIBLE);
        }

        // Example: the second of five photos shows "2/5".
        pageCountText.setText(currentIndex + "/" + photos.size());

        updateCommentLabel(currentPhoto.getCommentCount());

        renderDescription(descriptionText, currentPhoto);
        updateOriginalButton(photo);
        // INVISIBLE, not GONE, keeps the delete button's space in the bar.
        if (showDeleteButton) {
            deleteButton.setClickable(true);
            deleteButton.setEnabled(true);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(toolbarClickListener);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }
        // Must run after renderDescription, which sets descriptionPaddingDp and the text this
        // measures.
        adjustDescriptionHeight();
    }

    /**
     * The text is reset to the base string and the count appended, so 4 comments read
     * "<label>(4)". A count of zero or less hides the label but keeps its space.
     */
    private void updateCommentLabel(int commentCount) {
        commentLabel.setText(R.string.qc);
        if (commentCount > 0) {
            commentLabel.append("(" + commentCount + ")");
            commentLabel.setVisibility(View.VISIBLE);
        } else {
            commentLabel.setVisibility(View.INVISIBLE);
        }
        commentLabelLoaded = true;
    }

    /**
     * Estimates the panel height without a layout pass: dp(padding) + one line for the comment
     * label + one line per description line. The line count is the text's pixel width divided by
     * the available width, plus 1, capped at 3, and 0 for empty text. Example: width 668 px and
     * text measuring 1500 px give 1500 / 668 + 1 = 3 lines.
     */
    private void adjustDescriptionHeight() {
        bottomInfoPanel.requestLayout();
        bottomInfoPanel.invalidate();
        descriptionText.scrollTo(0, 0);
        descriptionScroll.scrollTo(0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomInfoPanel
                .getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int infoHeight = DisplayUtils.dpToPx(this, descriptionPaddingDp)
                + getLineHeight(commentLabel);
        TextPaint paint = descriptionText.getPaint();
        int length = (int) paint.measureText(descriptionText.getText().toString());
        if (cachedTextWidth <= 0) {
            // Screen width minus 26 dp of margins, computed once and reused for later photos.
            cachedTextWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 26);
        }
        int maxWidth = cachedTextWidth;
        // Keeps the divisor at least 1 on a screen narrower than 26 dp.
        if (maxWidth <= 0) {
            maxWidth = 1;
        }
        int lineCount = (length == 0 ? 0 : length / maxWidth + 1);
        if (lineCount > 3) {
            lineCount = 3;
        }
        params.height = infoHeight + getLineHeight(descriptionText) * lineCount;
        bottomInfoPanel.setLayoutParams(params);
    }

    private int cachedTextWidth = -1;

    /**
     * Ascent is negative, so descent - ascent is the full glyph height, and leading adds line
     * spacing. Example: ascent -30, descent 8, leading 0 gives 38 px.
     */
    private int getLineHeight(TextView text) {
        TextPaint paint = descriptionText.getPaint();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return fm.descent - fm.ascent + fm.leading;
    }

    /**
     * A blank or whitespace-only description hides the scroll view and the related view, and sets
     * the smaller padding. Otherwise the text is set through MentionLinkifier and colored white.
     */
    private void renderDescription(TextView descriptionText, PhotoVO photo) {
        String desc = photo.getDesc();
        if (desc == null || desc.trim().length() == 0) {
            descriptionScroll.setVisibility(View.GONE);
            findViewById(R.id.mn).setVisibility(View.GONE);
            descriptionPaddingDp = 15;
        } else {
            descriptionScroll.setVisibility(View.VISIBLE);
            findViewById(R.id.mn).setVisibility(View.VISIBLE);
            descriptionPaddingDp = 60;
            MentionLinkifier.setMentionText(this, descriptionText, photo.getDesc());
            descriptionText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    // methods for updating comment button when comment is loaded/submitted.

    private void onCommentCountChanged(PhotoVO photo) {
        updateCommentLabel(photo.getCommentCount());
    }

    /**
     * REQUEST_COMMENT refreshes the label from the returned "PHOTOVO" extra. 10001 is the QR
     * scanner result; when its callback gets non-empty data, all voice and audio playback stops.
     * super runs after either case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_COMMENT:
                // 点赞评论, 需要回传
                if (resultCode == RESULT_OK && data != null) {
                    PhotoVO vo = (PhotoVO) data.getSerializableExtra("PHOTOVO");
                    onCommentCountChanged(vo);
                }
                break;

            case 10001:
                // result of the QR scanner
                QrResultHandler.handleResultWithCallback(this, resultCode, data, new QrResultHandler.ResultCallback() {
                    @Override
                    public void onResult(int resultType, HashMap<String, Object> datas) {
                        if (datas != null && datas.size() > 0) {
                            VoicePlayView.stopAll();
                            AudioPlayView.stopAll();
                        }
                    }
                });
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 转发图片
     * 旧接口不走会话id的逻辑
     * 新版接口走会话id调用转发逻辑
     */
    private void forwardPhoto() {
        // Every path ends the viewer, either through forwardToFriend or through finish. With a
        // conversation id, the stored chat message for the photo's story id supplies the URLs from
        // its first attachment's "picture" and "thumbnail". A missing message, or a picture URL
        // that is not http or https, shows a toast before finishing.
        if (TextUtils.isEmpty(conversationId)) {
            forwardToFriend(currentPhoto.getOrigUrl(), currentPhoto.getThumbUrl());
        } else {
            String dataId = currentPhoto.getStoryId();
            ChatModel model = ChatMessageDao.queryChatByDataId("", conversationId, dataId, "0");
            if (model == null) {
                Toast.makeText(this, getString(R.string.fg), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            MessageVO vo = (MessageVO) model.getContent();
            if (vo == null) {
                finish();
            } else {
                Map<String, Object> photoObj = vo.getAttachments().get(0);
                String picUrl = "" + photoObj.get("picture");
                String thumbUrl = "" + photoObj.get("thumbnail");
                if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(thumbUrl)) {
                    if (picUrl.startsWith("http://") || picUrl.startsWith("https://")) {
                        forwardToFriend(picUrl, thumbUrl);
                    } else {
                        Toast.makeText(this, getString(R.string.fg), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * 通过图片的原图、缩略图地址，转发图片
     * @param originUrl 原图地址
     * @param thumbUrl 缩略图地址
     */
    private void forwardToFriend(String originUrl, String thumbUrl) {
        // Passes both URLs in a Bundle under "picUrl" and "thumbUrl" to the recent chat list,
        // using the action string shown, then closes the viewer.
        Bundle bundle = new Bundle();
        bundle.putString("picUrl", originUrl);
        bundle.putString("thumbUrl", thumbUrl);
        RecentIMListActivity.start(this, bundle, "com.selrovel.recent.im.image.repeat.friend");
        finish();
    }

    /**
     * Toggles the comment panel. requestEdit 2, from the comment button, opens it with the
     * keyboard; 1, from the comment label, opens it without.
     */
    private void onToolbarCommentClick(int requestEdit) {
        if (commentContainer.getVisibility() == View.VISIBLE) {
            hideCommentPanel();
        } else {
            showCommentPanel(requestEdit);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * With the keyboard shown the panel's bottom margin drops to 0 so it sits directly above the
     * keyboard. When the keyboard hides, the margin captured in initViews comes back.
     */
    private void adjustCommentMargin(boolean isRequest) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentContainer
                .getLayoutParams();
        if (isRequest) {
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = commentBottomMargin;
        }
        commentContainer.setLayoutParams(params);
    }

    // Control methods for the comment panel. includes hide and show.
    private String commentActivityTag = createCommentTag();

    private String createCommentTag() {
        return AlbumPhotoCommentActivity.class.getSimpleName() + "#"
                + System.currentTimeMillis();
    }

    /**
     * Hides the keyboard, animates the panel out, removes its view and destroys the child activity
     * with finish set. It then lets the pager swipe again and shows the description area.
     */
    private void hideCommentPanel() {
        DisplayUtils.hideSoftInput(this, commentContainer);
        commentContainer.startAnimation(bottomBarExitAnimation);
        commentContainer.setVisibility(View.GONE);
        commentContainer.removeAllViews();
        localActivityManager.destroyActivity(commentActivityTag, true);
        commentActivityTag = null;
        photoViewPager.setPagingEnabled(true);
        descriptionScroll.setVisibility(View.VISIBLE);

    }

    /**
     * Starts a new child comment activity for currentPhoto and ownerId each time, then puts its
     * decor view into the container. The panel fills the screen when the keyboard is requested and
     * wraps its content otherwise. Paging is disabled so swipes inside the panel don't change the
     * photo under it.
     */
    private void showCommentPanel(int requestEdit) {
        boolean isShowKeyboard = requestEdit == 2;
        descriptionScroll.setVisibility(View.GONE);
        if (localActivityManager == null) {
            localActivityManager = getLocalActivityManager();
        }

        Intent commentIntent = AlbumPhotoCommentActivity.createIntent(this,
                currentPhoto, ownerId, isShowKeyboard, commentListener);
        commentActivityTag = createCommentTag();
        Window window = localActivityManager.startActivity(commentActivityTag,
                commentIntent);
        View view = window.getDecorView();
        // The close view inside the child layout is wired to hideCommentPanel, so the host tears
        // down the child activity itself.
        view.findViewById(R.id.m2).setOnClickListener(closeCommentListener);

        commentContainer.removeAllViews();
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        if (!isShowKeyboard) {
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        commentContainer.addView(view, params);
        commentContainer.setVisibility(View.VISIBLE);
        photoViewPager.setPagingEnabled(false);
        if (isShowKeyboard) {
            commentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            EditText editText = (EditText) view.findViewById(R.id.p5);
            editText.requestFocus();
            DisplayUtils.showSoftInput(this, editText);
        } else {
            commentContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            DisplayUtils.hideSoftInput(this, commentContainer);
        }
    }

    private OnClickListener closeCommentListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            hideCommentPanel();
        }
    };

    // listener for the photo comment activity

    private final AlbumPhotoCommentActivity.AlbumPhotoCommentListener commentListener =
            new AlbumPhotoCommentActivity.AlbumPhotoCommentListener() {

        // Fixed serial version for this listener, which is passed into
        // AlbumPhotoCommentActivity.createIntent.
        private static final long serialVersionUID = -2016097988299617702L;

        @Override
        public void onCommentCountUpdate(int commentCount) {
            // Stores the new count on the current photo, so onBackPressed and later showPhoto
            // calls see it, and then refreshes the label.
            currentPhoto.setCommentCount(commentCount);
            onCommentCountChanged(currentPhoto);
        }

    };

    /**
     * Works as a toggle keyed on whether the progress view is visible. The first tap starts the hd
     * load, fixes the button at its current width so the changing percentage text doesn't resize
     * it, and shows "0%". A tap during loading calls loadImage with its third argument true,
     * restores the button and hides the progress.
     */
    private OnClickListener originalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // 获取大图
                String albumKey = ALBUM_PHOTO_VIEW + photoViewPager.getCurrentItem();
                final AlbumPhotoView mAlbumPhotoView = (AlbumPhotoView) photoViewPager.findViewWithTag(albumKey);
                final PhotoVO photo = currentPhoto;
                if (mAlbumPhotoView != null && photo != null) {
                    if (originalProgressView.getVisibility() == View.GONE) {
                        StatsTracker.clickButton("pic_original_view");
                        mAlbumPhotoView.loadImage(photo.getHdUrl(), true, false);
                        ViewGroup.LayoutParams params = originalButton.getLayoutParams();
                        params.width = originalButton.getWidth();
                        originalButton.setLayoutParams(params);
                        originalProgressText.setText("0%");
                        originalProgressView.setVisibility(View.VISIBLE);
                        mAlbumPhotoView.displayPhoto(photo, true, false, downloadProtocol, thumbnailLoadListener);
                    } else {
                        mAlbumPhotoView.loadImage(photo.getHdUrl(), true, true);
                        updateOriginalButton(photo);
                        originalProgressView.setVisibility(View.GONE);
                    }
                }
            } catch (Throwable tr) {
            }

        }
    };

    /**
     * Callbacks may arrive off the main thread, so every UI change is posted to handler.
     */
    ZoomRemoteImageView.RemoteImageLoaderListener thumbnailLoadListener = new ZoomRemoteImageView.RemoteImageLoaderListener() {
        @Override
        public void onProgress(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Progress updates are ignored once the progress view is hidden. 100 shows the
                    // finished text, and any other value shows, e.g., "42%".
                    if (originalProgressView.getVisibility() == View.VISIBLE) {
                        if (100 == progress) {
                            originalProgressText.setText("已完成");
                        } else {
                            originalProgressText.setText(progress + "%");
                        }
                    }
                }
            });
        }

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadComplete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // After the hd image completes, the original button and both bars are hidden,
                    // even in review mode.
                    originalButton.setVisibility(View.GONE);
                    topBar.startAnimation(topBarExitAnimation);
                    topBar.setVisibility(View.GONE);
                    bottomInfoPanel.startAnimation(bottomBarExitAnimation);
                    bottomInfoPanel.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onLoadFailed(int errCode) {

        }

        @Override
        public void onLoadCancel() {

        }
    };

    private OnClickListener barToggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the top bar's current visibility as the state: visible means hide, anything
            // else means show.
            boolean shouldShow = topBar.getVisibility() != View.VISIBLE;
            setBarsVisible(shouldShow);
        }
    };

    private AlbumPhotoViewPager.PageSelectedListener pageChangeListener = new AlbumPhotoViewPager.PageSelectedListener() {
        @Override
        public void onPageSelected(int index) {
            // The pager reports 0-based positions, so index 2 becomes currentIndex 3.
            currentIndex = index + 1;
            PhotoVO photo = photos.get(index);
            showPhoto(photo, false);
        }
    };

    private OnClickListener downloadClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Saves the current page's original image on the async pool, then returns to the main
            // thread to dismiss the dialog. A non-empty path shows the saved-location toast, and
            // an empty one shows a failure toast. Both toasts are skipped if the dialog was
            // cancelled. Nothing happens when no page view matches the tag.
            try {
                String albumKey = ALBUM_PHOTO_VIEW + photoViewPager.getCurrentItem();
                final AlbumPhotoView mAlbumPhotoView = (AlbumPhotoView) photoViewPager.findViewWithTag(albumKey);
                if (mAlbumPhotoView != null) {
                    showProgressDialog();
                    ThreadPools.getAsyncPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            final String path = mAlbumPhotoView.saveOriginalImage();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    if (!isDownloadCancelled) {
                                        if (!TextUtils.isEmpty(path)) {
                                            ToastUtils.showSaveResultToast(PicViewWithCommentActivity.this,
                                                    path);
                                        } else {
                                            Toast.makeText(PicViewWithCommentActivity.this, "下载失败",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                    isDownloadCancelled = false;
                                }
                            });
                        }
                    });
                }
            } catch (Throwable tr) {
            }

        }
    };

    private OnClickListener toolbarClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            // Dispatches by the clicked view's id. Each toolbar view that shares this listener
            // maps to one action.
            switch (v.getId()) {
                case R.id.mf:
                    onToolbarCommentClick(2);
                    break;
                case R.id.mg:
                    forwardPhoto();
                    break;
                case R.id.mh:
                    Bundle bundle = new Bundle();
                    String originUrl = currentPhoto.getOrigUrl();
                    // Scanning runs only when a local file path can be resolved for the original
                    // URL; otherwise the tap does nothing.
                    String localPath = ImageUriResolver.resolveImage(originUrl, PicViewWithCommentActivity.this);
                    if (localPath != null) {
                        StatsTracker.clickButton("event_scanningcode_success");
                        bundle.putString("data_path", localPath);
                        PicQrScanActivity.startForResult(PicViewWithCommentActivity.this, bundle);
                    }
                    break;
                case R.id.mm:
                    // Returns the current original URL, passed through WebpUtils.toWebpUrl (null
                    // when there is none), as "currentShowUrl", then closes the viewer.
                    intent = new Intent();
                    String currentShowUrl = null;
                    if (currentPhoto != null && currentPhoto.getOrigUrl() != null) {
                        currentShowUrl = currentPhoto.getOrigUrl();
                    }
                    currentShowUrl = WebpUtils.toWebpUrl(currentShowUrl);
                    intent.putExtra("currentShowUrl", currentShowUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.md:
                    // 点击删除按钮
                    deletePhoto(v);
                    break;
                case R.id.ml:
                    onToolbarCommentClick(1);
                    break;
                default:
                    break;
            }
        }
    };

    private LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardVisibleListener keyboardListener = new LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardVisibleListener() {
        @Override
        public void onVisibilityChanged(boolean shown) {
            // The keyboard state is recorded for dispatchKeyEvent, and the panel margin is
            // adjusted to match.
            isKeyboardShowing = shown;
            adjustCommentMargin(shown);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the keyboard is up, Back passes through unchanged. Otherwise Back closes an open
        // comment panel and is consumed, so the viewer stays open.
        if (isKeyboardShowing) {
            return super.dispatchKeyEvent(event);
        } else {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (commentContainer.getVisibility() == View.VISIBLE) {
                    hideCommentPanel();
                    return true;
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed, and so ignored, unless isMenuLocked returns true.
        if (!isMenuLocked()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean isMenuLocked() {
        return menuLocked;
    }

    @Override
    public void onBackPressed() {
        // A deletion takes priority and returns the remaining list. Otherwise, once the comment
        // label has loaded, the first photo's "postId" and "newCommentCount" are returned. Without
        // either, the default back handling runs with no result set.
        if (isDuty) {
            finishWithResult();
        } else if (commentLabelLoaded) {
            Intent intent = new Intent();
            PhotoVO photo = photos.get(0);
            intent.putExtra("postId", photo.getStoryId());
            intent.putExtra("newCommentCount", photo.getCommentCount());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Registration runs on every resume, so TokenExpiryHandler holds this activity each time
        // it returns to the foreground.
        super.onResume();
        // register this activity with the token expiry handler.
        registerTracker();
    }

    private void registerTracker() {
        TokenExpiryHandler.getInstance().setActivity(this);
    }
}
