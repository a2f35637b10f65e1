package com.alibaba.android.babylon.common.share.view;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The popup box of share actions shown over a post. Callers show it anchored to a view and
 * dismiss it once an action has been taken.
 */
public class ShareActionBox extends PopupWindow {

    public ShareActionBox(Context context) {
        super(context);
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
