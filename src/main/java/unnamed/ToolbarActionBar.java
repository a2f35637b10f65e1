/*
 * Implements the support ActionBar on top of a ToolbarWrapper, forwarding title, display options,
 * elevation, context and overflow requests to it. The menu is created lazily: the first ensureMenu
 * call installs the sub-menu and panel callbacks on the wrapper, and menu rebuilds go through
 * populateMenu, which asks the window callback to create and prepare the panel. c() schedules that
 * rebuild on the next animation frame and drops any rebuild already pending, while menu visibility
 * changes are passed on to the registered listeners.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.util.ArrayList;

/**
 * {@link android.support.v7.app.ActionBar} implementation backed by a toolbar wrapper.
 */
public class ToolbarActionBar extends ActionBar {
    
    /**
     * Keeps the window callback in step with menu mode changes: while the overflow menu shows, the
     * panel is reported closed; otherwise it is re-prepared and reported open only if preparation
     * is accepted.
     */
    final class PanelCallback implements MenuBuilder.Callback {
        
        private PanelCallback() {
        }
        
        @Override
        public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
            // Returning false leaves item selection unhandled here.
            return false;
        }
        
        @Override
        public void onMenuModeChange(MenuBuilder menuBuilder) {
            if (windowCallback != null) {
                if (wrapper.isOverflowMenuShowing()) {
                    windowCallback.onPanelClosed(108, menuBuilder);
                } else if (windowCallback.onPreparePanel(0, null, menuBuilder)) {
                    windowCallback.onMenuOpened(108,
                                                menuBuilder);
                }
            }
        }
    }
    
    /**
     * Reports sub-menu opening and menu closing to the window callback.
     */
    final class SubMenuCallback implements MenuPresenter.MenuPresenterCallback {
        
        private boolean closing;
        
        private SubMenuCallback() {
        }
        
        @Override
        public boolean onOpenSubMenu(MenuBuilder subMenu) {
            if (windowCallback != null) {
                windowCallback.onMenuOpened(108, subMenu);
                return true;
            }
            return false;
        }
        
        @Override
        public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
            // The closing flag makes any nested onCloseMenu call made while dismissing return at
            // once, so one close is reported once.
            if (closing) {
                return;
            }
            closing = true;
            wrapper.dismissPopupMenus();
            if (windowCallback != null) {
                windowCallback.onPanelClosed(108, menu);
            }
            closing = false;
        }
    }
    
    /**
     * Runs populateMenu on the bar stored in actionBar, which must be set before run.
     */
    static class PopulateMenuTask implements Runnable {
        ToolbarActionBar actionBar;
        
        @Override
        public void run() {
            actionBar.populateMenu();
        }
    }
    private ArrayList<ActionBar.OnMenuVisibilityListener> visibilityListeners =
        new ArrayList<ActionBar.OnMenuVisibilityListener>();
    private ToolbarWrapper wrapper;
    
    /**
     * Set once the menu callbacks are installed, so ensureMenu installs them only the first time.
     */
    private boolean menuCreated;
    
    private Window.Callback windowCallback;
    
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            populateMenu();
        }
    };
    
    /**
     * Last visibility passed to e(); listeners are notified only when it changes.
     */
    private boolean visible;
    
    public ToolbarActionBar(ToolbarWrapper wrapper, Window.Callback windowCallback) {
        this.wrapper = wrapper;
        this.windowCallback = windowCallback;
    }
    
    @Override
    public int a() {
        return wrapper.getDisplayOptions();
    }
    
    @Override
    public void a(boolean force) { }
    
    @Override
    public void setElevation(float elevation) {
        ViewCompat.setElevation(wrapper.getView(), elevation);
    }
    
    @Override
    public Context b() {
        return wrapper.getContext();
    }
    
    @Override
    public boolean c() {
        // Removing any pending run first means repeated calls within one frame rebuild the menu
        // once.
        wrapper.getView().removeCallbacks(invalidateTask);
        ViewCompat.postOnAnimation(wrapper.getView(), invalidateTask);
        return true;
    }
    
    @Override
    public void a(CharSequence windowTitle) {
        wrapper.setTitle(windowTitle);
    }
    
    
    @Override
    public void c(boolean addToEnd) {
        // nop
    }
    
    @Override
    public void d(boolean colapse) {
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean d() {
        // Returns true only when the wrapper can show its overflow menu and has been asked to.
        if (wrapper.canShowOverflowMenu()) {
            wrapper.showOverflowMenu();
            return true;
        }
        return false;
    }
    
    /**
     * Clears the menu and asks the window callback to create and then prepare it again;
     * the menu is left empty if either step declines.
     */
    void populateMenu() {
        Menu menu = ensureMenu();
        // mb.g() and mb.h() bracket the rebuild only when the menu is a MenuBuilder; the finally
        // block makes h() run even if a callback throws.
        final MenuBuilder mb = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
        if (mb != null) {
            mb.g();
        }
        try {
            menu.clear();
            // Short-circuit: onPreparePanel is called only when onCreatePanelMenu returned true.
            if (!windowCallback.onCreatePanelMenu(0, menu) ||
                !windowCallback.onPreparePanel(0, null, menu)) {
                menu.clear();
            }
        } finally {
            if (mb != null) {
                mb.h();
            }
        }
    }
    
    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        final Menu menu = ensureMenu();
        if (menu != null) {
            // A null event falls back to the virtual keyboard's character map; qwerty mode is on
            // unless that keyboard is numeric.
            final KeyCharacterMap kmap = KeyCharacterMap.load(event != null
                                                                  ? event.getDeviceId()
                                                                  : KeyCharacterMap.VIRTUAL_KEYBOARD);
            menu.setQwertyMode(kmap.getKeyboardType() != KeyCharacterMap.NUMERIC);
            return menu.performShortcut(keyCode, event, 0);
        }
        // Returns false when there is no menu to match against.
        return false;
    }
    
    @Override
    public void e(boolean isVisible) {
        if (isVisible != visible) {
            visible = isVisible;
            final int count = visibilityListeners.size();
            for (int i = 0; i < count; i++) {
                visibilityListeners.get(i).onMenuVisibilityChanged(isVisible);
            }
        }
    }
    
    private Menu ensureMenu() {
        if (!menuCreated) {
            wrapper.setMenuCallbacks(new SubMenuCallback(), new PanelCallback());
            menuCreated = true;
        }
        return wrapper.getMenu();
    }
}
