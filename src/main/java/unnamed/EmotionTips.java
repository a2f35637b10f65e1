package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * The enlarged preview of a pressed emotion, shown above the pressed cell until the press ends.
 * It remembers whether the emotion plays a sound, so that the sound can be stopped when the
 * preview closes.
 */
public class EmotionTips extends PopupWindow {
    private final FrameLayout container;
    private boolean hasSound;
    private int fallbackHeight;

    public EmotionTips(Context context) {
        super(context);
        container = new FrameLayout(context);
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(false);
        setFocusable(false);
    }

    /**
     * Puts the preview view in and notes whether it plays a sound.
     */
    public void showTips(View tipView, boolean hasSound) {
        this.hasSound = hasSound;
        container.removeAllViews();
        if (tipView != null) {
            if (tipView.getParent() instanceof ViewGroup) {
                ((ViewGroup) tipView.getParent()).removeView(tipView);
            }
            container.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Shows the preview centered above the anchor, moved by x and y.
     */
    public void showAtAnchor(View anchor, int x, int y) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = container.getMeasuredWidth();
        int height = container.getMeasuredHeight() > 0 ? container.getMeasuredHeight() : fallbackHeight;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int left = location[0] + (anchor.getWidth() - width) / 2 + x;
        int top = location[1] - height + y;
        if (isShowing()) {
            update(left, top, -1, -1);
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
        }
    }

    public boolean isTipShowing() {
        return isShowing();
    }

    /**
     * Closes the preview; tag names the press that ends it.
     */
    public void dismissTip(String tag) {
        if (isShowing()) {
            dismiss();
        }
    }

    public boolean hasSound() {
        return hasSound;
    }

    /**
     * The height used before the preview view was measured.
     */
    public void setFallbackHeight(int height) {
        this.fallbackHeight = height;
    }
}
