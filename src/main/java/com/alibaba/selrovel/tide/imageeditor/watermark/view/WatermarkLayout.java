/*
 * Shows a watermark over an image being edited, built from one image, one editable text and one
 * location row, and lets the user drag it and edit its text. showWatermark finds a WatermarkModel
 * by id in the list from WatermarkManager and copies each widget's text, size, rect and alignment
 * into the child views' layout params. It then places the whole block from the model's saved rect,
 * or on a model's first show from its named anchor via layoutByAlign. Drags rewrite the margins of
 * layoutParams and copy the new position back into the model's rect. AlignMeasurer finds where the
 * visible content sits inside the block's width, which hit tests and anchoring rely on. A hint
 * overlay appears until the first touch, remembered in shared preferences under "watermark_hint",
 * and selection highlights are cleared after a delay by runnables posted to a Handler.
 */
package com.alibaba.selrovel.tide.imageeditor.watermark.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.ImageLayoutState;
import unnamed.ResourceIds3;
import unnamed.WatermarkManager;
import unnamed.WatermarkModel;

public class WatermarkLayout extends RelativeLayout implements View.OnTouchListener {

    /**
     * Static and reassigned by every constructor call, so all instances share it; it holds the
     * "watermark_hint" flag that decides whether the hint overlay appears.
     */
    public static SharedPreferences preferences;
    /**
     * Static, so it affects every instance: while true, onTouch returns false at once and no drag,
     * tap or hint dismissal happens.
     */
    public static boolean touchLocked = false;
    /**
     * Inset in pixels added to offsetX/offsetY when layoutByAlign anchors a block to a screen
     * edge.
     */
    private static int hintMargin = 40;
    /**
     * Milliseconds that the text or location row stays selected before hideTextTask or
     * hideLocationTask clears it.
     */
    private static int hideDelay = 2000;
    private Context context;

    private RelativeLayout contentLayout;
    private ImageView watermarkImage;
    private WatermarkEditText watermarkText;
    private RelativeLayout locationLayout;
    private TextView locationTextView;
    private ImageView locationImage;
    private RelativeLayout hintLayout;
    private RelativeLayout.LayoutParams imageParams;
    private RelativeLayout.LayoutParams textParams;
    private RelativeLayout.LayoutParams locationParams;
    /**
     * Params of contentLayout inside this view; its margins are the block's position and its width
     * comes from the model rect, and the measurer, hit test and drag all read or write it.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private List<WatermarkModel> watermarkModels;

    /**
     * Gap between the ACTION_DOWN point and the block's left/top margin, so the grabbed point
     * stays under the finger while dragging.
     */
    private int touchOffsetX = 0;
    private int touchOffsetY = 0;
    /**
     * ActionHint is set while the hint overlay is shown, ActionMove after a down inside the
     * content, ActionNone otherwise.
     */
    private ActionMode actionMode = ActionMode.ActionNone;
    /**
     * Id of the model being shown; while no model has this id, findModel returns null and every
     * model-writing method does nothing.
     */
    private String currentMid = "0";
    private int currentIndex = 0;

    /**
     * Not read from the display: created on first use from this view's own width and height and
     * kept afterwards.
     */
    private DisplayMetrics screenMetrics;
    private AlignMeasurer measurer;
    private LocationClickListener locationClick;
    /**
     * Null until setLocation is called; while null, showWatermark takes the text from
     * ImageLayoutState instead.
     */
    private String locationText = null;
    /**
     * Both stay -1 until setOffset; layoutByAlign uses them as the distance from the screen edges.
     */
    private int offsetX = -1;
    private int offsetY = -1;
    private Handler handler;
    /**
     * Number of ACTION_MOVE events since the last ACTION_DOWN; ACTION_UP treats fewer than 10 as a
     * tap.
     */
    private int moveCount = 0;

    public enum ActionMode {
        ActionNone, // 空闲模式
        ActionMove, // 拖动水印标签
        ActionHint // 显示提示模式
    }

