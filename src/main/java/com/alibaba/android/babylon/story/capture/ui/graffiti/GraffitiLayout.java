/*
 * Wraps a drawing surface and its brush panel, both inflated from one layout, and wires them
 * together. The panel's size and color callbacks write into static fields of GraffitiView, so they
 * reach every instance of that view, and its clear action calls undo. While a stroke is in
 * progress the touch listener hides the panel and notifies an optional listener, then shows it
 * again on release or cancel. The constructor must run initViews before applyDefaults, because
 * applyDefaults pushes the default paint into the panel. combineWithGraffiti flattens the current
 * drawing onto a caller-supplied bitmap.
 */
package com.alibaba.android.babylon.story.capture.ui.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.selrovel.tide.imageeditor.graffiti.GraffitiView;

import unnamed.ImageLayoutState;
import unnamed.UiUtils;

/**
 * 涂鸦布局
 */
public class GraffitiLayout extends FrameLayout {
    public interface VisibilityListener {
        public void onVisibilityChanged(int visibility);
    }

    private GraffitiPanelLayout panelLayout;
    private GraffitiView graffitiView;
    private VisibilityListener visibilityListener;
    private final int defaultSize;
    private final int defaultColor;

    public GraffitiLayout(Context context) {
        this(context, null);
    }

    public GraffitiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraffitiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults are read before the children exist so that applyDefaults can seed both the
        // static brush fields and the panel with the same values.
        defaultColor = ContextCompat.getColor(context, R.color.ed);
        defaultSize = getResources().getDimensionPixelOffset(R.dimen.ge);
        initViews(context);
        applyDefaults();
    }

    private GraffitiPanelLayout.OperateListener panelListener = new GraffitiPanelLayout.OperateListener() {

        @Override
        public void onSizeChanged(int size) {
            // This is a static assignment, so the new width applies to every GraffitiView, not
            // only the one held here.
            GraffitiView.strokeWidth = size;
        }

        @Override
        public void onColorChanged(int color) {
            GraffitiView.defaultColor = color;
        }

        @Override
        public void onClear() {
            if (graffitiView != null) {
                // The panel's clear action goes to undo on the drawing view, and is skipped when
                // the view has not been found yet.
                graffitiView.undo();
            }
        }
    };

    private View.OnTouchListener graffitiTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While drawing is disabled, touches leave the panel's visibility unchanged.
            if (!graffitiView.drawingDisabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (visibilityListener != null) {
                            visibilityListener.onVisibilityChanged(GONE);
                        }
                        panelLayout.setVisibility(GONE);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (visibilityListener != null) {
                            visibilityListener.onVisibilityChanged(VISIBLE);
                        }
                        panelLayout.setVisibility(VISIBLE);
                        break;
                    }
                }
            }
            // Returning false lets the drawing view's own onTouchEvent still receive each event,
            // so strokes keep working under this listener.
            return false;
        }
    };


    /**
     * Stores the callback told when the panel hides on a stroke start and reappears on release or
     * cancel; a later call replaces the earlier one.
     */
    public void setGraffitiViewTouchListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setDisabled(boolean disabled) {
        // Disabling also hides the panel, and re-enabling shows it again, even if it was hidden by
        // a stroke in progress.
        graffitiView.drawingDisabled = disabled;
        panelLayout.setVisibility(disabled ? GONE : VISIBLE);
    }

    public void transformGraffiti(float width, float scale, float originOffsetX, float originOffsetY, float newOffsetX,
            float newOffsetY) {
        graffitiView.transformPaths(width, scale, originOffsetX, originOffsetY, newOffsetX, newOffsetY);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children directly to this FrameLayout.
        View rootview = inflate(context, R.layout.pf, this);
        panelLayout = (GraffitiPanelLayout) rootview.findViewById(R.id.app);
        graffitiView = (GraffitiView) rootview.findViewById(R.id.apo);
        panelLayout.setOperateListener(panelListener);
        graffitiView.setOnTouchListener(graffitiTouchListener);
    }

    private void applyDefaults() {
        GraffitiView.defaultColor = defaultColor;
        GraffitiView.strokeWidth = defaultSize;
        panelLayout.applyPaint(defaultColor, defaultSize);
    }

    /**
     * 将当前涂鸦和传入的bmp叠加成一张图，叠加成功时释放源bmp
     *
     * @param itSelfWhenBmpNull 为false且bmp为null时直接返回null
     * @return 如果有新图，则返回新图；否则返回bmp本身
     */
    public Bitmap combineWithGraffiti(Bitmap bmp, boolean itSelfWhenBmpNull) {
        // With bmp null and the flag false, null is returned at once; with bmp null and the flag
        // true, the drawing may still be captured but is not overlaid, so null is returned as
        // well.
        if (null == bmp && !itSelfWhenBmpNull) {
            bmp = null;
        } else if (this.graffitiView.getSavePathCount() > 0) {
            Bitmap graffiti = UiUtils.captureView(graffitiView);
            if (null != graffiti && null != bmp) {
                // 叠加失败时返回null，此时保留原bmp
                Bitmap tmp = ImageLayoutState.getInstance().overlayBitmap(bmp, graffiti);
                if (null != tmp) {
                    // The source is recycled only after a successful overlay, so a caller that
                    // gets back a different bitmap must not touch its old reference again.
                    bmp.recycle();
                    bmp = tmp;
                }
            }
        }
        return bmp;
    }
}
