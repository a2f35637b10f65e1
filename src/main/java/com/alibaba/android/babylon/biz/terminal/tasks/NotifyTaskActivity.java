/*
 * Shows a title and a body text passed in by intent, under a header whose left button leads to the
 * main screen. newIntent stores both strings under fixed keys, and onCreate reads them back before
 * filling in the header and body.
 */
package com.alibaba.android.babylon.biz.terminal.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;

public class NotifyTaskActivity extends BaseActivity {

    private String title;

    private String content;

    private TextView contentView;

    public static Intent newIntent(Context context, String title, String content) {
        Intent intent = new Intent(context, NotifyTaskActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("content_key", content);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl);
        Intent intent = getIntent();
        // With no intent or missing extras, both fields stay null and both labels are given null
        // text.
        if (intent != null) {
            title = intent.getStringExtra("title_key");
            content = intent.getStringExtra("content_key");
        }
        // Must come after the extras are read, because initHeader uses title.
        initHeader();
        contentView = (TextView) findViewById(R.id.lq);
        contentView.setText(content);
    }

    private void initHeader() {
        TextView mTopTitle = (TextView) findViewById(R.id.m1);
        mTopTitle.setText(title);
        mTopTitle.setGravity(Gravity.CENTER);

        View rightView = findViewById(R.id.s0);
        // INVISIBLE hides the right view but keeps its space in the layout.
        rightView.setVisibility(View.INVISIBLE);

        View leftView = findViewById(R.id.rx);
        leftView.setVisibility(View.VISIBLE);

        ImageButton headerLeftBtn = (ImageButton) findViewById(R.id.ry);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the main screen, then finishes this activity so it leaves the back stack.
                MainActionBarActivity.start(NotifyTaskActivity.this);
                finish();
            }
        });
    }
}
