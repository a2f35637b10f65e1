package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Popup with the sub-buttons of one menu-bar button, shown above that button. Each popup carries
 * the tag of the button it belongs to, so the bar can tell whether the popup showing is the one
 * for the button tapped. Every item but the last has a split line under it.
 */
public class PubMenuBarView extends ActionPopupWindow {

    private final String menuTag;
    private boolean focusable = true;

    /**
     * @param layoutId   popup layout; it holds the item container R.id.a_ inside a RelativeLayout
     * @param alignRight true to place the popup at the right edge of the screen, false at the
     *                   left edge of the button
     */
    public PubMenuBarView(Context context, String menuTag, int layoutId, boolean alignRight) {
        super(context, true, !alignRight);
        this.menuTag = menuTag;
        setContentLayout(layoutId);
        setAlignRight(alignRight);
    }

    public String getMenuTag() {
        return menuTag;
    }

    public void addLastAction(int actionId, String title) {
        addActionNoSplit(actionId, title);
    }

    public void setOnActionClickListener(ActionListener listener) {
        setActionListener(listener);
    }

    /**
     * A popup that is not focusable leaves key events and the keyboard to the screen below it.
     */
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    @Override
    public void show(View anchor) {
        popupWindow.setFocusable(focusable);
        super.show(anchor);
    }
}
