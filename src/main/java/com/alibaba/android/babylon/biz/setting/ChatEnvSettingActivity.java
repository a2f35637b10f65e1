/*
 * Settings screen for chat options. It opens the chat background, privacy and font size pages, and
 * toggles voice playback between earpiece and speaker. The toggle reads the current mode from
 * VoiceModeManager and saves the opposite one. When the save succeeds it announces the change
 * through MessageSender on the main handler. It then redraws the checkbox from the stored mode.
 */
package com.alibaba.android.babylon.biz.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatBgEntryActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.common.media.VoiceModeManager;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.selrovel.sdk.android.common.MapTool;

import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;

public class ChatEnvSettingActivity extends BaseActionbarActivity {

    private SettingItemView earphoneSwitch;

    public static void start(Context context) {
        Intent i = new Intent(context, ChatEnvSettingActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ci);
        setTitle(getString(R.string.g_));
        earphoneSwitch = (SettingItemView) findViewById(R.id.os);
        // The checkbox is set from the stored mode rather than kept as separate state.
        earphoneSwitch.setCheckboxChecked(isEarPhoneMode());
    }

    public void startSettingPage(View view) {
        // Ids other than these two do nothing.
        switch (view.getId()) {
            case R.id.oq:
                ChatBgEntryActivity.startGlobal(this, 153);
                break;
            case R.id.ae_:
                PrivacyActivity.start(this);
                break;
        }
    }

    public void changeEarphoneModeSwitcher(View view) {
        applyContentInsets();
    }

    private void applyContentInsets() {
        VoiceModeManager.VoiceMode mode = VoiceModeManager.getVoiceMode(this);
        VoiceModeManager.VoiceMode newMode;
        // Any mode other than EarPhone, including Speaker, switches to EarPhone.
        switch (mode) {
            case EarPhone:
                newMode = VoiceModeManager.VoiceMode.Speaker;
                break;
            default:
                newMode = VoiceModeManager.VoiceMode.EarPhone;
                break;
        }

        boolean result = VoiceModeManager.saveVoiceMode(this, newMode);
        // The change command is sent only when the save reports success, so listeners are never
        // told of a mode that was not stored.
        if (result) {
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("com.selrovel.android.VOICE_MODE_CHANGE_ACTION", MapTool.create().value()));
        }
        // Because the mode is read back, a failed save leaves the checkbox showing the unchanged
        // mode.
        earphoneSwitch.setCheckboxChecked(isEarPhoneMode());
    }

    private boolean isEarPhoneMode() {
        VoiceModeManager.VoiceMode mode = VoiceModeManager.getVoiceMode(this);
        return mode == VoiceModeManager.VoiceMode.EarPhone;
    }

    public void setFontSize(View view) {
        ChatFontSizeSettingActivity.start(this);
    }
}
