/*
 * Runs the settings screen of one chat conversation. It shows rows for the title, announcement,
 * pinning, message reminders, nickname display, invite limits and address-book saving, and each
 * click handler changes local storage and calls the Selrovel message service. onCreate copies the
 * arguments into fields. onActivityCreated then finds the rows, reads the session and address-book
 * record and fills the rows, and onConversationLoaded later refreshes them from the server's
 * conversation. The shared SessionSettings object is edited in place and written to the settings
 * cache by syncSessionSettings, and finishWithResult hands the nickname and clear-history outcome
 * back to the host activity.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.model.GroupAddressBookModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.common.SessionSettingType;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.GroupAddressBookDao;
import unnamed.SessionDbHelper;
import unnamed.SessionSettingsCache;
import unnamed.ChatMessageDao;
import unnamed.Logger;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.StringUtils;
import unnamed.NetworkUtils3;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.DialogHelper;
import unnamed.LoadingPopup;
import unnamed.StatsTracker;

/**
 * The fields are shared by the row handlers and the network callbacks. A callback writes to them
 * and to the rows only when its response arrives, so several handlers change the rows first and
 * tell the server afterwards.
 */
public class ChatSettingItemFragment extends FragmentBase {

    /**
     * Starts from the settings argument and is replaced by the server value in
     * onConversationLoaded; together with isOwner it decides whether ownerOnlyItem is visible.
     */
    private boolean               inviteLimitsOpen             = false;
    /**
     * Only the initial state of the nickname box; later toggles go through the checkbox and
     * sessionSettings, not this field.
     */
    private boolean               showNickname                 = false;
    /**
     * Edited in place by the handlers and saved to SessionSettingsCache by syncSessionSettings;
     * changeGroupAnnouncement replaces it with the cached copy.
     */
    private SessionSettings       sessionSettings              = null;
    /**
     * The local address-book record for this conversation, or null when none exists or
     * conversationId is empty; setupItemActions reads it to show the saved state.
     */
    private GroupAddressBookModel addressBookModel             = null;

    /**
     * Set on every nickname toggle and never reset, so two toggles that cancel out still report a
     * change.
     */
    private boolean               nicknameChanged              = false;

    /**
     * Passed in through the arguments. When it is null, changeNicknameShow and changeRemind skip
     * the server call, and getLayoutId may choose a different layout.
     */
    private SessionModel          session                      = null;
    private SettingItemView       titleItem;
    private SettingItemView       announcementItem;
    private SettingItemView       nicknameItem;
    private SettingItemView       topItem;
    private SettingItemView       inviteLimitItem;
    private SettingItemView       remindItem;
    private SettingItemView       addressBookItem;

    private SettingItemView       ownerOnlyItem;
    private View                  ownerSectionView;

    /**
     * Read from UserSession when the arguments are bound; it keys every local database and cache
     * call made here.
     */
    private String                currentUserId;
    /**
     * Kept in a field so the input listeners, which are built before the dialog exists, can
     * dismiss it.
     */
    private Dialog                titleDialog                  = null;
    private String                conversationId;
    /**
     * Title used for renaming, the QR code screen and the address book; it is set from the
     * arguments, the loaded conversation and a successful rename.
     */
    private String                sessionTitleText;
    private String                conversationType;

    /**
     * Becomes true once a clear has been started, and is returned as the isClearChatHistory extra.
     */
    private boolean               chatHistoryCleared           = false;

    /**
     * Ownership flag from the settings or the server; isOwner treats null as owner.
     */
    private Boolean               hasOwner                     = null;

    /**
     * A value of 1 checks the pin box; any other value leaves it unchecked.
     */
    private int                   topPriority                  = 0;

    /**
     * The stored notice switch; a nonzero value checks the remind box. changeRemind stores 1 when
     * reminders are turned off, so a checked box means reminders are off.
     */
    private int                   remindEnabled                = 0;

    /**
     * Text shown on the title row; it comes from the session at load time and from the loaded
     * conversation later.
     */
    private String                sessionTitle;

    private String                groupCode;

    /**
     * Created by showLoading on first use and reused for both invite-limit requests.
     */
    private LoadingPopup          loadingDialog                = null;