    public interface LocationClickListener {
        void onLocationClick();
    }

    public WatermarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        contentLayout = (RelativeLayout) inflate(context,
                ResourceIds3.EditLayoutIds.image_edit_watermark_layout, null);
        watermarkImage = (ImageView) contentLayout.findViewById(ResourceIds3.ViewIds.watermark_image);
        watermarkText = (WatermarkEditText) contentLayout.findViewById(ResourceIds3.ViewIds.watermark_text);
        locationLayout = (RelativeLayout) contentLayout.findViewById(
                ResourceIds3.ViewIds.watermark_location_layout);
        locationTextView = (TextView) contentLayout.findViewById(ResourceIds3.ViewIds.watermark_location_text);
        locationImage = (ImageView) contentLayout.findViewById(ResourceIds3.ViewIds.watermark_location_image);
        // These are the children's own params objects, so changing their margins and rules later
        // takes effect on the next layout pass.
        imageParams = (RelativeLayout.LayoutParams) watermarkImage.getLayoutParams();
        textParams = (RelativeLayout.LayoutParams) watermarkText.getLayoutParams();
        locationParams = (RelativeLayout.LayoutParams) locationLayout.getLayoutParams();
        // This view and the edit text both send touches to onTouch, so drags work wherever the
        // finger lands.
        watermarkText.addTextChangedListener(textWatcher);
        watermarkText.setOnTouchListener(this);
        setOnTouchListener(this);

        watermarkModels = WatermarkManager.getInstance(this.context).getWatermarkModels();
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        measurer = new AlignMeasurer();
        handler = new Handler();
        // Nothing is visible until showWatermark turns on the views that the model's widgets ask
        // for.
        hideAll();
        // The edited flag cleared here is what showWatermark checks to choose between the saved
        // rect and layoutByAlign.
        WatermarkManager.getInstance(this.context).refreshWatermarks();
        WatermarkManager.getInstance(this.context).clearEditedFlags();
        setupLocationClick();
        addView(contentLayout, layoutParams);

