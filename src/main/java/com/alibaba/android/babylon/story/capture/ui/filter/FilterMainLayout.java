/*
 * Shows a filter preview that switches filter when the user flings left or right, briefly fades in
 * the new filter's name, and shows a swipe guide on the first three creations. Filter names come
 * from a string array, and the current index wraps at both ends; SlideFilterLayout does the
 * rendering and reports the slides. A Handler carries two delayed messages, one hiding the name 5
 * s after it has faded in and one fading out the guide 5 s after it appears. applyFilter merges
 * the filtered image with a bitmap the caller passes in.
 */
package com.alibaba.android.babylon.story.capture.ui.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import unnamed.PreferenceUtils;
import unnamed.ImageLayoutState;
import unnamed.StatsTracker;

public class FilterMainLayout extends FrameLayout {

    /**
     * Preference key holding how many times the guide has been shown.
     */
    private final String guideShownKey = "com.alibaba.android.babylon.story.capture.ui" +
            "_key_first_filter_guide";
    private SlideFilterLayout slideLayout;
    private TextView filterNameText;
    private FrameLayout guideOverlay;
    private String[] filterNames;
    private int guideShownCount;
    private final int nameHideMessage = 1;
    private final int guideHideMessage = 2;
    private int currentFilterIndex = 0;
    private int maxFilterIndex = 0;


    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this view; messages are told apart by nameHideMessage and guideHideMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case nameHideMessage:
                    animateFilterName(false);
                    break;
                case guideHideMessage:
                    fadeOutGuide();
                    break;
                default:
                    break;
            }
        }
    };


    public FilterMainLayout(Context context) {
        this(context, null);
    }

    public FilterMainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Removes both delayed messages so no fade starts after this call; an animation already
     * running goes on.
     */
    public void clearPendingMessages() {
        handler.removeMessages(guideHideMessage);
        handler.removeMessages(nameHideMessage);
    }

    public void setBitmap(Bitmap bmp) {
        slideLayout.setBitmap(bmp);
    }

    /**
     * Rotation is done by slideLayout, and its result is returned as is.
     */
    public Bitmap processBitmap(int degree) {
        return slideLayout.rotateBitmap(degree);
    }

    private void initLayout(Context context) {
        View rootview = inflate(context, R.layout.pe, this);
        slideLayout = (SlideFilterLayout) rootview.findViewById(R.id.apl);
        slideLayout.setSlideListener(slideListener);
        filterNameText = (TextView) rootview.findViewById(R.id.apm);
        filterNames = getResources().getStringArray(R.array.a1);
        // The valid index range is 0 to length minus one; an array of 5 names gives 0 to 4.
        maxFilterIndex = filterNames.length - 1;
        showGuideOnce(rootview);
    }

    // shows the swipe guide for the first three times only
    private void showGuideOnce(View view) {
        // The counter is incremented and stored before the guide is inflated, so stored values 0,
        // 1 and 2 show it and 3 stops it.
        guideShownCount = PreferenceUtils.getInstance().getIntWithDefault
                (guideShownKey, 0);
        if (guideShownCount < 3) {
            guideShownCount++;
            PreferenceUtils.getInstance().put(guideShownKey, guideShownCount);
            ((ViewStub) view.findViewById(R.id.apn)).inflate();
            guideOverlay = (FrameLayout) view.findViewById(R.id.ama);
            guideOverlay.setOnClickListener(this::onGuideClick);
            handler.sendEmptyMessageDelayed(guideHideMessage, 5000);
        }
    }

    public void onGuideClick(View view) {
        view.setVisibility(View.GONE);
        // Cancels the pending auto-fade, since the overlay is already hidden.
        handler.removeMessages(guideHideMessage);
    }

    private SlideFilterLayout.OnSlideListener slideListener = new SlideFilterLayout.OnSlideListener() {

        @Override
        public void onSlideLeft() {
            // A left slide moves to the next filter index and a right slide to the previous one.
            StatsTracker.commitEvent("LWPhotoEditorViewController_pic_edit_filter_left_slide");
            switchFilter(true);
        }

        @Override
        public void onSlideRight() {
            StatsTracker.commitEvent("LWPhotoEditorViewController_pic_edit_filter_right_slide");
            switchFilter(false);
        }

        private void switchFilter(boolean isAdd) {
            updateFilterIndex(isAdd);
            slideLayout.setFilterIndex(currentFilterIndex);
            filterNameText.setText(filterNames[currentFilterIndex]);
            animateFilterName(true);
        }

        private void updateFilterIndex(boolean isAdd) {
            // Wraps at both ends: with a maximum of 4, moving up from 4 gives 0 and moving down
            // from 0 gives 4.
            if (isAdd) {
                currentFilterIndex = (currentFilterIndex >= maxFilterIndex) ?
                        0 : ++currentFilterIndex;
            } else {
                currentFilterIndex = (currentFilterIndex <= 0) ?
                        maxFilterIndex : --currentFilterIndex;
            }
        }
    };

    private void animateFilterName(boolean isShow) {
        // Any pending hide is cancelled first, so quick successive slides restart the 5 s timer
        // instead of hiding the new name early.
        handler.removeMessages(nameHideMessage);
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterNameText, "alpha", isShow ?
                0 : 1, isShow ? 1 : 0);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        // Only the fade-in schedules a hide; the fade-out run by the hide message schedules
        // nothing, so the cycle ends there.
        if (isShow) {
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.sendEmptyMessageDelayed(nameHideMessage, 5000);
                }
            });
        }
        animator.start();
    }

    private void fadeOutGuide() {
        if (guideOverlay != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(guideOverlay, "alpha", 1, 0);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    guideOverlay.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    /**
     * With bmp and a filtered image, the two are overlaid; on success the input is recycled and
     * the combination returned, and if overlayBitmap returns null the filtered image is returned
     * instead. Without bmp, the filtered image comes back only when itSelfWhenBmpNull is true,
     * else null; with no filtered image the input is returned unchanged.
     */
    public Bitmap applyFilter(Bitmap bmp, boolean itSelfWhenBmpNull) {
        if (bmp != null || itSelfWhenBmpNull) {
            Bitmap filterBmp = slideLayout.getProcessedBitmap();
            if (filterBmp != null) {
                if (bmp != null) {
                    Bitmap combineBmp = ImageLayoutState.getInstance().overlayBitmap(bmp, filterBmp);
                    if (combineBmp != null) {
                        bmp.recycle();
                        bmp = combineBmp;
                        return bmp;
                    }
                }
                bmp = filterBmp;
            }
        }
        return bmp;
    }
}
