/*
 * Shows the action list as a popup placed beside an anchor view, either at the anchor's left edge
 * or flush with the screen's right edge, and either above or below the anchor. Rows are added
 * through addItem(action, showSplitLine), which replaces the base row setup. bindItemView fills in
 * the title, icon and divider and records the widest row in maxItemWidth. show later sizes the
 * item container to that width before it measures and positions the popup. Row clicks take effect
 * after a 150 ms delay.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

/**
 * Popup showing a vertical list of {@link ActionItem}s for user interaction.
 */
public class ActionPopupWindow extends ActionPopupBase {

    /**
     * Horizontal shift added to the computed x. Integer.MIN_VALUE passed to the constructor
     * selects the default: 15 when onLeft, otherwise -15.
     */
    private int xOffset;
    private int yOffset;

    /**
     * Read by bindItemView for the row being added; addItem sets it just before binding.
     */
    private boolean showSplit = true;

    /**
     * Widest measured row so far. It stays -1 until a row is bound, and -1 as a layout width
     * equals MATCH_PARENT.
     */
    private int maxItemWidth = -1;

    /**
     * -1 keeps the row layout's own background; a textSize above 0 is applied in sp.
     */
    private int itemBackgroundRes = -1;
    private float textSize = 16f;

    public ActionPopupWindow(Context context, boolean onTop, boolean   onLeft, int xOffset, int yOffset, int animStyle) {
        super(context, R.layout.ag, onTop, onLeft);
        setAnimStyle(animStyle);

        if (Integer.MIN_VALUE == xOffset) {
            this.xOffset = onLeft?15:-15;
        } else {
            this.xOffset = xOffset;
        }
        if (Integer.MIN_VALUE == yOffset) {
            this.yOffset = 0;
        } else {
            this.yOffset = yOffset;
        }
    }

    public ActionPopupWindow(Context context, boolean onTop,  boolean   onLeft) {
        // Uses the MIN_VALUE sentinel for both offsets and animation style 2.
        this(context,onTop, onLeft,Integer.MIN_VALUE,Integer.MIN_VALUE, 2);
    }


    @Override
    public int getItemLayoutId() {
        return R.layout.ah;
    }

    public void show(View anchor) {
        preShow();

        int xPos, yPos;

        int[] location = new int[2];

        // Cleared on every show so that onDismiss reports a later close that no action caused.
        actionTriggered = false;
        anchor.getLocationOnScreen(location);

        // Casts to RelativeLayout params; the container width becomes the widest row, so all rows
        // line up.
        ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams)layoutParams).width = maxItemWidth;
        ((RelativeLayout.LayoutParams)layoutParams).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        itemContainer.setLayoutParams(layoutParams);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootWidth     = rootView.getMeasuredWidth();
        int rootHeight     = rootView.getMeasuredHeight();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // Example: with a screen 1080 wide, a popup 300 wide and xOffset -15, a popup that is not
        // onLeft gets xPos 1080 - 300 - 15 = 765. With onTop, an anchor top of 500, a popup height
        // of 200 and yOffset 0, yPos is 300.
        if (onLeft) {
            xPos = anchorRect.left + xOffset;
        } else {
            xPos = screenWidth - rootWidth + xOffset;
        }

        if (onTop) {
            yPos = anchorRect.top - rootHeight + yOffset;
        } else {
            yPos = anchorRect.bottom + yOffset;
        }

        // Called before showAtLocation, so the chosen animation style is in place when the window
        // appears.
        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        // animate is set true by the base constructor, so the overshooting container animation
        // plays on each show.
        if (animate) {
            itemContainer.startAnimation(animation);
        }

    }



    public void addAction(int actionId, String title) {
        addItem(new ActionItem(actionId, title),true);
    }

    public void addActionNoSplit(int actionId, String title) {
        addItem(new ActionItem(actionId, title), false);
    }


    /**
     * Routes the base entry point to the version that shows the divider.
     */
    @Override
    public void addItem(ActionItem action) {
        addItem(action, true);
    }
    /**
     * Add action item
     *
     * @param action
     * @param showSplitLine set false to hide split bar
     */
    public void addItem(ActionItem action, boolean showSplitLine) {
        // Must be set before bindItemView, which reads it to show or hide this row's divider.
        showSplit = showSplitLine;

        items.add(action);

        View container = inflater.inflate(getItemLayoutId(), null);

        bindItemView(container, action, itemCount);

        final int pos = itemCount;
        final int actionId = action.getId();
        // The click target is the inner row layout, not the outer container that the base class
        // uses.
        container.findViewById(R.id.gg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // After 150 ms, the popup is dismissed first if the item's isEnabled is false, and
                // the listener is called afterwards, which is the reverse of the base class order.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!getItem(pos).isEnabled()) {
                            actionTriggered = true;
                            dismiss();
                        }
                        if (actionListener != null) {
                            actionListener.onActionClick(ActionPopupWindow.this, pos, actionId);
                        }
                    }
                },150);

            }
        });

        container.findViewById(R.id.gg).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Returning true consumes long presses, so they do nothing and are not followed by
                // a click.
                return true;
            }
        });

        container.setFocusable(true);
        container.setClickable(true);
        // Tag of the form ActionBarItem#<id>, for example ActionBarItem#7, so a row can be found
        // with findViewWithTag.
        container.setTag("ActionBarItem#" + action.getId());

        itemContainer.addView(container, itemCount);

        itemCount++;
    }

    @Override
    protected void bindItemView(View container, ActionItem action, int position) {
        LinearLayout actionTvLayout = (LinearLayout) container.findViewById(R.id.gg);
        if (itemBackgroundRes != -1) {
            actionTvLayout.setBackgroundResource(itemBackgroundRes);
        }

        TextView actionTV = (TextView) container.findViewById(R.id.gi);
        actionTV.setText(action.getTitle());
        if (textSize > 0) {
            actionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        ImageView actionImage = (ImageView) container.findViewById(R.id.gh);
        if (action.getIcon() != null) {
            actionImage.setImageDrawable(action.getIcon());
            actionImage.setVisibility(View.VISIBLE);
        } else {
            actionImage.setVisibility(View.GONE);
        }

        // Each row is measured on its own here; the running maximum becomes the container width in
        // show.
        actionTvLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = actionTvLayout.getMeasuredWidth();
        if (width > maxItemWidth) {
            maxItemWidth = width;
        }

        View split = container.findViewById(R.id.gj);
        if (showSplit) {
            split.setVisibility(View.VISIBLE);
        } else {
            split.setVisibility(View.GONE);
        }

    }

}