        // 提示用户操作的提示层
        hintLayout = (RelativeLayout) inflate(this.context,
                ResourceIds3.EditLayoutIds.image_edit_watermark_hint_layout, null);
        LayoutParams hintLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // Added after contentLayout so it is drawn on top; it stays gone until showWatermark finds
        // the hint preference unset.
        hintLayout.setVisibility(View.GONE);
        addView(hintLayout, hintLayoutParams);
    }

    /**
     * Finds, for the current align, where the widest row sits inside the block width
     * layoutParams.width. For example, with width 300, text 120, location 100 and image 80: center
     * gives maxWidth 120, leftOffset and rightOffset 90, textOffset 90; right gives leftOffset
     * 180, rightOffset 0, textOffset 180; left with a text margin of 10 gives maxWidth 130,
     * leftOffset 0, rightOffset 170, textOffset 10.
     */
    class AlignMeasurer {
        private int leftOffset;
        private int rightOffset;
        private int maxWidth;
        /**
         * Set only from a text widget in showWatermark; null and any value other than "center" or
         * "right" take the left branch of measure.
         */
        private String align;
        private int textOffset;
        private int textWidth;
        private int textHeight;

        private AlignMeasurer() {
        }

        public int getLeftOffset() {
            return leftOffset;
        }

        public int getRightOffset() {
            return rightOffset;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public void setAlign(String align) {
            this.align = align;
        }

        public int getTextOffset() {
            return textOffset;
        }

        public int getTextWidth() {
            return textWidth;
        }

        public int getTextHeight() {
            return textHeight;
        }

        public void measure() {
            // The largest size a MeasureSpec can hold, with AT_MOST, lets the text measure at its
            // natural width; the location row is not remeasured, so its width comes from the last
            // layout pass.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
            watermarkText.measure(widthMeasureSpec, heightMeasureSpec);
            textHeight = watermarkText.getMeasuredHeight();
            int textLength;
            int locationLength;
            if ("center".equals(align)) {
                textWidth = watermarkText.getMeasuredWidth();
                locationLength = locationLayout.getMeasuredWidth();
                maxWidth = Math.max(textWidth, locationLength);
                maxWidth = Math.max(maxWidth, imageParams.width);
                leftOffset = (layoutParams.width - maxWidth) >> 1;
                rightOffset = leftOffset;
                textOffset = (layoutParams.width - textWidth) >> 1;
            }
            else if ("right".equals(align)) {
                textWidth = watermarkText.getMeasuredWidth();
                locationLength = locationLayout.getMeasuredWidth();
                maxWidth = Math.max(textWidth, locationLength);
                maxWidth = Math.max(maxWidth, imageParams.width);
                leftOffset = layoutParams.width - maxWidth;
                rightOffset = 0;
                textOffset = layoutParams.width - textWidth;
            }
            else {
                textWidth = watermarkText.getMeasuredWidth();
                textLength = textWidth + textParams.leftMargin;
                locationLength = locationLayout.getMeasuredWidth() + locationParams.leftMargin;
                maxWidth = Math.max(textLength, locationLength);
                maxWidth = Math.max(maxWidth, imageParams.width);
                leftOffset = 0;
                rightOffset = layoutParams.width - maxWidth;
                textOffset = textParams.leftMargin;
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The full current text goes into the model on every change; an empty text keeps the
            // field selected for hideDelay, and any other text clears the selection at once.
            String text = s.toString();
            applyText(text);
            if (TextUtils.isEmpty(text)) {
                scheduleTextHide();
            }
            else {
                watermarkText.setSelected(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Copies the block's position into the model's rect, with its width taken from layoutParams.
     * For example, rect (0,0,200,50) with margins left 30, top 400 and width 200 becomes
     * (30,400,230,450).
     */
    private void syncRectFromLayout() {
        WatermarkModel model = findModel(currentMid);
        if (model != null) {
            Rect rect = model.getRect();
            if (rect != null) {
                int height = rect.height();
                rect.left = layoutParams.leftMargin;
                rect.top = layoutParams.topMargin;
                rect.right = layoutParams.leftMargin + layoutParams.width;
                rect.bottom = rect.top + height;
            }
        }
    }

    /**
     * Every text-type widget of the current model gets the same text.
     */
    private void applyText(String text) {
        WatermarkModel model = findModel(currentMid);
        if (model != null) {
            List<WatermarkModel.Widget> widgets = model.getWidgets();
            if (widgets != null) {
                for (WatermarkModel.Widget widget : widgets) {
                    if ("text".equals(widget.getType())) {
                        widget.setText(text);
                    }
                }
            }
        }
    }

    /**
     * Sets the flag that showWatermark reads to choose between the full location row and the
     * blank, selected placeholder.
     */
    public void setModelVisible(boolean isVisible) {
        WatermarkModel model = findModel(currentMid);
        if (model != null) {
            model.setShowLocation(isVisible);
        }
    }

    public void hideAll() {
        watermarkImage.setVisibility(View.GONE);
        watermarkText.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);
    }

    /**
     * currentMid and currentIndex are stored even when no model matches, in which case nothing
     * else changes.
     */
    public void showWatermark(String mid, int index) {
        this.currentMid = mid;
        this.currentIndex = index;
        WatermarkModel model = findModel(mid);
        if (model != null) {
            hideAll();
            List<WatermarkModel.Widget> widgets = model.getWidgets();
            if (widgets == null) {
                return;
            }
            // Each widget type drives one shared view, so a later widget of the same type
            // overrides an earlier one.
            for (WatermarkModel.Widget widget : widgets) {
                if ("text".equals(widget.getType())) {
                    watermarkText.setText(widget.getText());
                    watermarkText.setTextSize(widget.getTextSize());
                    Rect textRect = widget.getRect();
                    if (textRect != null) {
                        // Only left-aligned text keeps its rect's left as a margin; right and
                        // center rely on parent rules, and a zero margin stops the margin from
                        // shifting them.
                        if ("left".equals(widget.getAlign())) {
                            textParams.leftMargin = textRect.left;
                        }
                        else {
                            textParams.leftMargin = 0;
                        }
                        textParams.topMargin = textRect.top;
                    }
                    // The params objects are reused between watermarks, so old rules must be
                    // removed before adding new ones, or a right rule could remain beside a center
                    // rule.
                    clearAlignRules(textParams);
                    applyAlignRule(textParams, widget.getAlign());
                    setTextGravityAlign(widget.getAlign());
                    watermarkText.setVisibility(View.VISIBLE);
                    // The measurer's align comes only from the text widget; a model without one
                    // leaves the previous align in place.
                    measurer.setAlign(widget.getAlign());
                }
                else if ("image".equals(widget.getType())) {
                    // The drawable is only set for built-in models; for others the view keeps the
                    // image it already has, and only the rect is applied.
                    if (model.isBuiltIn()) {
                        watermarkImage.setImageResource(widget.getImageResId());
                    }
                    Rect imageRect = widget.getRect();
                    if (imageRect != null) {
                        imageParams.leftMargin = imageRect.left;
                        imageParams.topMargin = imageRect.top;
                        imageParams.width = imageRect.width();
                        imageParams.height = imageRect.height();
                    }
                    watermarkImage.setVisibility(View.VISIBLE);
                }
                else if ("location".equals(widget.getType())) {
                    locationTextView.setTextSize(widget.getTextSize());
                    Rect locationRect = widget.getRect();
                    if (locationRect != null) {
                        if ("left".equals(widget.getAlign())) {
                            locationParams.leftMargin = locationRect.left;
                        }
                        else {
                            locationParams.leftMargin = 0;
                        }
                    }
                    else {
                        locationParams.leftMargin = 0;
                    }
                    clearAlignRules(locationParams);
                    applyAlignRule(locationParams, widget.getAlign());
                    if (locationText == null) {
                        locationTextView.setText(ImageLayoutState.getInstance().getLocation());
                    }
                    else {
                        locationTextView.setText(locationText);
                    }
                    // When showLocation is false, the row still takes up space but its text and
                    // icon are invisible, and it is selected for hideDelay.
                    if (model.isShowLocation()) {
                        showLocationViews();
                    }
                    else {
                        showLocation();
                    }
                }
            }

            if (screenMetrics == null) {
                screenMetrics = new DisplayMetrics();
                screenMetrics.widthPixels = getWidth();
                screenMetrics.heightPixels = getHeight();
            }
            layoutParams.bottomMargin = -1000;
            Rect layoutRect = model.getRect();
            // With no model rect, the block keeps the size and position from the previous
            // watermark.
            if (layoutRect != null) {
                layoutParams.width = layoutRect.width();
                // A saved position is restored as is; the right margin is derived so that left,
                // width and right add up to the view width, e.g. width 1080 and rect right 900
                // give 180.
                if (model.isEdited()) {
                    layoutParams.leftMargin = layoutRect.left;
                    layoutParams.topMargin = layoutRect.top;
                    layoutParams.rightMargin = screenMetrics.widthPixels - layoutRect.right;
                }
                else {
                    // layoutByAlign also writes the anchored position into the model rect, so
                    // after the edited flag is set, later shows restore that rect.
                    layoutByAlign(model.getAlign(), layoutRect);
                    model.setEdited(true);
                }
            }

            // The hint image, 160 by 128, is placed above and left of the visible content's left
            // edge. For example, leftMargin 100 and leftOffset 90 give a left of 30; topMargin 400
            // gives a top of 302. leftOffset comes from the latest measure call.
            if (!preferences.getBoolean("watermark_hint", false)) {
                ImageView hintImageView = (ImageView) hintLayout.findViewById(ResourceIds3.ViewIds.hint_imageview);
                RelativeLayout.LayoutParams hintImageViewLayoutParams = (RelativeLayout.LayoutParams) hintImageView.getLayoutParams();
                hintImageViewLayoutParams.width = 160;
                hintImageViewLayoutParams.height = 128;
                hintImageViewLayoutParams.leftMargin = layoutParams.leftMargin - hintImageViewLayoutParams.width + measurer.getLeftOffset();
                hintImageViewLayoutParams.topMargin = layoutParams.topMargin - hintImageViewLayoutParams.height + 30;
                hintLayout.setVisibility(View.VISIBLE);
                // Text and location interaction stay disabled until the next ACTION_DOWN dismisses
                // the hint and turns them back on.
                actionMode = ActionMode.ActionHint;
                watermarkText.setEnabled(false);
                locationLayout.setEnabled(false);
                watermarkText.setClickable(false);
                watermarkText.setLongClickable(false);
                locationLayout.setClickable(false);
            } else {
                // Once the hint has been seen, both the text and the location row are highlighted
                // for hideDelay instead.
                scheduleHints();
            }
        }
    }

    /**
     * Anchors the block to a screen edge or the centre, using offsetX/offsetY plus hintMargin as
     * the inset. leftOffset and rightOffset move the block so the visible content, not the block's
     * empty edge, meets the inset. Vertical centring uses the model rect height, not a measured
     * one.
     */
    private void layoutByAlign(String align, Rect layoutRect) {
        measurer.measure();
        if ("left_top".equals(align)) {
            layoutParams.leftMargin = offsetX - measurer.getLeftOffset() + hintMargin;
            layoutParams.topMargin = offsetY + hintMargin;
            layoutParams.rightMargin = screenMetrics.widthPixels - layoutRect.width() - offsetX + measurer.getLeftOffset() - hintMargin;
        }
        else if ("left_center".equals(align)) {
            layoutParams.leftMargin = offsetX - measurer.getLeftOffset() + hintMargin;
            layoutParams.topMargin = (screenMetrics.heightPixels - layoutRect.height()) >> 1;
            layoutParams.rightMargin = screenMetrics.widthPixels - layoutRect.width() - offsetX + measurer.getLeftOffset() - hintMargin;
        }
        else if ("left_bottom".equals(align)) {
            layoutParams.leftMargin = offsetX - measurer.getLeftOffset() + hintMargin;
            layoutParams.topMargin = screenMetrics.heightPixels - layoutRect.height() - offsetY - hintMargin;
            layoutParams.rightMargin = screenMetrics.widthPixels - layoutRect.width() - offsetX + measurer.getLeftOffset() - hintMargin;
        }
        else if ("center_top".equals(align)) {
            layoutParams.leftMargin = (screenMetrics.widthPixels - layoutRect.width() - measurer.getLeftOffset() + measurer.getRightOffset()) >> 1;
            layoutParams.topMargin = offsetY + hintMargin;
            layoutParams.rightMargin = (screenMetrics.widthPixels - layoutRect.width() + measurer.getLeftOffset() - measurer.getRightOffset()) >> 1;
        }
        else if ("center_center".equals(align)) {
            layoutParams.leftMargin = (screenMetrics.widthPixels - layoutRect.width() - measurer.getLeftOffset() + measurer.getRightOffset()) >> 1;
            layoutParams.topMargin = (screenMetrics.heightPixels - layoutRect.height()) >> 1;
            layoutParams.rightMargin = (screenMetrics.widthPixels - layoutRect.width() + measurer.getLeftOffset() - measurer.getRightOffset()) >> 1;
        }
        else if ("center_bottom".equals(align)) {
            layoutParams.leftMargin = (screenMetrics.widthPixels - layoutRect.width() - measurer.getLeftOffset() + measurer.getRightOffset()) >> 1;
            layoutParams.topMargin = screenMetrics.heightPixels - layoutRect.height() - offsetY - hintMargin;
            layoutParams.rightMargin = (screenMetrics.widthPixels - layoutRect.width() + measurer.getLeftOffset() - measurer.getRightOffset()) >> 1;
        }
        else if ("right_top".equals(align)) {
            layoutParams.leftMargin = screenMetrics.widthPixels - layoutRect.width() - offsetX - hintMargin;
            layoutParams.topMargin = offsetY + hintMargin;
            layoutParams.rightMargin = offsetX + hintMargin;
        }
        else if ("right_center".equals(align)) {
            layoutParams.leftMargin = screenMetrics.widthPixels - layoutRect.width() - offsetX + measurer.getRightOffset() - hintMargin;
            layoutParams.topMargin = (screenMetrics.heightPixels - layoutRect.height()) >> 1;
            layoutParams.rightMargin = offsetX - measurer.getRightOffset() + hintMargin;
        }
        else if ("right_bottom".equals(align)) {
            layoutParams.leftMargin = screenMetrics.widthPixels - layoutRect.width() - offsetX + measurer.getRightOffset() - hintMargin;
            layoutParams.topMargin = screenMetrics.heightPixels - layoutRect.height() - offsetY - hintMargin;
            layoutParams.rightMargin = offsetX - measurer.getRightOffset() + hintMargin;
        }
        else {
            layoutParams.leftMargin = screenMetrics.widthPixels - layoutRect.width() - offsetX + measurer.getRightOffset() - hintMargin;
            layoutParams.topMargin = screenMetrics.heightPixels - layoutRect.height() - offsetY - hintMargin;
            layoutParams.rightMargin = offsetX - measurer.getRightOffset() + hintMargin;
        }
        // Writes back left, top and right; bottom moves with top so the rect keeps its height.
        syncRectFromLayout();
    }

    /**
     * A rule value of 0 turns a RelativeLayout rule off, so none of the three horizontal rules is
     * left on the params.
     */
    private void clearAlignRules(RelativeLayout.LayoutParams params) {
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
    }

    /**
     * "left" and unknown values add no rule, which leaves the view at the parent's left plus its
     * leftMargin.
     */
    private void applyAlignRule(RelativeLayout.LayoutParams params, String align) {
        if (!"left".equals(align)) {
            if ("right".equals(align)) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            else if ("center".equals(align)) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        }
    }

    /**
     * Any other value leaves the gravity set by the previous watermark.
     */
    private void setTextGravityAlign(String align) {
        if ("left".equals(align)) {
            watermarkText.setGravity(Gravity.LEFT);
        }
        else if ("right".equals(align)) {
            watermarkText.setGravity(Gravity.RIGHT);
        }
        else if ("center".equals(align)) {
            watermarkText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Linear search by id where the first match wins; a null id or no match returns null.
     */
    private WatermarkModel findModel(String mid) {
        if (mid != null) {
            for (WatermarkModel model : watermarkModels) {
                if (model != null && mid.equals(model.getWatermarkId())) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Returning true consumes the gesture, so the edit text's own touch handling does not run;
     * this is why ACTION_UP forwards the event to it by hand.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchLocked)  {
            return false;
        }

        // Masking drops the pointer index, so extra-finger actions match none of the cases and are
        // only consumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // dismissHint runs first while actionMode is still ActionHint, so the hint is
                // recorded as seen before the mode is reset.
                dismissHint();
                if (actionMode == ActionMode.ActionHint) {
                    watermarkText.setEnabled(true);
                    locationLayout.setEnabled(true);
                    watermarkText.setClickable(true);
                    watermarkText.setLongClickable(true);
                    locationLayout.setClickable(true);
                }
                actionMode = ActionMode.ActionNone;
                // Only a down inside the visible content starts a drag; elsewhere the mode stays
                // ActionNone and moves are ignored.
                if (isTouchInside(event)) {
                    actionMode = ActionMode.ActionMove;
                    touchOffsetX = (int) event.getX() - layoutParams.leftMargin;
                    touchOffsetY = (int) event.getY() - layoutParams.topMargin;
                }
                moveCount = 0;
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (moveCount < 10) { // 避免用户有移动手势
                    measurer.measure();
                    // Converts the tap to text-local coordinates. For example, a tap at (250,420)
                    // with leftMargin 100, textOffset 90, topMargin 400 and text top 0 becomes
                    // (60,20).
                    float textTouchX = event.getX() - layoutParams.leftMargin - measurer.getTextOffset();
                    float textTouchY = event.getY() - layoutParams.topMargin - textParams.topMargin;
                    // Only the up event is forwarded, moved into the text's own coordinates, after
                    // focus is made possible and requested.
                    if (isNearWatermark(textTouchX, textTouchY)) {
                        watermarkText.setFocusable(true);
                        watermarkText.setFocusableInTouchMode(true);
                        watermarkText.requestFocus();
                        event.setLocation(textTouchX, textTouchY);
                        watermarkText.onTouchEvent(event);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                moveCount++;
                if (actionMode == ActionMode.ActionMove) {
                    if (screenMetrics == null) {
                        screenMetrics = new DisplayMetrics();
                        screenMetrics.widthPixels = getWidth();
                        screenMetrics.heightPixels = getHeight();
                    }
                    // Moves within 10 pixels of any edge are dropped, so the block stops short of
                    // the border instead of leaving it.
                    if (event.getX() < 10 || event.getY() < 10 || event.getX() > screenMetrics.widthPixels - 10
                            || event.getY() > screenMetrics.heightPixels - 10) {
                        return true;
                    }
                    // For example, a finger at x 500 with touchOffsetX 40 and width 300 on a
                    // 1080-wide view gives left 460 and right 320, so left, width and right still
                    // add up to 1080.
                    layoutParams.leftMargin = (int) event.getX() - touchOffsetX;
                    layoutParams.topMargin = (int) event.getY() - touchOffsetY;
                    layoutParams.rightMargin = screenMetrics.widthPixels - ((int) event.getX() - touchOffsetX + layoutParams.width);
                    // The model rect is updated before relayout, so it always matches where the
                    // block is drawn.
                    syncRectFromLayout();
                    contentLayout.requestLayout();
                }
            }
            break;
        }
        return true;
    }

    private boolean isTouchInside(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        measurer.measure();

        // Horizontally only the visible content span counts; vertically the whole contentLayout
        // height from its last measure counts.
        return touchX >= (layoutParams.leftMargin + measurer.getLeftOffset())
                && touchX <= (layoutParams.leftMargin + measurer.getLeftOffset() + measurer.getMaxWidth())
                && touchY >= layoutParams.topMargin
                && touchY <= layoutParams.topMargin + contentLayout.getMeasuredHeight();
    }

    /**
     * Accepts points up to 25 pixels outside the text box. For example, text 120 by 40 accepts x
     * from -25 to 145 and y from -25 to 65.
     */
    private boolean isNearWatermark(float x, float y) {
        if (x < -25 || y < -25 || x > measurer.getTextWidth() + 25 || y > measurer.getTextHeight() + 25) {
            return false;
        }
        else {
            return true;
        }
    }

    private void hideCursor() {
        if (watermarkText != null) {
            watermarkText.setCursorVisible(false);
        }
    }

    /**
     * Does nothing outside hint mode; actionMode itself is reset by onTouch, not here.
     */
    public void dismissHint() {
        if (actionMode == ActionMode.ActionHint) {
            hintLayout.setVisibility(View.GONE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("watermark_hint", true);
            // commit writes the flag synchronously, so the hint does not come back in later
            // instances.
            editor.commit();
            scheduleHints();
        }
    }

    private void clearSelection() {
        watermarkText.setSelected(false);
        locationLayout.setSelected(false);
    }

    /**
     * Hides the cursor, dismisses a pending hint and clears both highlights; any hide tasks still
     * queued only clear the selection again.
     */
    public void resetState() {
        hideCursor();
        dismissHint();
        clearSelection();
    }

    public void release() {

    }

    /**
     * locationClick is read when the click happens, so setLocationClick must be called before the
     * location row can be clicked.
     */
    private void setupLocationClick() {
        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locationClick.onLocationClick();
            }
        });
    }

    public boolean isTextVisible() {
        return watermarkText.getVisibility() == View.VISIBLE;
    }

    /**
     * Only switches which model later text edits and drags write to; the views are not redrawn
     * until showWatermark.
     */
    public void setCurrentMid(String currentMid) {
        this.currentMid = currentMid;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Must be set before the first show of a model that is not yet edited, since layoutByAlign
     * reads both values.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setLocationClick(LocationClickListener locationClick) {
        this.locationClick = locationClick;
    }

    /**
     * The stored text is also used by later showWatermark calls; showLocation on the model becomes
     * true, and the full row appears on the next showWatermark, which reads that flag.
     */
    public void setLocation(String locationStr) {
        this.locationText = locationStr;
        locationTextView.setText(locationText);
        locationLayout.setSelected(false);
        setModelVisible(true);
    }

    /**
     * Makes the row visible with its text and icon invisible, so it keeps its space, and keeps it
     * selected for hideDelay.
     */
    public void showLocation() {
        locationLayout.setVisibility(View.VISIBLE);
        scheduleLocationHide();
        locationTextView.setVisibility(View.INVISIBLE);
        locationImage.setVisibility(View.INVISIBLE);
    }

    private void showLocationViews() {
        locationLayout.setVisibility(View.VISIBLE);
        locationTextView.setVisibility(View.VISIBLE);
        locationImage.setVisibility(View.VISIBLE);
    }

    public void setEditTextEnabled(boolean enable) {
        watermarkText.setEnabled(enable);
    }

    /**
     * Passing true disables and unselects the text and location row. Passing false turns them back
     * on only if the hint has been seen; otherwise dismissing the hint turns them on.
     */
    public void setWatermarkEnabled(boolean isDisableWatermarkFunction) {
        if (isDisableWatermarkFunction) {
            watermarkText.setEnabled(false);
            locationLayout.setEnabled(false);
            watermarkText.setSelected(false);
            locationLayout.setSelected(false);
            watermarkText.setClickable(false);
            watermarkText.setLongClickable(false);
            locationLayout.setClickable(false);
        } else {
            if (preferences.getBoolean("watermark_hint", false)) {
                watermarkText.setEnabled(true);
                locationLayout.setEnabled(true);
                scheduleHints();
                watermarkText.setClickable(true);
                watermarkText.setLongClickable(true);
                locationLayout.setClickable(true);
            }
        }
    }

    private void scheduleHints() {
        scheduleTextHide();
        scheduleLocationHide();
    }

    /**
     * Removing the pending task first makes repeated calls restart the delay instead of stacking
     * several hide tasks.
     */
    private void scheduleTextHide() {
        watermarkText.setSelected(true);
        handler.removeCallbacks(hideTextTask);
        handler.postDelayed(hideTextTask, hideDelay);
    }

    private void scheduleLocationHide() {
        locationLayout.setSelected(true);
        handler.removeCallbacks(hideLocationTask);
        handler.postDelayed(hideLocationTask, hideDelay);
    }

    /**
     * Posted to a Handler created in the constructor, so it runs on the looper of the thread that
     * built this view.
     */
    private Runnable hideTextTask = new Runnable() {
        @Override
        public void run() {
            watermarkText.setSelected(false);
        }
    };

    private Runnable hideLocationTask = new Runnable() {
        @Override
        public void run() {
            locationLayout.setSelected(false);
        }
    };
}
