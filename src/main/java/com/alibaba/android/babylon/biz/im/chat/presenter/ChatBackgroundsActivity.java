/*
 * Shows the built-in chat backgrounds in a three-column grid and returns the chosen one to the
 * activity that started it. The caller's extras set the mode. In per-conversation mode a tap
 * returns the model at once and finishes. In global mode a tap only remembers the model, and it is
 * returned when the user presses back. The column width is computed from the screen width before
 * the adapter is built, so each thumbnail fits the row.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.model.ChatBackgroundModel;

import unnamed.ChatBackgroundAdapter;
import unnamed.ChatBackgroundManager;
import unnamed.DisplayUtils;

public class ChatBackgroundsActivity extends BaseActionbarActivity {
    /**
     * Callers read the outcome in onActivityResult under the same requestCode, and the chosen
     * model comes back under the "ChatBackgroundModel" extra.
     */
    static public void start(Activity activity, boolean isSettingGlobal, String currentBackground, int requestCode) {
        Intent intent = new Intent(activity, ChatBackgroundsActivity.class);
        intent.putExtra("currentBackground", currentBackground);
        intent.putExtra("isSettingGlobal", isSettingGlobal);
        activity.startActivityForResult(intent, requestCode);
    }

    private GridView gridView;
    private int itemSize = 140;
    private int spacing = 14;

    private ChatBackgroundAdapter adapter = null;
    private String currentBackground = null;
    private ChatBackgroundModel selectedBackground = null;
    private boolean settingGlobal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cd);

        currentBackground = getIntent().getStringExtra("currentBackground");
        settingGlobal = getIntent().getBooleanExtra("isSettingGlobal", false);

        initTitle();

        gridView = (GridView) findViewById(R.id.of);

        applyContentInsets();
    }

    private void applyContentInsets() {
        spacing = DisplayUtils.dpToPx(this, 12.0F);
        int width = DisplayUtils.getScreenWidth(this);
        // Four spacings cross the row: two outer margins and two gaps between three columns. For
        // example, a 1080 px screen with 36 px spacing gives (1080 - 144) / 3 + 2 = 314 px per
        // item.
        itemSize = (width - spacing * 4) / 3 + 2;

        LinearLayout.LayoutParams param =  (LinearLayout.LayoutParams)gridView.getLayoutParams();
        param.setMargins(spacing, spacing, spacing, spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setColumnWidth(itemSize);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(itemClickListener);

        adapter = new ChatBackgroundAdapter(this, itemSize, itemSize);
        adapter.setItems(ChatBackgroundManager.getBackgroundModels(this, currentBackground));
        gridView.setAdapter(adapter);
    }

    private void initTitle() {
        setTitle(R.string.ey);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped cell is marked as selected before the model is read, so the highlight is
            // applied even when the activity is about to finish.
            adapter.selectItem(view, position);
            ChatBackgroundModel model = (ChatBackgroundModel) adapter.getItem(position);
            onBackgroundPicked(model);
        }
    };

    private void onBackgroundPicked(ChatBackgroundModel model) {
        if (model != null) {
            if (settingGlobal) {
                selectedBackground = model;
            } else {
                Intent intent = new Intent();
                intent.putExtra("ChatBackgroundModel", model);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void returnResult() {
        // Pressing back in per-conversation mode, or in global mode without a tap, gives
        // RESULT_CANCELED.
        if (settingGlobal && selectedBackground != null) {
            Intent intent = new Intent();
            intent.putExtra("ChatBackgroundModel", selectedBackground);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

}
