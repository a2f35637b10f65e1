/*
 * A LinearLayout that inflates its content into itself when constructed and forwards text and text
 * color to the TextView found inside it.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

/**
 * 带有文字的进度 View
 */
public class ProgressTextBar extends LinearLayout {

    protected TextView textView;

    public ProgressTextBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProgressTextBar(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated views to this layout, so findViewById
        // below can find the text view; setText and setTextColor rely on that lookup having
        // succeeded.
        inflater.inflate(R.layout.lp, this);
        textView = (TextView) findViewById(R.id.acl);
    }

    public void setText(int resid) {
        textView.setText(resid);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
