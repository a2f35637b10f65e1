/*
 * Shows a two-item popup menu anchored under a target view and reports each click to a listener as
 * a MenuItem. The item clicked decides the value sent: the voice id maps to voice, the video id to
 * video, and any other id to invaild. The popup is dismissed before the listener is told.
 */
package com.alibaba.android.babylon.im.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.android.babylon.R;

import unnamed.DisplayUtils;

public class VoipMenuView implements View.OnClickListener {

    private PopupWindow popupWindow;
    private Context context;
    private MenuItemClickListener menuItemListener;

    public VoipMenuView(Context context) {
        this.context = context;

        // Both menu items route their clicks to this object's onClick.
        View view = LayoutInflater.from(context).inflate(R.layout.ov, null);
        view.findViewById(R.id.ak8).setOnClickListener(this);
        view.findViewById(R.id.ak9).setOnClickListener(this);

        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable is what lets outside touches dismiss the popup, so an
        // empty BitmapDrawable is used.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }


    public void showAt(View rootView, View targetView, int xOffset, int yOffset) {
        int[] location = new int[2];
        targetView.getLocationInWindow(location);

        int targetViewWidth = targetView.getWidth();
        int popupWidth = DisplayUtils.dipToPx(context, 120.0F);
        // Puts the popup's right edge at the target's center: target at x 500, width 100 and a
        // popup of 120 dp (360 px at density 3) gives 500 - 360 + 50 = 190. y sits just below the
        // target.
        int x = location[0] - popupWidth + targetViewWidth / 2 + xOffset;
        int y = location[1] + targetView.getHeight() + yOffset;

        popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, x, y);
    }

    public static enum MenuItem {
        voice, video, invaild
    }

    @Override
    public void onClick(View v) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Any id other than the two menu items keeps invaild.
        MenuItem item = MenuItem.invaild;
        int id = v.getId();

        if (id == R.id.ak9) {
            item = MenuItem.voice;
        } else if (id == R.id.ak8) {
            item = MenuItem.video;
        }

        if (menuItemListener != null) {
            menuItemListener.onMenuItemClick(v, item);
        }
    }

    /**
     * Afterwards popupWindow is null, so this menu should not be shown or clicked again.
     */
    public void dismissMenu() {
        if (this.popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void setMenuItemClickListener(MenuItemClickListener onMenuItemClickListener) {
        this.menuItemListener = onMenuItemClickListener;
    }

    public static interface MenuItemClickListener {

        void onMenuItemClick(View view, MenuItem menuItem);
    }
}
