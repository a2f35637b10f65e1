package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.model.SessionSettings;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;

import unnamed.ChatPageHelper;
import unnamed.SelrovelApiCallback;
import unnamed.SessionDbHelper;
import unnamed.UserSession;

/**
 * A chat's settings: the members' avatars (ChatSettingAvatarFragment) over the chat's settings
 * (ChatSettingItemFragment), whose rows call this screen's methods named in their layouts. The
 * conversation is read from the server each time the page shows. Leaving it hands the chat what
 * changed (removed members, history cleared, the nickname display, a new background) with
 * RESULT_OK; members picked to add come back under 10017 and a group left under 10016.
 */
public class ChatSettingActivity extends BaseActionbarActivity {

    public static void start(Activity activity, String conversationId, String conversationType, String title,
                             SessionSettings settings, ArrayList<UserVO> users, boolean isSecret, int requestCode) {
        Intent intent = new Intent(activity, ChatSettingActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("conversationType", conversationType);
        intent.putExtra("conversationTitle", title);
        intent.putExtra("sessionSettings", settings);
        intent.putExtra("users", users);
        intent.putExtra("isSecret", isSecret);
        activity.startActivityForResult(intent, requestCode);
    }

    private ChatSettingItemFragment itemFragment;
    private ChatSettingAvatarFragment avatarFragment;
    private String conversationId;
    private final Intent result = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting);
        setTitle(R.string.setting_chat);

        Intent intent = getIntent();
        conversationId = intent.getStringExtra("conversationId");
        if (savedInstanceState != null) {
            // made anew (turned, or restored): the system has put back both parts from their arguments
            avatarFragment = (ChatSettingAvatarFragment) fragmentManager.findFragmentById(R.id.chat_setting_avatars);
            itemFragment = (ChatSettingItemFragment) fragmentManager.findFragmentById(R.id.chat_setting_items);
            return;
        }
        String type = intent.getStringExtra("conversationType");
        String uid = UserSession.getInstance().getUid();
        SessionSettings settings = (SessionSettings) intent.getSerializableExtra("sessionSettings");
        if (settings == null) {
            settings = new SessionSettings();
        }
        avatarFragment = ChatSettingAvatarFragment.newInstance(uid, conversationId, type,
                ChatPageHelper.loadChatSettingsPage(uid, conversationId), settings.getHasOwner(), settings.isOpenInviteLimits());
        itemFragment = ChatSettingItemFragment.newInstance(intent.getStringExtra("conversationTitle"), conversationId, type,
                settings, SessionDbHelper.querySessionById(conversationId));
        fragmentManager.beginTransaction().add(R.id.chat_setting_avatars, avatarFragment)
                .add(R.id.chat_setting_items, itemFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Selrovel.getMessageService().getConversationBaseInfo(conversationId, new SelrovelApiCallback<ConversationVO>(this) {
            @Override
            public void onSuccess(ConversationVO conversation) {
                itemFragment.onConversationLoaded(conversation);
                avatarFragment.onConversationLoaded(conversation);
            }

            @Override
            public void onServiceException(ServiceException e) {
                avatarFragment.onServiceError(e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                avatarFragment.onNetworkError(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 10003) {
            avatarFragment.submitParticipantChanges(getIntent().getBooleanExtra("isSecret", false));
        } else if (requestCode == 10015 && data != null) {
            avatarFragment.onParticipantsRemoved(data.getStringArrayListExtra("mRemovePartipantsIds"));
        } else if (requestCode == 153 && data != null) {
            // the background chosen: the chat puts it on when the page is left
            result.putExtras(data);
        }
    }

    @Override
    public void onBackPressed() {
        result.putStringArrayListExtra("RemovePartipantsIds", new ArrayList<String>(avatarFragment.getRemovedIds()));
        itemFragment.finishWithResult(result);
    }

    public void changeChatSubject(View view) {
        itemFragment.changeChatSubject(view);
    }

    public void changeGroupAnnouncement(View view) {
        itemFragment.changeGroupAnnouncement(view);
    }

    public void getQrcode(View view) {
        itemFragment.getQrcode(view, avatarFragment.getParticipants());
    }

    public void changeChatLimits(View view) {
        itemFragment.changeChatLimits(view);
    }

    public void changeNicknameShow(View view) {
        itemFragment.changeNicknameShow(view);
    }

    public void changeTopSetting(View view) {
        itemFragment.changeTopSetting(view);
    }

    public void changeRemind(View view) {
        itemFragment.changeRemind(view);
    }

    public void saveIntoBook(View view) {
        itemFragment.saveIntoBook(view);
    }

    public void changeChatBackground(View view) {
        itemFragment.changeChatBackground(view);
    }

    public void clearChatHistory(View view) {
        itemFragment.clearChatHistory(view);
    }

    public void doExitChat(View view) {
        itemFragment.doExitChat(view);
    }
}
