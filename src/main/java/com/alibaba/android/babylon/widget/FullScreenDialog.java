/*
 * A dialog using the platform full-screen Theme with no title bar, showing a title text and a
 * close control; tapping either dismisses it. The context must be an Activity, since it is cast to
 * set the owner.
 */
package com.alibaba.android.babylon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

public class FullScreenDialog extends Dialog {

    private TextView titleView;

    public FullScreenDialog(Context context) {

        super(context, android.R.style.Theme);
        this.setOwnerActivity((Activity) context);
        // The no-title feature must be requested before content is set, which happens later in
        // onCreate through initView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initView();
        super.onCreate(savedInstanceState);
    }

    public void initView() {
        this.setContentView(R.layout.hg);

        titleView = (TextView) findViewById(R.id.a2o);

        findViewById(R.id.a2n).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenDialog.this.dismiss();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * titleView exists only after onCreate has run initView, so call this once the dialog has been
     * created.
     */
    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }
}
