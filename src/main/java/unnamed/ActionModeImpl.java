/*
 * Implements a support-library ActionMode on top of an ActionBarContextView. Title, subtitle,
 * custom view and the title-optional flag are passed straight to the bar view. Menu preparation,
 * item clicks and teardown go to the supplied ActionMode.Callback. The MenuBuilder made in the
 * constructor reports selections and mode changes back to this object, which hands them to that
 * callback. finish runs the destroy callback at most once per instance.
 */
package unnamed;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionBarContextView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * actionmenu实现
 */
public class ActionModeImpl extends ActionMode implements MenuBuilder.Callback {
    /**
     * Used only to turn string resource ids into text for the int overloads of setTitle and
     * setSubtitle.
     */
    private Context context;
    private ActionBarContextView actionBarView;
    private ActionMode.Callback callback;
    private MenuBuilder menu;
    private boolean focusable;
    /**
     * Held weakly so the mode does not keep the custom view alive. getCustomView returns null
     * after setCustomView(null) or once the view has been collected.
     */
    private WeakReference<View> customViewRef;
    /**
     * Latch that makes finish run its body once. It is never reset, so a finished instance cannot
     * be reused.
     */
    private boolean finished;

    public ActionModeImpl(Context context, ActionBarContextView actionBarContextView, ActionMode.Callback actionModeCallback, boolean isFocusable) {
        this.context = context;
        this.actionBarView = actionBarContextView;
        this.callback = actionModeCallback;
        // The menu is built from the bar view's context rather than the constructor's context.
        // setDefaultShowAsAction returns the builder, which allows the chained call.
        MenuBuilder defaultShowAsAction = new MenuBuilder(actionBarContextView.getContext()).setDefaultShowAsAction(1);
        this.menu = defaultShowAsAction;
        // With this object registered, item selections reach onMenuItemSelected and mode changes
        // reach onMenuModeChange below.
        defaultShowAsAction.setCallback(this);
        this.focusable = isFocusable;
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        this.actionBarView.setTitle(charSequence);
    }

    @Override
    public void setSubtitle(CharSequence charSequence) {
        this.actionBarView.setSubtitle(charSequence);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the text first and then uses the CharSequence overload, so both overloads
        // update the bar the same way.
        setTitle(this.context.getString(resId));
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(this.context.getString(resId));
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        super.setTitleOptionalHint(titleOptional);
        // super keeps the hint in the base ActionMode. The bar view gets the same flag because
        // isTitleOptional reads it from the bar, not from super.
        this.actionBarView.setTitleOptional(titleOptional);
    }

    @Override
    public boolean isTitleOptional() {
        return this.actionBarView.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        this.actionBarView.setCustomView(view);
        this.customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void invalidate() {
        // Re-runs onPrepareActionMode on the same menu instance. The callback's boolean result is
        // ignored.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public void finish() {
        // The flag is set before the callback runs, so a finish call made from inside
        // onDestroyActionMode does nothing.
        if (!this.finished) {
            this.finished = true;
            this.actionBarView.sendAccessibilityEvent(32);
            this.callback.onDestroyActionMode(this);
        }
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public CharSequence getTitle() {
        return this.actionBarView.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return this.actionBarView.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return this.customViewRef != null ? this.customViewRef.get() : null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Creates a new inflater on each call, bound to the same bar-view context the menu was
        // built with.
        return new MenuInflater(this.actionBarView.getContext());
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        // The callback's result goes back to MenuBuilder as its handled or not handled answer.
        return this.callback.onActionItemClicked(this, menuItem);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        // invalidate() runs before the bar's own call.
        invalidate();
        this.actionBarView.showOverflowMenu();
    }
}
