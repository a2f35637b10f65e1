/*
 * Activity base that sets up the action bar and a tinted or dark status bar, and manages one
 * optional right-hand menu item. onCreate turns on the title and up navigation, then reads a
 * styleable status-bar attribute set to choose between a dark status bar, a translucent tinted
 * one, or neither. onContentChanged later reapplies the tint and makes the content root fit system
 * windows. The right item's text, icon, tip and enabled state are kept in fields and applied when
 * onCreateOptionsMenu builds the menu; the setters also update the item once it exists. Home
 * presses go to onHomeClicked and right-item presses go to onRightMenuClick.
 */
package com.alibaba.android.babylon.common.base.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResultDispatcher;
import unnamed.Logger2;
import unnamed.ResourceIds4;
import unnamed.StatusBarHelper;
import unnamed.StatusBarUtils;

public class BaseActionbarActivity extends BaseFragmentActivity {
    protected FragmentManager fragmentManager;
    private ActionBar actionBar;

    private StatusBarHelper statusBarHelper;
    private boolean dimStatusBar = false;

    /**
     * Items registered through addMenuItem. onCreateOptionsMenu only sets them to always show as
     * actions; it does not add them to the menu.
     */
    private final List<MenuItem> extraMenuItems;
    private boolean homeAsUpEnabled;
    private String rightText;
    private int rightIcon;
    private MenuItem rightMenuItem;
    /**
     * Group id that marks the right item; onOptionsItemSelected uses it to recognize clicks on it.
     */
    private int rightMenuGroupId;
    /**
     * When non-empty, it replaces rightText as the item's title when the menu is created.
     */
    private String rightTip;
    private boolean rightEnabled;

    public BaseActionbarActivity() {
        extraMenuItems = new ArrayList<>();
        homeAsUpEnabled = true;
        rightText = "";
        rightIcon = 0;
        rightMenuGroupId = 1001;
        rightEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        // getActionBar can return null, for example with a theme that has no action bar, so every
        // action bar call in this class is guarded.
        actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //4.4 之前及以下直接关闭
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Index 1 is a boolean passed to setDarkStatusBar, index 0 turns on the translucent
            // status bar with tinting, and index 2 is the tint color.
            TypedArray attributes = this.obtainStyledAttributes(ResourceIds4.EmotionPanelStyleable.LWStatusBar);
            boolean dimStatusBarSupported = false;
            // The dark-status-bar choice applies only when the theme sets index 1.
            if (attributes.hasValue(1)) {
                boolean dimStatusBar = attributes.getBoolean(1, true);
                boolean supported = StatusBarUtils.setDarkStatusBar(this, dimStatusBar);
                // True only when the attribute asks for a dim status bar and setDarkStatusBar
                // returned false. In that case translucency is cleared instead of tinted.
                dimStatusBarSupported = dimStatusBar && !supported;
            }

            if (dimStatusBarSupported) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                if (attributes.getBoolean(0, false)) {
                    // Adds the translucent flag only if the window lacks it, then enables tinting
                    // unless the window is fullscreen.
                    if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                    statusBarHelper = new StatusBarHelper(this);
                    statusBarHelper.setStatusBarTintEnabled((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ? false : true);
                }
                // The tint color is applied only when a tint helper was created above and the
                // theme supplies index 2.
                if (statusBarHelper != null && attributes.hasValue(2)) {
                    statusBarHelper.setStatusBarTintColor(attributes.getColor(2, 0));
                }

            }
            // recycle returns the TypedArray to the framework, so it must not be read after this
            // line.
            attributes.recycle();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        if (statusBarHelper != null) {
            // Re-evaluated after the content changes, because fullscreen may have been set in the
            // meantime; tinting is off whenever FLAG_FULLSCREEN is on.
            statusBarHelper.setStatusBarTintEnabled((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
            applyContentInsets();
        }

    }

    /**
     * Makes the first child of the content frame fit system windows, so its content is inset from
     * the translucent status bar. It does nothing if no content has been set.
     */
    private void applyContentInsets() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            if (child != null) {
                child.setFitsSystemWindows(true);
            }
        }
    }

    public void setShowTitle(boolean showTitle) {
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(showTitle);
        }
    }

    public void setActionBarCustomView(View customView) {
        if (null != actionBar) {
            actionBar.setCustomView(customView);
        }
    }

    public void setShowCustom(boolean showCustom) {
        if (null != actionBar) {
            actionBar.setDisplayShowCustomEnabled(showCustom);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (null != actionBar) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (null != actionBar) {
            actionBar.setTitle(titleId);
        }
    }

    //Set Text which shows on right menu
    public void setRightText(String rightText) {
        this.rightText = rightText;
        if (rightMenuItem != null) {
            rightMenuItem.setTitle(rightText);
        }
    }

    public String getRightText() {
        return rightText;
    }

    //Set Icon which shows on right menu
    public void setRightIcon(int rightIcon) {
        this.rightIcon = rightIcon;
        if (rightMenuItem != null) {
            rightMenuItem.setIcon(rightIcon);
        }
    }

    /**
     * Only stores the values; an existing menu item is not updated until onCreateOptionsMenu runs
     * again.
     */
    public void setRightTip(int rightIcon, String tipTitle) {
        this.rightIcon = rightIcon;
        this.rightTip = tipTitle;
    }

    /**
     * Clears the visible item but keeps rightText and rightIcon, so a rebuilt menu shows them
     * again.
     */
    public void clearRightItem() {
        if (rightMenuItem != null) {
            rightMenuItem.setIcon(null);
            rightMenuItem.setTitle("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The right item is added only when it has text or an icon. It gets item id 1002 and order
        // 1 under rightMenuGroupId, and is always shown as an action.
        if (!TextUtils.isEmpty(rightText) || rightIcon != 0) {
            rightMenuItem = menu.add(rightMenuGroupId, 1002, 1, rightText).setIcon(rightIcon);
            rightMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            rightMenuItem.setEnabled(rightEnabled);
            if (!TextUtils.isEmpty(rightTip)) {
                rightMenuItem.setTitle(rightTip);
            }
        }
        if (extraMenuItems != null && extraMenuItems.size() != 0) {
            for (MenuItem item : extraMenuItems) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            return super.onCreateOptionsMenu(menu);
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    public void setRightEnabled(boolean isEnabled) {
        rightEnabled = isEnabled;
        if (rightMenuItem != null) {
            rightMenuItem.setEnabled(isEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home press is consumed here and not passed to super, while a right-item click still
        // continues on to super.onOptionsItemSelected.
        if (homeAsUpEnabled) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onHomeClicked();
                    return true;
            }
        }
        if (item.getGroupId() == rightMenuGroupId) {
            onRightMenuClick();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onHomeClicked() {
        try {
            // An IllegalStateException from onBackPressed is logged rather than thrown out of the
            // click handler.
            onBackPressed();
        } catch (IllegalStateException ex) {
            Logger2.errorOrFile("L_UI-000", "on back presed", ex, true);
        }
    }

    public void onRightMenuClick() {

    }

    public void addMenuItem(MenuItem item) {
        extraMenuItems.add(item);
    }

    public void setTitleSilently(CharSequence title) {
        // Calls onTitleChanged directly, bypassing the setTitle overrides above, so
        // actionBar.setTitle is not called; -1 is passed as the color.
        super.onTitleChanged(title, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Forwards fragment results to ActivityResultDispatcher instead of the inherited handling.
        ActivityResultDispatcher.dispatchActivityResult(fragment, requestCode, resultCode, data);
    }
}
