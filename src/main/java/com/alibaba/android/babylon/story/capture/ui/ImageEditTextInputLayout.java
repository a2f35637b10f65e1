/*
 * Wraps the caption EditText that sits over the image, with optional vertical dragging of one
 * child through ViewDragHelper when the layout attribute names a drag view. While input is
 * disabled, it intercepts every touch and consumes none, so no child receives them. toggleInput
 * and exitIfEditing open and close the keyboard and track the editing flag. A single tap while
 * editing reports code 4 to the exit listener. composeTextOnto captures this layout as a bitmap
 * and overlays it onto the edited image through ImageLayoutState.
 */
package com.alibaba.android.babylon.story.capture.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.android.babylon.R;

import unnamed.ImageLayoutState;
import unnamed.ResourceIds4;
import unnamed.DisplayUtils;
import unnamed.UiUtils;

public class ImageEditTextInputLayout extends FrameLayout {

    private EditText editText;

    private boolean editing;

    /**
     * Id of the draggable child from the styleable's first attribute; 0 turns dragging off
     * everywhere in this class.
     */
    private int dragViewId;

    private BaseEditFragment.ResultListener exitListener;

    private ViewDragHelper dragHelper;

    private GestureDetector gestureDetector;

    private int dragTopMargin = 0;

    private int dragBottomMargin = 0;

    private boolean inputDisabled = false;

    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the child whose id matches dragViewId can be captured.
            return dragViewId != 0 && child.getId() == dragViewId;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The top is clamped between padding plus top margin and height minus child height
            // minus bottom margin; with a height of 1000, a child of 100 and zero padding and
            // margins, -50 becomes 0 and 950 becomes 900.
            final int minTop = getPaddingTop() + dragTopMargin;
            final int maxTop = getHeight() - child.getHeight() - dragBottomMargin;
            return Math.min(Math.max(top, minTop), maxTop);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Code 4 asks the listener to end text mode.
            if (editing && exitListener != null) {
                exitListener.onResult(4);
            }
            return super.onSingleTapUp(e);
        }
    };

    public ImageEditTextInputLayout(Context context) {
        this(context, null);
    }

    public ImageEditTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageEditTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDragHelper(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindEditText();
    }

    public void setInputDisabled(boolean inputDisabled) {
        this.inputDisabled = inputDisabled;
        // Called by the fragment right after inflation, so editText must already be bound by
        // onFinishInflate.
        editText.setEnabled(!inputDisabled);
        // Disabled empty text is hidden; disabled text with content stays visible so it remains on
        // the image.
        if (inputDisabled && editText.getText().length() == 0) {
            editText.setVisibility(View.GONE);
        } else {
            editText.setVisibility(View.VISIBLE);
        }
    }

    public void setExitModeListener(BaseEditFragment.ResultListener exitListener) {
        this.exitListener = exitListener;
    }

    private void bindEditText() {
        editText = (EditText) findViewById(R.id.a1h);
    }

    private void initDragHelper(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.VerticalDragFrameLayout);
            dragViewId = a.getResourceId(0, 0);
            a.recycle();
        }

        // Sensitivity 1.0 keeps ViewDragHelper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void exitIfEditing() {
        if(editing) {
            closeInput();
        }
    }

    public void toggleInput() {
        if(editing) {
            closeInput();
        } else {
            openInput();
        }
    }

    @SuppressWarnings("deprecation")
    private void openInput() {
        editText.requestFocus();
        editText.setCursorVisible(true);
        editText.setLongClickable(true);
        editText.setVisibility(View.VISIBLE);
        DisplayUtils.showSoftInput(editText.getContext(), editText);
        editing = true;
    }

    @SuppressWarnings("deprecation")
    private void closeInput() {
        final int textVisibility;
        // An empty caption is hidden on close, so it leaves nothing behind on the image.
        if(editText.getText().length() == 0) {
            textVisibility = View.GONE;
        } else {
            textVisibility = View.VISIBLE;
        }
        editText.setVisibility(textVisibility);
        DisplayUtils.hideSoftInput(editText.getContext(), editText);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.clearFocus();
        editing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean superResult;
        if(inputDisabled) {
            // Keep touches away from the children while input is disabled
            superResult = true;
        } else if(dragViewId == 0) {
            superResult = super.onInterceptTouchEvent(event);
        } else {
            int actionMasked = MotionEventCompat.getActionMasked(event);
            // Releasing or cancelling ends any drag, and the gesture is not intercepted.
            if (actionMasked == MotionEvent.ACTION_CANCEL
                    || actionMasked == MotionEvent.ACTION_UP) {
                dragHelper.cancel();
                superResult = false;
            } else {
                superResult = dragHelper.shouldInterceptTouchEvent(event);
            }
        }
        return superResult;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean actionResult;
        if(inputDisabled) {
            actionResult = false;
        } else {
            gestureDetector.onTouchEvent(event);

            boolean viewUnderDragView = false;
            if(dragViewId != 0) {
                dragHelper.processTouchEvent(event);
                int actionMasked = MotionEventCompat.getActionMasked(event);
                if(actionMasked == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    viewUnderDragView = dragHelper.isCapturedViewUnder(x, y);
                }
            }

            // A down on the drag view, a handled super event, or active editing consumes the
            // event, so later events of the gesture still reach the gesture detector.
            actionResult = viewUnderDragView || super.onTouchEvent(event) || editing;
        }

        return actionResult;
    }

    public Bitmap composeTextOnto(Bitmap bitmap, boolean alwaysCompose) {
        Bitmap result;
        // When bitmap is null the result is null whatever alwaysCompose is.
        if(bitmap != null || alwaysCompose) {
            if(!(editText.getText().length() > 0)) {
                result = bitmap;
            } else {
                // Hiding the cursor keeps it out of the captured image.
                editText.setCursorVisible(false);
                Bitmap transparentBitmap = UiUtils.captureView(this);
                if(transparentBitmap == null) {
                    result = bitmap;
                } else if(bitmap == null) {
                    result = bitmap;
                } else {
                    Bitmap targetBitmap = ImageLayoutState.getInstance().overlayBitmap(bitmap, transparentBitmap);
                    if(targetBitmap == null) {
                        result = bitmap;
                    } else {
                        // The input is recycled only when overlaying succeeds, so callers must
                        // keep the returned bitmap instead of their own reference.
                        bitmap.recycle();
                        result = targetBitmap;
                    }
                }
            }
        } else {
            result = null;
        }

        return result;
    }
}
