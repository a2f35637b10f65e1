/*
 * Shows a chosen list of images as a swipeable full-screen pager with a bottom bar for marking the
 * current image and switching the "original image" option, both kept in the shared ImageSelector
 * singleton. The host hands in the list, start page, title view and origin-toggle flag through
 * setters that may run before the views exist, so each setter checks for missing views and stores
 * its value for onActivityCreated to apply. currentPosition is shared by page swipes,
 * setCurrentPage and the selector click, so the mark button always acts on the visible image. As
 * an Observer of the album loader, it refreshes the pager on the main thread when new data
 * arrives.
 */
package com.alibaba.laiwang.tide.album.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.laiwang.tide.album.app.model.ImageItem;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.ImageSelector;
import unnamed.ResourceIds2;
import unnamed.Utils;

public class AlbumPictureFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, Observer {

    private List<ImageItem> images;
    private TextView originalView;
    private TextView selectorView;
    private RelativeLayout bottomBar;
    private TextView titleView;

    private boolean showOriginView = false;

    private int currentPosition = 0;
    private ViewPager viewPager;
    private AlbumPageAdapter pageAdapter;

    private Animation showAnimation;
    private Animation hideAnimation;


    /**
     * Passed to the adapter as its page click handler, so tapping an image hides a visible bar and
     * shows a hidden one.
     */
    private View.OnClickListener barToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isShow = bottomBar.getVisibility() != View.VISIBLE;
            toggleBottomBar(isShow);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(ResourceIds2.layout.activity_picture_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(ResourceIds2.id.vp_album);
        bottomBar = (RelativeLayout) view.findViewById(ResourceIds2.id.bottom_bar);
        selectorView = (TextView) view.findViewById(ResourceIds2.id.tv_selector);
        originalView = (TextView) view.findViewById(ResourceIds2.id.tv_image_original);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initAnimations must come before toggleBottomBar, which starts the show animation it
        // builds.
        setupPager();
        refreshBottomState();
        initAnimations();
        toggleBottomBar(true);
        updateOriginView();
    }

    private void setupPager() {
        viewPager.setOnPageChangeListener(this);
        originalView.setOnClickListener(this);
        selectorView.setOnClickListener(this);
        originalView.setSelected(ImageSelector.getInstance().isOrigin());

        // The adapter receives whatever list setImages stored before this point; later calls to
        // setImages push the new list into it directly.
        pageAdapter = new AlbumPageAdapter(getActivity(), images);
        pageAdapter.notifyDataSetChanged();
        pageAdapter.setOnPageClickListener(barToggleListener);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Reads the current image's mark from the list and sets the "n/m" title; an empty or missing
     * list skips both. The origin toggle is removed from the layout unless the host enabled it.
     */
    private void refreshBottomState() {
        if (images != null && images.size() > 0) {
            ImageItem imageItem = images.get(currentPosition);
            selectorView.setSelected(imageItem.isSelect());
            updateTitle(currentPosition);
        }

        if (!showOriginView) {
            originalView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the selector's origin flag. When it is on and the selected size is above zero, the
     * label gets the formatted size in brackets, e.g. "label(size)"; otherwise it is the bare
     * label.
     */
    private void updateOriginView() {
        if (originalView != null) {
            boolean isOriginImage = ImageSelector.getInstance().isOrigin();
            originalView.setSelected(isOriginImage);
            if (isOriginImage) {
                int photoSizes = ImageSelector.getInstance().getSelectedSize();
                if (photoSizes > 0) {
                    originalView.setText(String.format("%s(%s)", getString(ResourceIds2.string.origin_image), Utils.formatFileSize(photoSizes)));
                } else {
                    originalView.setText(getString(ResourceIds2.string.origin_image));
                }

            } else {
                originalView.setText(getString(ResourceIds2.string.origin_image));
            }
        }
    }

    public void setShowOriginView(boolean isShowOriginView) {
        this.showOriginView = isShowOriginView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }


    public void setImages(List<ImageItem> images) {
        this.images = images;
        if (pageAdapter != null) {
            pageAdapter.setImages(images);
        }
        updateOriginView();
    }

    /**
     * Indexes at or past the list size are ignored. The position is stored first, so if the pager
     * is not built yet, setupPager opens on it later. The jump has no animation.
     */
    public void setCurrentPage(int mCurrentPager) {
        if (images == null || mCurrentPager >= images.size()) {
            return;
        }

        this.currentPosition = mCurrentPager;
        updateTitle(mCurrentPager);
        if (viewPager != null) {
            viewPager.setCurrentItem(mCurrentPager, false);
        }
        if (selectorView != null) {
            selectorView.setSelected(images.get(mCurrentPager).isSelect());
        }
    }

    private void updateTitle(int position) {
        if (titleView != null) {
            // Positions are zero-based, so page 2 of 3 images shows "3/3".
            titleView.setText(String.format("%d/%d", position + 1, images.size()));
        }
    }

    private void toggleBottomBar(boolean displayBar) {
        if (displayBar) {
            bottomBar.startAnimation(showAnimation);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.startAnimation(hideAnimation);
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void initAnimations() {
        // Slides the bar up from one own-height below its place to its place over 330 ms. The hide
        // animation runs the reverse path, from its place down by its own height.
        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        setAnimDuration(showAnimation);
        hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        setAnimDuration(hideAnimation);
    }

    private void setAnimDuration(Animation animation) {
        animation.setDuration(330);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (images == null || position >= images.size()) {
            return;
        }

        // Kept in step with the pager so a later tap on the selector marks the image now on
        // screen.
        currentPosition = position;
        updateTitle(position);
        ImageItem imageItem = images.get(position);
        selectorView.setSelected(imageItem.isSelect());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == ResourceIds2.id.tv_image_original) {
            ImageSelector.getInstance().setOrigin(!ImageSelector.getInstance().isOrigin());
            updateOriginView();
        } else if (vid == ResourceIds2.id.tv_selector) {
            ImageItem imageItem = images.get(currentPosition);
            // The mark and size label are refreshed only when toggleSelect returns true; on false
            // the view keeps its current state.
            if (ImageSelector.getInstance().toggleSelect(imageItem)) {
                selectorView.setSelected(imageItem.isSelect());
                updateOriginView();
            }
        }
    }

    @Override
    public void update(Observable observable, final Object data) {
        if (data != null) {
            // The loader runs on an executor thread, so the adapter refresh is posted to the main
            // looper. It is skipped while the fragment is detached or hidden behind the grid.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && isVisible()) {
                        pageAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

}
