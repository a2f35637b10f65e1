/*
 * Shows a single tip view inside a popup, anchored above a view and pointing to the left or right
 * side of the screen. showTips swaps in the new tip, stopping an animating image tip first, and
 * records a height. The height is taken from the container, then the tip, then a fallback set by
 * the caller. showAtAnchor chooses the side from the anchor's horizontal position and places the
 * popup's bottom at the anchor's top. dismissTip stops the tagged view's animation and closes the
 * popup.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;

public class TipsPopup extends PopupBase {

    /**
     * Tag put on the current tip so the next showTips can find it and stop its animation.
     */
    private final String tipsTag = "tips";
    private LinearLayout tipsContainer;
    private LinearLayout.LayoutParams tipsLayoutParams;
    /**
     * Computed once from the screen width at construction, so a later change in width is not
     * reflected.
     */
    private int screenMidX = -1;
    private int measuredHeight = -1;
    /**
     * Stays -1 until a positive value is set through setFallbackHeight.
     */
    private int fallbackHeight = -1;
    private boolean hasSound = false;

    public TipsPopup(Context context) {
        super(context);
        // The content layout is set before initPopupWindow, so the popup is built with it and the
        // container lookup below can find its view.
        setContentLayout(R.layout.ch);
        initPopupWindow();
        tipsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsLayoutParams.gravity = Gravity.CENTER;
        int widthMarginSpace = DisplayUtils.dpToPx(context, 10.0F);
        tipsLayoutParams.setMargins(widthMarginSpace, widthMarginSpace, widthMarginSpace, widthMarginSpace);
        screenMidX = DisplayUtils.getScreenWidth(context) / 2;
        if (popupWindow != null) {
            tipsContainer = (LinearLayout) popupWindow.getContentView().findViewById(R.id.oo);
        }
    }

    /**
     * Height used when the tips view cannot be measured.
     *
     * @param tipsHeight ignored unless positive
     */
    public void setFallbackHeight(int tipsHeight) {
        if (tipsHeight > 0) {
            fallbackHeight = tipsHeight;
        }
    }

    public boolean hasSound() {
        return hasSound;
    }

    public void showTips(View tips, boolean isHasSound) {
        hasSound = isHasSound;

        // Only an EmoiImageView tip has its animation stopped before all children are removed.
        View view = tipsContainer.findViewWithTag(tipsTag);
        if (view != null && view instanceof EmoiImageView) {
            ((EmoiImageView) view).stopAnimation();
        }
        tipsContainer.removeAllViews();
        tips.setTag(tipsTag);
        tipsContainer.addView(tips, tipsLayoutParams);
        tipsContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // getHeight gives the last laid-out height, which is 0 before any layout pass; that case
        // falls back to the tip's height, then to fallbackHeight.
        int tvHeight = tipsContainer.getHeight();
        if (tvHeight > 0) {
            measuredHeight = tvHeight;
        } else {
            measuredHeight = tips.getHeight();
            if (measuredHeight <= 0) {
                measuredHeight = fallbackHeight;
            }
        }
    }

    public void showAtAnchor(View anchor, int offx, int offy) {
        if (popupWindow == null) {
            return;
        }
        boolean isLeft = false;
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        int x = xy[0];
        // Anchors at or left of the middle count as left, e.g. with a 1080-pixel width the middle
        // is 540, so an anchor at x 300 shows from the left.
        if (screenMidX >= x) {
            isLeft = true;
        }

        int gravity;
        if (isLeft) {
            gravity = Gravity.LEFT | Gravity.BOTTOM;
            tipsContainer.setBackgroundResource(R.drawable.emotion_big_tip1);
        } else {
            gravity = Gravity.RIGHT | Gravity.BOTTOM;
            // With RIGHT gravity, x becomes the distance from the screen's right edge, e.g. 1080 -
            // 800 - 100 = 180 for an anchor 100 wide at x 800.
            x = getContext().getResources().getDisplayMetrics().widthPixels - x - anchor.getMeasuredWidth();
            tipsContainer.setBackgroundResource(R.drawable.emotion_big_tip3);
        }
        // The distance from the screen bottom to the anchor's top; with BOTTOM gravity, the
        // popup's bottom edge sits at the anchor's top.
        int y = getContext().getResources().getDisplayMetrics().heightPixels - xy[1];
        popupWindow.showAtLocation(anchor, gravity, x, y);
    }

    public boolean isTipShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    /**
     * The tag picks which view to stop, so pass "tips" to reach the tip added by showTips. The
     * popup is dismissed whether or not a view matches.
     */
    public void dismissTip(String releaseTag) {
        if (popupWindow != null) {
            if (tipsContainer != null) {
                View view = tipsContainer.findViewWithTag(releaseTag);
                if (view instanceof EmoiImageView) {
                    ((EmoiImageView) view).stopAnimation();
                }
            }
            popupWindow.dismiss();
        }
    }
}
