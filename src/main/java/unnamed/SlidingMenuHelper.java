package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.biz.event.slide.SlidingMenu;

/**
 * Puts an activity's whole window content above a SlidingMenu. The screen hands over its root
 * view with attachRoot and its menu with setMenuContent; onPostCreate then moves the root under
 * the menu inside the window. Back closes an open menu before it leaves the screen.
 */
public class SlidingMenuHelper {

    private static final String STATE_MENU_OPEN = "SlidingMenuHelper.open";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View rootView;
    private boolean attached;
    private boolean openOnAttach;

    public SlidingMenuHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
        if (savedInstanceState != null) {
            openOnAttach = savedInstanceState.getBoolean(STATE_MENU_OPEN, false);
        }
    }

    /**
     * The view that slides: normally the window's first child, which holds the whole screen.
     */
    public void attachRoot(View view, ViewGroup.LayoutParams params) {
        this.rootView = view;
        view.setLayoutParams(params);
    }

    public void setMenuContent(View view, ViewGroup.LayoutParams params) {
        slidingMenu.setMenu(view, params);
    }

    /**
     * Moves the root view from the window into the sliding menu and puts the menu in its place.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (attached || rootView == null) {
            return;
        }
        attached = true;
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        int index = 0;
        if (parent != null) {
            index = parent.indexOfChild(rootView);
            parent.removeView(rootView);
        }
        slidingMenu.setContent(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (parent != null) {
            parent.addView(slidingMenu, index, params != null ? params
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (openOnAttach) {
            slidingMenu.showMenu(false);
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Finds views of the menu as well as of the content, also before onPostCreate.
     */
    public View findViewById(int id) {
        if (slidingMenu == null) {
            return null;
        }
        View view = slidingMenu.findViewById(id);
        if (view == null && rootView != null && !attached) {
            view = rootView.findViewById(id);
        }
        return view;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_MENU_OPEN, slidingMenu != null && slidingMenu.isMenuShowing());
    }

    /**
     * Back with the menu open closes the menu and is consumed; anything else is left to the
     * activity.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }

    public void closeMenu() {
        if (slidingMenu != null) {
            slidingMenu.showContent();
        }
    }
}
