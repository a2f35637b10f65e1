/*
 * Base for a popup that lists ActionItem rows. The constructor inflates the content layout and
 * prepares an entry animation. addItem inflates one row per item from the subclass's
 * getItemLayoutId, binds it through the bindItemView hook and wires its click to an
 * ActionListener. The actionTriggered flag is shared between the row click handlers and onDismiss,
 * so the DismissListener hears only dismissals that did not come from an action. The popupWindow,
 * rootView and dismiss members used here are inherited from PopupBase.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.PopupWindow;

import com.alibaba.android.babylon.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionPopupBase extends PopupBase implements PopupWindow.OnDismissListener {

    /**
     * On dismiss listener for client
     */
    public interface DismissListener {
        void onDismiss2();
    }

    public interface ActionListener {
        void onActionClick(ActionPopupBase source, int position, int actionId);
    }

    /**
     * Layout resource inflated once for each added item; subclasses choose it.
     */
    public abstract int getItemLayoutId();

    protected ActionListener actionListener;

    protected DismissListener dismissListener;

    /**
     * Runs parallel to the rows in itemContainer: index i holds the item whose row was added at
     * position i, which is the position passed to ActionListener.
     */
    protected List<ActionItem> items = new ArrayList<ActionItem>();

    /**
     * Set by a row click that closes the popup, so onDismiss can tell action-driven closes from
     * other ones.
     */
    protected boolean actionTriggered;

    protected Context context;
    /**
     * Number of rows added so far; it is also the next row's position and its insertion index in
     * itemContainer.
     */
    protected int itemCount;
    protected ViewGroup itemContainer;

    protected LayoutInflater inflater;

    protected boolean animate;
    /**
     * Selects the window animation in applyAnimationStyle; the default 4 matches no case there, so
     * the window's animation style is left unchanged.
     */
    protected int animStyle;

    protected boolean onTop;
    protected boolean onLeft;
    protected boolean alignRight;

    protected Animation animation;

    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    /**
     * Constructor.
     *
     * @param context Context
     */
    public ActionPopupBase(Context context, int layoutId, boolean onTop, boolean   onLeft) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        animation = AnimationUtils
                .loadAnimation(context, R.anim.p);
        // Curve 1.2 - (1.55t - 1.1)^2: at t=0 it gives 1.2 - 1.21 = -0.01, it peaks at 1.2 near t
        // = 0.71, and at t=1 it ends at 1.2 - 0.2025 = 0.9975, so the container overshoots before
        // settling.
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                float x = (1.55f * t) - 1.1f;
                return 1.2f - (x * x);
            }
        });
        // Runs after the inflater is assigned, because setContentLayout inflates through it.
        setContentLayout(layoutId);
        animStyle = 4;
        animate = true;
        itemCount = 0;

        this.onTop = onTop;
        this.onLeft = onLeft;
    }

    /**
     * set listener on window dismissed
     */
    @Override
    public void onDismiss() {
        // Skipped when a row click set actionTriggered; ActionPopupWindow.show clears that flag
        // each time the popup opens.
        if (!actionTriggered && dismissListener != null) {
            dismissListener.onDismiss2();
        }
    }

    /**
     * Get action item at an index
     *
     * @param index Index of item (position from callback)
     * @return Action Item at the position
     */
    public ActionItem getItem(int index) {
        // An index above the list size falls back to the first item.
        if(index>items.size())
            index=0;
        return items.get(index);
    }

    /**
     * Set content view.
     *
     * @param layoutId Layout id for content view
     */
    public void setContentLayout(int layoutId) {
        // Inflated without a parent, so WRAP_CONTENT layout params are set explicitly below;
        // itemContainer is the child that receives the item rows.
        rootView = (ViewGroup) inflater.inflate(layoutId, null);
        itemContainer = (ViewGroup) rootView.findViewById(R.id.a_);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootView);
    }

    /**
     * Set animation style
     *
     * @param animStyle animation style
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * Bind item view
     * @param container the root view of item view
     * @param action the data for this item view
     * @param position the position of this item in list
     */
    protected void bindItemView(View container, ActionItem action, int position) {

    }

    /**
     * Add action item
     *
     * @param action {@link ActionItem}
     */
    public void addItem(ActionItem action) {

        items.add(action);

        View container = inflater.inflate(getItemLayoutId(), null);

        // Bound while itemCount still equals this row's position, before the click listener and
        // addView.
        bindItemView(container, action, itemCount);

        // Copied into finals because the click listener runs later, after itemCount has moved on.
        final int pos = itemCount;
        final int actionId = action.getId();
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener is told first; then, for an item whose isEnabled is false, the
                // popup is closed.
                if (actionListener != null) {
                    actionListener.onActionClick(ActionPopupBase.this, pos, actionId);
                }
                if (!getItem(pos).isEnabled()) {
                    actionTriggered = true;
                    // Dismissal is posted to the view's queue, so it runs after the current click
                    // handling returns.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }

            }
        });

        container.setFocusable(true);
        container.setClickable(true);

        // Inserting at itemCount appends rows in the order they are added, which keeps each row's
        // index equal to its item's index.
        itemContainer.addView(container, itemCount);

        itemCount++;
    }


    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    protected void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // Styles 1 to 3 pick one of two resources depending on whether the popup sits above the
        // anchor. Style 5 uses one resource in both cases. Any other value leaves the style alone.
        switch (animStyle) {
            case 1:
                popupWindow.setAnimationStyle((onTop) ? R.style.cm : R.style.ch);
                break;

            case 2:
                popupWindow.setAnimationStyle((onTop) ? R.style.cn : R.style.ci);
                break;

            case 3:
                popupWindow.setAnimationStyle((onTop) ? R.style.cl : R.style.cg);
                break;

            case 5:
                popupWindow.setAnimationStyle(R.style.cj);
                break;

            default:
                break;
        }
    }

    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

}
