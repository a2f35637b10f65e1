/*
 * Brush settings panel made of a preview circle, an indicator image, a color strip and a size
 * slider, all inflated from one layout. Color-strip changes recolor the preview and are forwarded
 * to the operate listener. Slider progress scales the preview radius, and the preview's diameter
 * is forwarded as the stroke width. Tapping the preview shows or hides the slider, and tapping the
 * indicator image sends onClear. The listener must be set before these events to receive them.
 */
package com.alibaba.android.babylon.story.capture.ui.graffiti;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alibaba.android.babylon.R;

import unnamed.StatsTracker;

/**
 * 涂鸦画笔设置面板布局
 */
public class GraffitiPanelLayout extends RelativeLayout {
    public interface OperateListener {
        public void onSizeChanged(int size);

        public void onColorChanged(int color);

        public void onClear();
    }

    private GraffitiPaintPropertiesView propertiesView;
    private ImageView indicatorView;
    private GraffitiPaintColorView colorView;
    private SeekBar sizeSeekBar;
    private OperateListener operateListener;
    private int strokeWidth;
    private int color;

    public GraffitiPanelLayout(Context context) {
        this(context, null);
    }

    public GraffitiPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraffitiPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setOperateListener(OperateListener listener) {
        this.operateListener = listener;
    }

    /**
     * 设置初始笔刷属性
     */
    public void applyPaint(int newColor, int newWidth) {
        color = newColor;
        strokeWidth = newWidth;
        // Resetting the slider to zero sends the preview back to its minimum radius through the
        // slider listener whenever the progress actually changes.
        sizeSeekBar.setProgress(0);
        propertiesView.setColor(color);
    }

    /**
     * Attached to the preview view, not the indicator image; each tap is logged and switches the
     * slider between shown and hidden.
     */
    private View.OnClickListener indicatorClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_scrawl_indicator_click");
            if (sizeSeekBar.getVisibility() == GONE) {
                sizeSeekBar.setVisibility(VISIBLE);
            } else {
                sizeSeekBar.setVisibility(GONE);
            }
        }
    };

    private GraffitiPaintColorView.ColorChangeListener colorChangeListener = new GraffitiPaintColorView.ColorChangeListener() {
        @Override
        public void onColorChanged(int color) {
            propertiesView.setColor(color);
            if (operateListener != null) {
                operateListener.onColorChanged(color);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener sizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // While the user drags, size notifications are held back; onStopTrackingTouch sends only
        // the final width, while programmatic changes notify immediately.
        private boolean tracking = false;
        private int progressChangeCount;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Counts the progress updates within one drag; more than one is logged as a slide,
            // otherwise as a click.
            progressChangeCount++;

            // Example: max 100 and progress 50 give scale 0.5, which sets the preview radius
            // halfway between its minimum and maximum.
            propertiesView.setRadius((float) progress / seekBar.getMax());
            if (!tracking) {
                notifySizeChanged();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
            progressChangeCount = 0;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (progressChangeCount > 1) {
                StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_scrawl_size_slide");
            } else {
                StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_scrawl_size_click");
            }
            tracking = false;
            notifySizeChanged();
        }

        private void notifySizeChanged() {
            if (operateListener != null) {
                operateListener.onSizeChanged(propertiesView.getGraffitiStrokeWidth());
            }
        }
    };

    /**
     * Attached to the indicator image in initViews.
     */
    private OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (operateListener != null) {
                operateListener.onClear();
            }
        }
    };

    private void initViews(Context context) {
        View rootview = inflate(context, R.layout.pg, this);
        propertiesView = (GraffitiPaintPropertiesView) rootview.findViewById(R.id.aps);
        indicatorView = (ImageView) rootview.findViewById(R.id.apu);
        colorView = (GraffitiPaintColorView) rootview.findViewById(R.id.apt);
        sizeSeekBar = (SeekBar) rootview.findViewById(R.id.apr);
        sizeSeekBar.setOnSeekBarChangeListener(sizeChangeListener);
        // The slider starts hidden until the preview is tapped.
        sizeSeekBar.setVisibility(GONE);

        colorView.setOnColorChangeListener(colorChangeListener);
        propertiesView.setOnClickListener(indicatorClickListener);
        indicatorView.setOnClickListener(clearClickListener);
    }
}
