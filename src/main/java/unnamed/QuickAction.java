package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;

/**
 * 贴在锚点上方或下方的一排图标（如表情评分），也可只作提示气泡（没有条目）。
 * 点击条目经 {@link ActionPopupBase.ActionListener} 回调，条目 id 即表情类型。
 */
public class QuickAction extends ActionPopupBase {

    public QuickAction(Context context, int layoutId, boolean onTop, boolean onLeft) {
        super(context, layoutId, onTop, onLeft);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.quick_action_item;
    }

    @Override
    protected void bindItemView(View container, ActionItem action, int position) {
        ImageView icon = (ImageView) container.findViewById(R.id.quick_action_icon);
        icon.setImageDrawable(action.getIcon());
    }

    public void show(View anchor) {
        show(anchor, 0, 0);
    }

    /**
     * 显示在锚点旁：onTop 时在上方，否则在下方；onLeft 时与锚点左边对齐，否则与右边对齐。
     * xOffset、yOffset 以 dp 计。
     */
    public void show(View anchor, int xOffset, int yOffset) {
        preShow();
        actionTriggered = false;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootWidth = rootView.getMeasuredWidth();
        int rootHeight = rootView.getMeasuredHeight();
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        float density = getContext().getResources().getDisplayMetrics().density;

        int xPos = onLeft ? anchorRect.left : anchorRect.right - rootWidth;
        int yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;
        xPos += Math.round(xOffset * density);
        yPos += Math.round(yOffset * density);
        if (xPos < 0) {
            xPos = 0;
        }

        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        if (animate && itemContainer != null) {
            itemContainer.startAnimation(animation);
        }
    }
}
