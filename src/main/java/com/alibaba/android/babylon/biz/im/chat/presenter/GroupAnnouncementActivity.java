package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import unnamed.SelrovelApiCallback;
import unnamed.SessionSettingsCache;
import unnamed.StatsTracker;
import unnamed.UserSession;

/**
 * A group chat's announcement. Every member reads it; the owner can rewrite it and publish it to
 * the group, after which the group's stored settings hold the new text (the chat screen shows it
 * from there) and the screen closes with RESULT_OK and the text under "announcement".
 */
public class GroupAnnouncementActivity extends BaseActionbarActivity {

    public static final String EXTRA_ANNOUNCEMENT = "announcement";
    public static final String EXTRA_IS_OWNER = "isOwner";
    public static final String EXTRA_CONVERSATION_ID = "conversationId";
    public static final String EXTRA_SETTINGS = "sessionSettings";

    private EditText announcementText;
    private String conversationId;
    private SessionSettings sessionSettings;
    private boolean isOwner;

    public static void start(Activity activity, String announcement, boolean isOwner, String conversationId,
                             SessionSettings settings) {
        Intent intent = new Intent(activity, GroupAnnouncementActivity.class);
        intent.putExtra(EXTRA_ANNOUNCEMENT, announcement);
        intent.putExtra(EXTRA_IS_OWNER, isOwner);
        intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(EXTRA_SETTINGS, settings);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_announcement);
        setTitle(R.string.group_announcement_title);

        Intent intent = getIntent();
        conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
        isOwner = intent.getBooleanExtra(EXTRA_IS_OWNER, false);
        sessionSettings = (SessionSettings) intent.getSerializableExtra(EXTRA_SETTINGS);
        if (sessionSettings == null) {
            sessionSettings = new SessionSettings();
        }
        String announcement = intent.getStringExtra(EXTRA_ANNOUNCEMENT);

        announcementText = (EditText) findViewById(R.id.group_announcement_text);
        TextView ownerTip = (TextView) findViewById(R.id.group_announcement_owner_tip);
        Button saveButton = (Button) findViewById(R.id.group_announcement_save);

        announcementText.setText(announcement == null ? "" : announcement);
        if (isOwner) {
            ownerTip.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publish(announcementText.getText().toString().trim());
                }
            });
        } else {
            // Members only read it.
            announcementText.setEnabled(false);
            announcementText.setFocusable(false);
            if (TextUtils.isEmpty(announcement)) {
                announcementText.setHint(R.string.group_announcement_empty);
            }
            ownerTip.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
        // Opening the screen reads the announcement.
        markRead();
    }

    private void markRead() {
        if (TextUtils.isEmpty(conversationId) || sessionSettings.isReadAnnouncement()) {
            return;
        }
        sessionSettings.setReadAnnouncement(true);
        SessionSettingsCache.saveSettings(UserSession.getInstance().getUid(), SessionModel.SessionType.Chat,
                conversationId, sessionSettings);
    }

    private void publish(final String text) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        Selrovel.getMessageService().setAnnouncement(conversationId, text,
                new SelrovelApiCallback<Callback.Void>(this, true, null, getString(R.string.group_announcement_save)) {
                    @Override
                    public void onSuccess(Callback.Void result) {
                        StatsTracker.clickButton("chat_group_announcement_publish");
                        sessionSettings.setGroupAnnouncement(text);
                        sessionSettings.setReadAnnouncement(true);
                        SessionSettingsCache.saveSettings(UserSession.getInstance().getUid(),
                                SessionModel.SessionType.Chat, conversationId, sessionSettings);
                        Toast.makeText(GroupAnnouncementActivity.this, R.string.group_announcement_saved,
                                Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        data.putExtra(EXTRA_ANNOUNCEMENT, text);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
    }
}