    //get an instance of the fragment with some info
    public static final ChatSettingItemFragment newInstance(String sessionTitle, String conversationId,
                                                            String conversationType, SessionSettings sessionSettings,
                                                            SessionModel session){
        ChatSettingItemFragment fragment = new ChatSettingItemFragment();
        // Kept as arguments, so a fragment the system makes anew (after a rotation) has them too.
        Bundle args = new Bundle();
        args.putString("sessionTitle", sessionTitle);
        args.putString("conversationId", conversationId);
        args.putString("conversationType", conversationType);
        args.putSerializable("sessionSettings", sessionSettings);
        args.putSerializable("session", session);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Requires the arguments set by newInstance; without them args is null and the first
        // getString throws a NullPointerException.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        bindArguments(args.getString("sessionTitle"), args.getString("conversationId"), args.getString("conversationType"),
                (SessionSettings) args.getSerializable("sessionSettings"), (SessionModel) args.getSerializable("session"));
    }

    /**
     * Reads the owner flag, invite limit, nickname and code out of sessionSettings, so
     * sessionSettings must be non-null here. The reminder switch comes from the session database
     * instead, keyed by user, Chat type and conversation id.
     */
    private void bindArguments(String sessionTitle, String conversationId,
                               String conversationType, SessionSettings sessionSettings,
                               SessionModel session){
        this.sessionTitleText = sessionTitle;
        this.conversationType = conversationType;
        this.sessionSettings = sessionSettings;
        this.currentUserId = UserSession.getInstance().getUid();
        this.conversationId = conversationId;

        this.hasOwner = sessionSettings.getHasOwner();
        this.remindEnabled = SessionDbHelper.queryNoticeSwitch(hostActivity, this.currentUserId, SessionModel.SessionType.Chat, this.conversationId);
        this.inviteLimitsOpen = sessionSettings.isOpenInviteLimits();
        this.showNickname = sessionSettings.isShowNickname();
        this.groupCode = sessionSettings.getCode();
        this.session = session;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The order matters: bindViews must find the rows before setupItemActions writes to them,
        // and loadSessionInfo must set topPriority, sessionTitle and addressBookModel, which
        // setupItemActions reads.
        bindViews();
        loadSessionInfo();
        setupItemActions();
    }

    /**
     * Looks the rows up in rootView. A row that the chosen layout lacks stays null, so later code
     * reaches rows through runIfNotNull or a null check.
     */
    private void bindViews(){
        topItem = (SettingItemView)rootView.findViewById(R.id.qy);
        announcementItem = (SettingItemView)rootView.findViewById(R.id.qw);
        nicknameItem = (SettingItemView)rootView.findViewById(R.id.qz);
        inviteLimitItem = (SettingItemView)rootView.findViewById(R.id.r5);
        remindItem = (SettingItemView)rootView.findViewById(R.id.r0);
        addressBookItem = (SettingItemView)rootView.findViewById(R.id.r1);
        titleItem = (SettingItemView)rootView.findViewById(R.id.r4);
        ownerSectionView = rootView.findViewById(R.id.r3);
        ownerOnlyItem = (SettingItemView)rootView.findViewById(R.id.r6);
    }

    /**
     * Without a session, the pin priority falls back to 0 and the title to an empty string. The
     * address-book record is looked up only for a non-empty conversationId.
     */
    private void loadSessionInfo(){
        topPriority = session == null ? 0 : session.getOrderPriority();
        sessionTitle = session != null ? session.getSessionTitle() : "";
        if(TextUtils.isEmpty(conversationId)){
            addressBookModel = null;
        }else{
            addressBookModel = GroupAddressBookDao.queryAddressBook(hostActivity, currentUserId, conversationId);
        }
    }

    /**
     * Pushes the field values into the rows. It can run more than once, and onConversationLoaded
     * calls it again after server data arrives. Each row is filled only if its view exists.
     */
    private void setupItemActions(){
        // An empty settings object replaces a missing one, so the handlers below and later can
        // call its setters.
        if(sessionSettings == null){
            sessionSettings = new SessionSettings();
        }

        // title
        runIfNotNull(titleItem, new Action<SettingItemView>() {
            @Override
            public void run(SettingItemView settingItemView) {
                if(titleItem != null) {
                    titleItem.setRightContentText(sessionTitle);
                }
            }
        });

        // inviteLimit
        runIfNotNull(inviteLimitItem, new Action<SettingItemView>() {
            @Override
            public void run(SettingItemView settingItemView) {
                if(inviteLimitItem != null)
                    inviteLimitItem.setCheckboxChecked(inviteLimitsOpen);
            }
        });

        // announcement
        runIfNotNull(announcementItem, new Action<View>() {
            @Override
            public void run(View obj) {
                // For an unread announcement, shows the indicator and marks the announcement read
                // in memory only. The next run, for example from onConversationLoaded, clears the
                // indicator again.
                if(sessionSettings == null || sessionSettings.isReadAnnouncement()) {
                    setAnnouncementIndicator(false);
                }
                else {
                    setAnnouncementIndicator(true);
                    sessionSettings.setReadAnnouncement(true);
                }
            }
        });
        runIfNotNull(announcementItem, new Action<SettingItemView>() {
            @Override
            public void run(SettingItemView settingItemView) {
                if(sessionSettings != null)
                    settingItemView.setRightContentText(sessionSettings.getGroupAnnouncement());
            }
        });

        //show top
        runIfNotNull(topItem, new Action<SettingItemView>() {
            @Override
            public void run(SettingItemView settingItemView) {
                // The box is checked only when the priority is exactly 1.
                settingItemView.setCheckboxChecked(topPriority == 1);
            }
        });

        //nickName
        runIfNotNull(nicknameItem, new Action<SettingItemView>() {
            @Override
            public void run(SettingItemView settingItemView) {
                settingItemView.setCheckboxChecked(showNickname);
            }
        });

        //message remind
        runIfNotNull(remindItem, new Action<SettingItemView>() {
            @Override
            public void run(SettingItemView settingItemView) {
                // A nonzero stored switch checks the box, which means reminders are off.
                settingItemView.setCheckboxChecked(remindEnabled != 0);
            }
        });

        //save into addressBook
        runIfNotNull(addressBookItem, new Action<SettingItemView>() {
            @Override
            public void run(SettingItemView settingItemView) {
                // Only the saved state is applied; with no record, the row keeps whatever the
                // layout gives it.
                if (addressBookModel != null) {
                    showSavedState();
                }
            }
        });

    }

    /**
     * A callback given the value that runIfNotNull has already checked for null.
     */
    interface Action<T>{
        void run(T obj);
    }

    /**
     * Runs the action only when both the object and the action are non-null; otherwise nothing
     * happens.
     */
    private <T> void runIfNotNull(T obj, Action<T> action){
        if(obj != null && action != null){
            action.run(obj);
        }
    }

    @Override
    protected int getLayoutId(){
        // Traced: "OTO" gives layout dw with or without a session; "MTM" gives dv; any other type,
        // including null, gives dv without a session and dw with one. It reads fields set in
        // bindArguments, so the choice depends on those being bound first.
        return "OTO".equals(conversationType) ? (session == null ? R.layout.dw : R.layout.dw) :
                ("MTM".equals(conversationType) ? R.layout.dv : (session == null ? R.layout.dv : R.layout.dw));
    }

    /**
     * when conversation info loaded :
     * code, owner, invite limit and announcement are taken only if the code is not blank,
     * then the owner-only views are shown or hidden
     */
    public void onConversationLoaded(ConversationVO conversation){
        // The server title replaces both the editable title and the displayed title.
        sessionTitleText = conversation.getTitle();
        sessionTitle = sessionTitleText;
        if (!StringUtils.isBlank(conversation.getCode())) {
            groupCode = conversation.getCode();
            // The code is written into the settings only when none is stored or it differs from
            // the stored one.
            if (sessionSettings.getCode() == null || !groupCode.equals(sessionSettings.getCode())) {
                sessionSettings.setCode(groupCode);
            }

            hasOwner = conversation.getIsOwner();
            inviteLimitsOpen = conversation.getIsOpenInviteLimit();
            sessionSettings.setGroupAnnouncement(conversation.getAnnouncement());
            // The invite-limit checkbox is set first because syncSessionSettings copies it. The
            // settings are written to the cache here, before setupItemActions below refreshes
            // the other views.
            if (inviteLimitItem != null) {
                setInviteLimitsChecked(inviteLimitsOpen);
            }
            syncSessionSettings();
        }

        // Traced: an owner (or a null owner flag) sees the owner section. A non-owner with invite
        // limits open sees ownerOnlyItem but not the section, and a non-owner with limits closed
        // sees neither. ownerOnlyItem is only updated when ownerSectionView exists.
        runIfNotNull(ownerSectionView, new Action<View>() {
            @Override
            public void run(View obj) {
                if(isOwner()){
                    obj.setVisibility(View.VISIBLE);
                }else{
                    obj.setVisibility(View.GONE);
                }
                if(inviteLimitsOpen || isOwner()){
                    ownerOnlyItem.setVisibility(View.VISIBLE);
                }else{
                    ownerOnlyItem.setVisibility(View.GONE);
                }
            }
        });

        // Refills the rows with the new title, invite limit and announcement.
        setupItemActions();
    }

    /**
     * A null flag counts as owner, so until an ownership value is known the screen behaves as it
     * does for an owner.
     */
    private boolean isOwner(){
        return hasOwner == null || hasOwner;
    }

    private void setInviteLimitsChecked(boolean enabled){
        inviteLimitItem.setCheckboxChecked(enabled);
    }

    /**
     * Flips pinning based on the box. Example: an unchecked box gives topNum 1; the local sort
     * index is stored, the box is checked, topPriority becomes 1, and the server is told true. The
     * local database and the box change before the server answers. The callback only logs the
     * response, or logs an error and passes it to the base callback.
     */
    public void changeTopSetting(View view){

        boolean originChecked = topItem.isChecked();
        int topNum = originChecked ? 0 : 1;
        SessionDbHelper.updateSortIndex(this.hostActivity, this.currentUserId, SessionModel.SessionType.Chat,
                this.conversationId, topNum, true);
        topItem.setCheckboxChecked(!originChecked);
        topPriority = topNum;
        if (topItem.isChecked()) {
            StatsTracker.clickButton("chat_group_set_top_success");
        }

        Selrovel.getMessageService().updateSessionSetting(conversationId, SessionModel.SessionType.Chat.typeName, SessionSettingType.top,
                topNum == 1, new SelrovelApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSessionSetting((Map) o);
                    }

                    public void handleSessionSetting(Map<String, Object> response) {
                        Boolean result = (Boolean) response.get("value");
                        Logger.error("sessionSetting", response.toString());
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        Logger.errorOrFile("sessionSetting", e.getMessage(), e, true);
                        super.onServiceException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        Logger.errorOrFile("sessionSetting", e.toString(), e, true);
                        super.onNetworkException(e);
                    }
                });

    }

    public void changeChatBackground(View clickView){
        // Opens the chat background screen for this conversation, passing 153 as the request
        // value.
        ChatBgEntryActivity.start(hostActivity, this.conversationId, 153);

    }

    /**
     * set result when finish
     */
    public void finishWithResult(Intent data){
        // data must be non-null. The nickname extras are added only when the nickname row exists;
        // the host then gets RESULT_OK and is finished.
        putNicknameResult(data);
        data.putExtra("isClearChatHistory", isChatHistoryCleared());
        hostActivity.setResult(Activity.RESULT_OK, data);
        hostActivity.finish();
    }

    /**
     * clear history msg
     */
    public void clearChatHistory(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        String message = "确认要清空聊天记录吗？";
        builder.setMessage(message);

        // The negative button runs the clear, and the positive button only closes the dialog.
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearChatMessages();
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    private void clearChatMessages(){
        // The server request runs asynchronously, while the local message delete, the session row
        // update and the main-handler notice below happen at once without waiting for it. As a
        // result, local history is emptied even if the server request fails.
        Selrovel.getMessageService().clearConversation(conversationId, false, new SelrovelApiCallback(hostActivity, false,
                getString(R.string.a5p), getString(R.string.a5t)) {
            @Override
            public void onSuccess(Object o) {
                handleVoidResult((Callback.Void) o);
            }

            public void handleVoidResult(Callback.Void aVoid) {
                showToast("清空聊天记录成功");
            }
        });

        // Removes the stored messages of this conversation from the local message table.
        ChatMessageDao.deleteByConversationId("", conversationId, "0", false);

        /** update session **/
        SessionDbHelper.updateContent(currentUserId, conversationId, SessionModel.SessionType.Chat, "", null, "normal", -1L, 0, false);
        /** notify conversation activity to update **/
        MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                "clear_chat_data", null));
        chatHistoryCleared = true;//清空过了

        // The stats event is sent as soon as the local clear is done, not when the server
        // confirms.
        StatsTracker.clickButton("chat_group_delete_chat_message_success");
    }

    public boolean isChatHistoryCleared(){
        // Read by finishWithResult to fill the isClearChatHistory extra.
        return chatHistoryCleared;
    }

    private void showToast(String showInfo){
        // Shows a short toast centred on the screen.
        Toast toast = Toast.makeText(hostActivity, showInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void changeGroupAnnouncement(View view){
        // Reloads the settings from the cache and replaces the in-memory object, so the
        // announcement screen receives the stored copy. An empty cache gives a fresh empty object.
        sessionSettings = SessionSettingsCache.loadSettings(currentUserId, SessionModel.SessionType.Chat, conversationId);
        if(sessionSettings == null)
            sessionSettings = new SessionSettings();
        String groupAnnouncement = sessionSettings.getGroupAnnouncement();
        if(TextUtils.isEmpty(groupAnnouncement) && !isOwner()){
            setAnnouncementIndicator(false);
        }
        // The unread indicator is always cleared before the announcement screen opens.
        setAnnouncementIndicator(false);

        // The owner flag follows isOwner, so a null ownership value is passed as true.
        GroupAnnouncementActivity.start(hostActivity, groupAnnouncement, isOwner(), conversationId, sessionSettings);

    }

        /**
         * true places the indicator drawable to the right of the row's name. false passes null,
         * which removes any right-hand drawable. Any error is caught and ignored, so the row keeps
         * its previous look.
         */
        private void setAnnouncementIndicator(boolean visible){
            try{
                TextView tv = announcementItem.getSettingNameText();
                Drawable drawable = null;
                if(visible) {
                    drawable = hostActivity.getResources().getDrawable(R.drawable.a88);
                    drawable.setBounds(1, 1, 1, 1);
                }
                tv.setCompoundDrawablePadding(4);
                tv.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
            }catch(Throwable t){
            }
        }

        public void setAnnouncementText(String text){
            // Requires announcementItem to be non-null; this is not checked here.
            announcementItem.setRightContentText(text);
        }

        /**
         * Flips the box, then writes the new state into sessionSettings and the cache before any
         * server call. Without a session, the change stays local and is only logged. The server is
         * sent the new state: false when the box was checked, true when it was not.
         */
        public void changeNicknameShow(View view){
            boolean originChecked = nicknameItem.isChecked();
            nicknameItem.setCheckboxChecked(!originChecked);
            nicknameChanged = true;

            sessionSettings.setIsShowNickname(!originChecked);
            syncSessionSettings();

            if (session == null) {
                Logger.errorOrFile("sessionSetting", "changeNicknameShow: mSession = null!", true);
                return;
            }

            Selrovel.getMessageService().updateSessionSetting(session.getDataId(), session.getDataType().typeName,
                    SessionSettingType.showNickName, originChecked ? false : true, new SelrovelApiCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleSessionSetting((Map) o);
                        }

                        public void handleSessionSetting(Map<String, Object> response) {
                            Boolean result = (Boolean) response.get("value");
                            Logger.error("sessionSetting", response.toString());
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            Logger.errorOrFile("sessionSetting", e.getMessage(), e, true);
                            super.onServiceException(e);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            Logger.errorOrFile("sessionSetting", e.toString(), e, true);
                            super.onNetworkException(e);
                        }
                    });
        }

        private void syncSessionSettings(){
            // Runs only with a non-empty conversationId. It treats the checkbox states as the
            // truth, copying the invite-limit and nickname boxes into the settings, so callers set
            // a box before calling it, as onConversationLoaded and changeChatLimits do.
            if (!TextUtils.isEmpty(conversationId) && sessionSettings != null) {
                try {
                    sessionSettings.setHasOwner(hasOwner);

                    runIfNotNull(inviteLimitItem, new Action<SettingItemView>() {
                        @Override
                        public void run(SettingItemView obj) {
                            if(sessionSettings != null)
                                sessionSettings.setOpenInviteLimits(obj.isChecked());
                        }
                    });

                    runIfNotNull(nicknameItem, new Action<SettingItemView>() {
                        @Override
                        public void run(SettingItemView obj) {
                            if(sessionSettings != null)
                                sessionSettings.setIsShowNickname(obj.isChecked());
                        }
                    });

                    // Here the data flows the other way: the announcement text goes from the
                    // settings to its row.
                    runIfNotNull(announcementItem, new Action<SettingItemView>() {
                        @Override
                        public void run(SettingItemView obj) {
                            if(sessionSettings != null)
                                obj.setRightContentText(sessionSettings.getGroupAnnouncement());
                        }
                    });

                    // Saves the updated settings for this user and conversation. Any error in this
                    // block is caught and ignored, so the cache may keep its older copy.
                    SessionSettingsCache.saveSettings(currentUserId, SessionModel.SessionType.Chat, conversationId, sessionSettings);
                } catch (Throwable t) {

                }
            }
        }

        /**
         * Without a session the change stays local. A checked box means notifyMessage false, so willRemind
         * equals the old checked state. Example: checked to unchecked gives tmp false, willRemind
         * true, notifyMessage true and a stored switch of 0.
         */
        public void changeRemind(View view){
            boolean checked = remindItem.isChecked();
            boolean tmp = !checked ;
            boolean willRemind = !tmp;
            if (session == null) {
                Logger.errorOrFile("sessionSetting", "changeRemind: mSession = null!", true);
            } else {
            Selrovel.getMessageService().updateSessionSetting(session.getDataId(), session.getDataType().typeName,
                    SessionSettingType.notifyMessage, willRemind, new SelrovelApiCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleSessionSetting((Map) o);
                        }

                        public void handleSessionSetting(Map<String, Object> response) {
                            Boolean result = (Boolean) response.get("value");
                            Logger.error("sessionSetting", response.toString());
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            Logger.errorOrFile("sessionSetting", e.getMessage(), e, true);
                            super.onServiceException(e);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            Logger.errorOrFile("sessionSetting", e.toString(), e, true);
                            super.onNetworkException(e);
                        }
                    });
            }

            // The local switch, the box and remindEnabled are updated whether or not a session
            // exists and whatever the server answers.
            SessionDbHelper.updateNoticeSwitch(this.currentUserId, SessionModel.SessionType.Chat, this.conversationId,
                    willRemind ? 0 : 1);
            remindItem.setCheckboxChecked(tmp);
            remindEnabled = willRemind ? 0 : 1;
            // The stats event says "on" when reminders were turned on, that is, when the box was
            // checked before the click.
            if (willRemind) {
                StatsTracker.clickButton("chat_group_message_push_on_success");
            } else {
                StatsTracker.clickButton("chat_group_message_push_off_success");
            }

        }

        /**
         * Decides between saving and removing by querying the local database, not the
         * addressBookModel field. With no record, it merges a local record, asks the server to
         * save, and shows the saved state. With a record, it deletes it and shows the unsaved
         * state. The row changes at once, before any server reply.
         */
        public void saveIntoBook(View view){
            GroupAddressBookModel addressBook = GroupAddressBookDao.queryAddressBook(hostActivity, currentUserId, conversationId);
            if(addressBook == null){
                saveToAddressBook(this.sessionTitleText);
                addToAddressBook(this.sessionTitleText);
                showSavedState();
                Logger.debug("test","save");
            }else{
                removeFromAddressBook(addressBook);
                showUnsavedState();
                Logger.debug("test","delete");
            }
            StatsTracker.clickButton("chat_group_save_success");
        }

        /**
         * The chat name, header and action content come from the session row found by
         * conversationId, so that row must exist or getSessionTitle throws. The sessionTitle
         * parameter is used only to retitle the session after a successful merge.
         */
        private void saveToAddressBook(String sessionTitle) {
            GroupAddressBookModel addressBook = GroupAddressBookModel.createEmptyBookModel();
            SessionModel session = SessionDbHelper.querySessionById(conversationId);
            addressBook.setUserId(currentUserId);
            addressBook.setChatId(conversationId);
            addressBook.setChatName(session.getSessionTitle());
            addressBook.setChatType("o2o");
            addressBook.setHeaderUrls(session.getHeaderUrl());
            addressBook.setActionContent(session.getActionContent());
            boolean success = GroupAddressBookDao.mergeAddressBook(hostActivity, addressBook);

            if(success){
                SessionDbHelper.updateTitleAndIcon(this.hostActivity, this.currentUserId, SessionModel.SessionType.Chat, this.conversationId, sessionTitle, null);
            }

        }

        private void showSavedState(){
            // Sets the saved label and checks the box.
            addressBookItem.setSettingNameText(getResources().getString(R.string.dg));
            addressBookItem.setCheckboxChecked(true);
        }

        private void showUnsavedState(){
            // Sets the not-saved label and unchecks the box.
            addressBookItem.setSettingNameText(getResources().getString(R.string.a1i));
            addressBookItem.setCheckboxChecked(false);
        }

        private void addToAddressBook(String sessionTitle) {
            // The success handler does nothing further; the local record was already written by
            // saveToAddressBook.
            Selrovel.getMessageService().saveToAddressbook(conversationId, sessionTitle, new SelrovelApiCallback(hostActivity) {
                @Override
                public void onSuccess(Object o) {
                    handleVoidResult((Callback.Void) o);
                }

                public void handleVoidResult(Callback.Void aVoid) {
                }
            });
        }

        private void removeFromAddressBook(GroupAddressBookModel addressBook) {
            // Deletes the local record first, and asks the server to remove the record only if the
            // local delete reports success.
            String currentUserId = UserSession.getInstance().getUid();
            boolean isDeleted = GroupAddressBookDao.deleteAddressBook(hostActivity, currentUserId, addressBook.getChatId());
            if (isDeleted) {
                Selrovel.getMessageService().removeFromAddressbook(addressBook.getChatId(), new SelrovelApiCallback(hostActivity) {
                    @Override
                    public void onSuccess(Object o) {
                        handleVoidResult((Callback.Void) o);
                    }

                    public void handleVoidResult(Callback.Void aVoid) {
                        StatsTracker.clickButton("chat_quit_success");
                    }
                });
            }
        }

        public void doExitChat(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setMessage(R.string.ye);
            builder.setTitle(R.string.a5p);

            // As in clearChatHistory, the negative button runs the destructive action and the
            // positive button only closes the dialog.
            builder.setNegativeButton(R.string.hi, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitChat();
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(R.string.a, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        private void quitChat() {
            // Android requires window features to be requested before content is added, so
            // requestWindowFeature comes first and setContentView after show. The message view is
            // looked up in the dialog only once its content is set.
            final Dialog progressDialog = new Dialog(this.getActivity(), R.style.cs);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.gn);
            TextView tv = (TextView) progressDialog.findViewById(R.id.r_);
            tv.setText("正在删除...");

            Selrovel.getMessageService().quitConversation(conversationId, new SelrovelApiCallback(hostActivity) {
                @Override
                public void onSuccess(Object o) {
                    handleVoidResult((Callback.Void) o);
                }

                // After the server confirms, removes the local address-book record and the chat
                // session. Errors from the session delete are ignored. It then closes the progress
                // dialog, sets result code 10016 on the host and finishes it.
                public void handleVoidResult(Callback.Void aVoid) {
                    StatsTracker.clickButton("chat_quit_success");

                    GroupAddressBookDao.deleteAddressBook(hostActivity,
                            UserSession.getInstance().getUid(), conversationId);
                    try {
                        SessionDbHelper.deleteChatSession(hostActivity, currentUserId, "0", SessionModel.SessionType.Chat, conversationId);
                    } catch (Throwable t) {
                    }

                    progressDialog.cancel();
                    hostActivity.setResult(10016);
                    hostActivity.finish();
                }

                @Override
                public void onServiceException(ServiceException e) {
                    // On a service or network error, the dialog is closed, the base callback
                    // handles the error, and the screen stays open.
                    progressDialog.cancel();
                    super.onServiceException(e);
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    progressDialog.cancel();
                    super.onNetworkException(e);
                }
            });
        }

        /**
         * data must be non-null. The extras are added only when the nickname row exists, but the
         * changed flag is returned either way.
         */
        public boolean putNicknameResult(Intent data){
            if(nicknameItem != null){
                data.putExtra("nicknameShowChanged", nicknameChanged);
                data.putExtra("isShowNickName", nicknameItem.isChecked());
            }
            return nicknameChanged;
        }

        public void changeChatSubject(View view){
            // Pre-fills the dialog with the current title cut to 20 characters and passes 20 as a
            // further argument. Empty input shows a toast and leaves the dialog open. Input equal
            // to the current title just closes the dialog. Any other input starts updateTitle and
            // closes the dialog without waiting for the server.
            titleDialog = DialogHelper.showInputDialog(hostActivity,
                    getString(R.string.y9),
                    getString(R.string.fz),
                    truncateTitle(20, this.sessionTitleText),
                    getString(R.string.he),
                    20,
                    new DialogHelper.InputDialogListener() {
                        @Override
                        public void onInput(String input) {
                            if (TextUtils.isEmpty(input)) {
                                Toast.makeText(hostActivity, R.string.nd, Toast.LENGTH_SHORT).show();
                            } else {
                                if (input.equals(sessionTitleText)) {
                                    titleDialog.dismiss();
                                    return;
                                }
                                updateTitle(input);
                                titleDialog.dismiss();
                            }
                        }
                    },
                    new DialogHelper.InputDialogListener() {
                        @Override
                        public void onInput(String input) {
                            titleDialog.cancel();
                        }
                    });
            titleDialog.show();
        }

        /**
         * Example: with limit 20, a 25-character title returns its first 20 characters. A null
         * title, or one of 20 characters or fewer, is returned unchanged.
         */
        private String truncateTitle(int limit, String title) {
            if (title != null && title.length() > limit) {
                return "" + title.subSequence(0, limit);
            }
            return title;
        }

        private void updateTitle(final String newTitle) {
            final Context applicationContext = hostActivity.getApplicationContext();
            // The callback is built with the application context, and its own context field serves
            // the toast and the database calls. Nothing local changes unless the server reports
            // success.
            Selrovel.getMessageService().updateConversationTitle(conversationId, newTitle, new SelrovelApiCallback(applicationContext) {
                @Override
                public void onSuccess(Object o) {
                    handleVoidResult((Callback.Void) o);
                }

                public void handleVoidResult(Callback.Void aVoid) {
                    // On success, every local copy of the title is updated: the field, the title
                    // row, the session row and the address-book name. A command carrying the title
                    // and conversationId is then sent to the main handler.
                    sessionTitleText = newTitle;
                    titleItem.setRightContentText(newTitle);
                    Toast.makeText(context, context.getString(R.string.yd), Toast.LENGTH_SHORT).show();
                    SessionDbHelper.updateTitleAndIcon(this.context, currentUserId, SessionModel.SessionType.Chat, conversationId,
                            sessionTitleText, null);
                    GroupAddressBookDao.updateChatName(this.context, currentUserId, conversationId, sessionTitleText);
                    MessageSender.send(MainHandler.getInstance(), new CommandRequest("update_session_title_in_chat",
                            MapTool.create().put("title", newTitle).put("conversationId", conversationId).value()));

                    StatsTracker.clickButton("chat_group_edit_name_success");
                }
            });
        }

        public void getQrcode(View view, List<UserVO> participants){
            // Passes at most the first four participants. Example: seven participants give the
            // first four, and three give all three. A null list does nothing, not even the stats
            // event.
            if(participants != null) {
                ArrayList<UserVO> users = new ArrayList<UserVO>();
                if(participants.size() > 4){
                    for(int i = 0; i < 4; i++){
                        users.add(participants.get(i));
                    }
                }else{
                    users.addAll(participants);
                }
                StatsTracker.clickButton("chat_group_read_qrcode");
                ChatQrcodeActivity.start(hostActivity, conversationId, sessionSettings, sessionTitleText, users, isOwner());
            }
        }


        public void changeChatLimits(View view){
            // Opens the limits when the box is unchecked and closes them when it is checked.
            // Without a network connection, only a toast is shown. Unlike the pin and nickname
            // rows, the box changes only after the server confirms, and syncSessionSettings then
            // caches the new state.
            final boolean originChecked = inviteLimitItem.isChecked();
            if (!isNetworkConnected()) {
                showToast("网络未连接");
            } else if (!originChecked) {
                // make invitation limits open
                showLoading(R.string.f9);
                Selrovel.getMessageService().openInviteLimit(conversationId, new SelrovelApiCallback(hostActivity) {
                    @Override
                    public void onSuccess(Object o) {
                        handleVoidResult((Callback.Void) o);
                    }

                    public void handleVoidResult(Callback.Void aVoid) {
                        hideLoading();
                        setInviteLimitsChecked(true);
                        syncSessionSettings();
                        StatsTracker.clickButton("chat_group_open_invite_on_success");
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        hideLoading();
                        // The toast shows the server's error code and description; the box keeps
                        // its old state.
                        showToast("开放邀请权限失败［" + e.getError() + ":" + e.getError_description() + "]");
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        hideLoading();
                        showToast("网络未连接，开放邀请权限失败");
                    }
                });
            } else {// make invitation limits close
                showLoading(R.string.f8);
                Selrovel.getMessageService().closeInviteLimit(conversationId, new SelrovelApiCallback(hostActivity) {
                    @Override
                    public void onSuccess(Object o) {
                        handleVoidResult((Callback.Void) o);
                    }

                    public void handleVoidResult(Callback.Void aVoid) {
                        hideLoading();
                        setInviteLimitsChecked(false);
                        syncSessionSettings();
                        StatsTracker.clickButton("chat_group_open_invite_off_success");
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        hideLoading();
                        showToast("关闭邀请权限失败［" + e.getError() + ":" + e.getError_description() + "]");
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        hideLoading();
                        showToast("网络未连接，关闭邀请权限失败");
                    }
                });
            }
        }

        private boolean isNetworkConnected(){
            // Reads network availability from the host activity.
            return NetworkUtils3.isNetworkAvailable(this.hostActivity);
        }

        private void showLoading(int resId){
            // The popup is created once and anchored to the invite-limit row; later calls only
            // change its message and show it again.
            if (loadingDialog == null) {
                loadingDialog = new LoadingPopup(this.hostActivity);
                loadingDialog.setAnchor(inviteLimitItem, 0, 0);
            }
            loadingDialog.setMessage(resId);
            loadingDialog.show();
        }

        private void hideLoading(){
            // Does nothing if no loading popup has been created.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
        }

    }
