/*
 * Sits between a Window and its existing callback. The constructor wraps the window's current
 * callback in WrappedWindowCallback and installs the wrapper, so key, shortcut and panel events
 * reach this delegate. Subclasses supply the sub-decor, key handling, window title, action modes
 * and panel open/close through abstract methods, and the wrapper calls back into them. The action
 * bar and menu inflater are read only after ensureSubDecor runs. onDestroy only sets the flag that
 * isDestroyed reports.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;

public abstract class BaseAppCompatDelegate extends CompatDelegate {

    protected final Context context;
    public final Window window;
    /**
     * The window's callback as it was before wrapping; getTitleText checks whether it is an
     * Activity.
     */
    protected final Window.Callback windowCallback;
    public final SessionCallback callback;
    final Window.Callback appCompatCallback;

    protected BaseAppCompatDelegate(Context context, Window window,
                                    SessionCallback callback) {
        this.context = context;
        this.window = window;
        this.callback = callback;

        final android.view.Window.Callback original = window.getCallback();
        // If the window's callback is already a WrappedWindowCallback, a delegate is installed; a
        // second install throws IllegalStateException instead of wrapping twice.
        if (original instanceof WrappedWindowCallback) {
            throw new IllegalStateException(
                    "AppCompat has already installed itself into the Window");
        }
        this.windowCallback = original;
        // The original callback must be read before the wrapper replaces it, or the wrapper would
        // wrap itself.
        this.appCompatCallback = this.wrapWindowCallback(this.windowCallback);
        window.setCallback(this.appCompatCallback);
    }

    /**
     * The constructor calls this method, so an override runs before any subclass field
     * initializers.
     */
    Window.Callback wrapWindowCallback(Window.Callback callback) {
        return new WrappedWindowCallback(callback);
    }

    public abstract void ensureSubDecor();


    protected boolean hasActionBarFlag;
    protected boolean windowHasTitle ;
    private boolean stopped ;
    public boolean overlayMode ;
    protected boolean destroyed ;
    protected boolean closed ;

    MenuInflater menuInflater;
    protected ActionBar actionBar;
    private CharSequence title;

    @Override
    public ActionBar getSupportActionBar() {
        // ensureSubDecor runs first; the result can still be null, which getMenuInflater allows
        // for.
        this.ensureSubDecor();
        return this.actionBar;
    }

    /**
     * Returns the field as it is, without calling ensureSubDecor.
     */
    protected final ActionBar getSupportActionBarInternal() {
        return this.actionBar;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // The inflater is built once and then cached, so later action bar changes do not affect
        // it. It uses the action bar's themed context when there is an action bar, else the
        // delegate's context.
        if (this.menuInflater == null) {
            this.ensureSubDecor();
            this.menuInflater = new ThemedMenuInflater(
                    this.actionBar != null ? this.actionBar.getThemedContext() : this.context);
        }

        return this.menuInflater;
    }


    /**
     * Unlike getMenuInflater, this also falls back to the delegate's context when the action bar
     * exists but its themed context is null.
     */
    protected final Context getActionBarThemedContext() {
        Context context = null;
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            context = ab.getThemedContext();
        }

        if (context == null) {
            context = this.context;
        }

        return context;
    }

    public abstract boolean handleKeyShortcut(int keyCode, KeyEvent ev);

    @Override
    public final void onDestroy() {
        this.stopped = true;
    }

    public abstract boolean handleKeyEvent(KeyEvent event);

    public boolean isActionBarDisplayed() {
        return false;
    }

    public final boolean isDestroyed() {
        return this.stopped;
    }

    /**
     * Reads the callback currently set on the window, not the stored original: after construction
     * that is the wrapper, unless other code has replaced it.
     */
    public final Window.Callback getWindowCallback() {
        return this.window.getCallback();
    }

    @Override
    public final void setTitle(CharSequence th) {
        this.title = th;
        this.setWindowTitle(th);
    }


    public abstract void setWindowTitle(CharSequence title);

    protected final CharSequence getTitleText() {
        // When the original callback is an Activity, its title wins; otherwise the last setTitle
        // value is used, or null if none was set.
        return windowCallback instanceof Activity ? ((Activity) this.windowCallback).getTitle() : title;
    }

            public abstract ActionModeBase startActionMode(ActionModeBase.ActionModeCallback callback);

    class WrappedWindowCallback extends WindowCallbackDelegate {

        WrappedWindowCallback(Window.Callback callback) {
            super(callback);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The delegate sees key events first; the superclass is called only when
            // handleKeyEvent returns false.
            return BaseAppCompatDelegate.this.handleKeyEvent(event)


                    || super.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent ev) {
            // Shortcuts go the other way: the superclass first, then handleKeyShortcut only if the
            // superclass returned false.
            return super.dispatchKeyShortcutEvent(ev)

                    || BaseAppCompatDelegate.this.handleKeyShortcut(ev.getKeyCode(), ev);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            // Feature 0 (Window.FEATURE_OPTIONS_PANEL) with a menu that is not a MenuBuilder gets
            // false; every other case goes to the superclass.
            return featureId == 0 && !(menu instanceof MenuBuilder) ? false : super.onCreatePanelMenu(featureId, menu);
        }

        /**
         * Left empty, so content-change notices stop here instead of reaching the superclass.
         */
        @Override
        public void onContentChanged() {
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            MenuBuilder menuBuilder = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
            boolean isPanel = false;
            // Same filter as onCreatePanelMenu: the options panel with a plain Menu is not
            // prepared.
            if (featureId == 0 && menuBuilder == null) {
                isPanel = false;
            } else {
                if (menuBuilder != null) {
                    // Override-visible-items is switched on just for the superclass call and
                    // switched back off after it returns.
                    menuBuilder.setOverrideVisibleItems(true);
                }

                isPanel = super.onPreparePanel(featureId, view, menu);

                if (menuBuilder != null) {
                    menuBuilder.setOverrideVisibleItems(false);
                }
            }

            return isPanel;
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            // The superclass result is ignored; the delegate is told through openPanel, and true
            // is returned in every case.
            super.onMenuOpened(featureId, menu);
            BaseAppCompatDelegate.this.openPanel(featureId, menu);
            return true;
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            // The superclass runs first, then the delegate's closePanel.
            super.onPanelClosed(featureId, menu);
            BaseAppCompatDelegate.this.closePanel(featureId, menu);
        }
    }


    public abstract boolean openPanel(int featureId, Menu menu);

    public abstract void closePanel(int featureId, Menu menu);
}
