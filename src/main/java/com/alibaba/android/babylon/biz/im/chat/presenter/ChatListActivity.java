/*
 * Runs one chat screen. It works out which conversation to show from the launching intent, loads
 * and pages its messages into a MessageAdapter through LoadChatData, and sends photos, dynamic
 * stickers, locations and cards through ChatMessageSender. The conversation's identity lives in
 * conversationId, conversationType ("OTO" or "MTM"), receiverIds and otoUid; the setters push each
 * change to the loader, the adapter and the shared ConversationState, so change them only through
 * the setters. Updates arrive three ways: a database observer that appends newer rows,
 * CommandCenter handlers registered under a per-instance category that patch rows by data id, and
 * activity results from pickers and editors. The window blocks screenshots except in non-secret
 * group chats.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.babylon.biz.im.chat.service.LoadChatData;
import com.alibaba.android.babylon.biz.im.chat.viewholder.UserMsgVipHolder;
import com.alibaba.android.babylon.biz.web.bridge.AlipayGiftHelper;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.common.media.VoiceModeManager;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.im.chat.view.ChatContentListView;
import com.alibaba.android.babylon.imageedit.home.activity.ImageEditActivity;
import com.alibaba.android.babylon.model.ChatBackgroundModel;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.GroupAddressBookModel;
import com.alibaba.android.babylon.model.ImageEditResultModel;
import com.alibaba.android.babylon.model.LWDSPaging;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.service.LWAPIService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityTracker;
import unnamed.BitmapManager;
import unnamed.BurnedMessageListener;
import unnamed.BurnMessageHelper;
import unnamed.BurnQueueWorker;
import unnamed.BurnReadSync;
import unnamed.BurnStateManager;
import unnamed.ChatDataCache;
import unnamed.ChatMessageDao;
import unnamed.ChatDraftHelper;
import unnamed.ChatInputData;
import unnamed.ChatListPrimaryConsumer;
import unnamed.ChatListSecondaryConsumer;
import unnamed.ChatMessageConsumer;
import unnamed.ChatMessageContextMenu;
import unnamed.ChatMessageSender;
import unnamed.ChatViewController;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.CommandRequest;
import unnamed.ConversationState;
import unnamed.CountdownManager;
import unnamed.EggManager;
import unnamed.ErrorKeyBuilder;
import unnamed.ExitBurnDispatcher;
import unnamed.ExitBurnListener;
import unnamed.FileHandler2;
import unnamed.FluentList;
import unnamed.FriendsCache;
import unnamed.GroupAddressBookDao;
import unnamed.GlobalCache;
import unnamed.SelrovelApiCallback;
import unnamed.ListUtils;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MediaManager;
import unnamed.MessageAdapter;
import unnamed.MessageSender;
import unnamed.MessageStoreUtil;
import unnamed.NetworkUtils3;
import unnamed.PreferenceUtils;
import unnamed.SessionDbHelper;
import unnamed.SessionHelper;
import unnamed.SessionSettingsCache;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.ToastUtils;
import unnamed.TranscodeServiceManager;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.XiamiPlayManager;

public class ChatListActivity extends BaseActionbarActivity implements LoadChatData.ChatAppender, ChatViewController.ChatSessionSource, ChatMessageSender.SendCondition {

    private static final String TAG = ChatListActivity.class.getSimpleName();
    /**
     * Static, so every open chat page shares it. onCreate overwrites it with the current session
     * uid, and the callbacks read it when merging session rows and saving drafts.
     */
    private static String userId = "";
    /**
     * One static Handler shared by all instances. Loader callbacks, the database observer and
     * adapter refreshes post to it, and onResume schedules its delayed refresh on it.
     */
    private static Handler mainHandler = new Handler();
    private LoadChatData chatDataLoader;
    private ChatMessageSender chatSender;
    private String sessionTypeName;
    /**
     * Receives the conversation-opened, message-shown and conversation-closed events.
     * addChatListener creates it lazily and skips duplicates, so it stays null until the first
     * loadChatFromIntent.
     */
    private FluentList<ExitBurnListener> chatListeners;
    private ExitBurnDispatcher chatNotifier;
    /**
     * setBurnDialog sets this together with burnCountDownState. While this dialog is showing,
     * every touch is also forwarded to it.
     */
    private ImageBurnShowDialog burnDialog;
    /**
     * Holds the last picked or captured image uris and the files built from them. processPictures
     * rebuilds pendingFiles, and each picture result nulls it so an old batch is not resent.
     */
    private List<Uri> pendingUris;
    private List<File> pendingFiles;
    /**
     * The uri of the photo taken from the input panel; it is kept across state save and restore.
     */
    private Uri captureUri;
    private MessageAdapter chatAdapter;
    /**
     * The message and row under the last long-press. The context menu builder and the item handler
     * read them, and a NewChat append passes them back to the adapter.
     */
    private MessageVO contextMessage;
    private ChatModel contextModel;
    private String conversationId;
    private String conversationTitle;
    private ArrayList<UserVO> chatUsers;
    /**
     * The ids of the people this chat was started with. A single entry makes the chat OTO in
     * resolveConversationTarget, and the field becomes null once a multi-user conversation is
     * created.
     */
    private ArrayList<String> receiverIds = null;
    private SessionSettings sessionSettings;
    private CommandCenter eventBus;
    private ImageEditResultModel imageEditResult;
    private ChatViewController uiController = null;
    /**
     * The unread count handed in by the intent. A non-zero value lets an Init load play the egg
     * effect on the newest message.
     */
    private int unreadCount = 0;
    /**
     * The input panel draft for the current conversation. It is parsed from the loader's page info
     * or defaulted, and ChatDraftHelper saves it back when the page finishes or switches
     * conversations.
     */
    private ChatInputData chatPageData = null;
    /**
     * Set when the settings page reports a cleared history, and reset by any send-success event.
     * While it is set, leaving the page broadcasts that the conversation has no history.
     */
    private boolean isClearingHistory = false;
    /**
     * Whether the edit page returned uris that still need converting to files. False means the
     * edited file already sits in cameraFile.
     */
    private boolean isProcessPic = true;
    private File cameraFile = null;
    /**
     * Holds either "OTO" or "MTM". Change it only through setConversationType so the adapter's
     * chat type follows.
     */
    private String conversationType = "OTO";
    /**
     * The secret flag read from the stored session row. isSecretChat falls back to it when the
     * intent carries no isSecret extra.
     */
    private boolean isSecret = false;
    /**
     * The peer uid of a one-to-one chat, null otherwise. It is also copied into ConversationState.
     */
    private String otoUid = null;
    private boolean showNickname = false;
    /**
     * True after a camera result and false after a picked-image result. getSourceType turns it
     * into "shoot" or "album" for the photo sender.
     */
    private boolean fromShoot = false;
    /**
     * The raw list position of the last long-pressed row, header views included. It is handed to
     * the adapter on NewChat appends.
     */
    private int contextPosition = 0;
    /**
     * Read from the closeActivity extra. When it is true, loadChatFromIntent finishes every
     * tracked activity.
     */
    public boolean shouldCloseOnFinish = false;
    /**
     * Whether album images were chosen at original quality; every later photo send reads it.
     */
    private boolean isHdOrigin = false;
    /**
     * loadChatFromIntent registers this as a chat event listener alongside chatNotifier.
     */
    private BurnedMessageListener chatState = new BurnedMessageListener();
    /**
     * Loader callbacks. Burn mode follows isBurnChat; a finished load shows the list and the
     * empty-state notice; a failed load only ends the loading UI; the last visible row is
     * announced to chatListeners.
     */
    LoadChatData.ChatLoadCallback chatDataCallback = new LoadChatData.ChatLoadCallback() {

        @Override
        public boolean isBurnMode() {
            return isBurnChat();
        }

        @Override
        public void onLoadFinished() {
            uiController.chatListView.showContentList();
            // The secret notice appears only when nothing was loaded and the chat is OTO or in
            // burn mode. Burn mode also hides the empty view, so only the notice remains.
            if (chatAdapter.isEmpty() && ("OTO".equals(getConversationType()) || isBurnMode())) {
                uiController.showSecretNotice(isBurnMode());
                if (isBurnMode()) {
                    uiController.chatListView.setEmptyViewVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadFailed() {
            uiController.onLoadComplete();
        }

        @Override
        public Handler getHandler() {
            return mainHandler;
        }

        @Override
        public void onLastChatVisible(ChatModel lastChat) {
            notifyNewChat(lastChat);
        }
    };
    /**
     * Callback for createNearbyGroup in createGroupFromIds. Both failure paths show a centered
     * toast and close the page, because no conversation exists to show.
     */
    private final com.selrovel.sdk.android.spi.http.Callback<ConversationVO> conversationCallback = new SelrovelApiCallback() {
        @Override
        public void onSuccess(Object object) {
            handleConversation((ConversationVO) object);
        }

        @Override
        public void onServiceException(ServiceException exception) {
            ToastUtils.showToastCentered(ChatListActivity.this, "创建群聊天失败[" + exception.getError() + ":" + exception.getError_description() + "]");
            finish();
        }

        @Override
        public void onNetworkException(NetworkException exception) {
            ToastUtils.showToastCentered(ChatListActivity.this, "网络未连接，发起群聊天失败！");
            finish();
        }

        // The new id is set first, so the session row merged into the database and the following
        // load both use it. The input panel is reset only after loading starts.
        public void handleConversation(ConversationVO result) {
            if (result != null) {
                setConversationId(result.getId());
                SessionModel model = SessionModel.createModelByConversationVO(userId, result);
                if (model != null) {
                    SessionDbHelper.mergeSessionModel(ChatListActivity.this, userId, model, false, true);
                }
                loadConversationData(conversationId, conversationTitle);
                uiController.resetInputPanel();
            }
        }
    };
    /**
     * One instance is reused for every context menu and refilled from contextMessage and
     * contextModel each time the menu is built.
     */
    private final ChatMessageContextMenu.MessageMenuInfo contextMenuData = new ChatMessageContextMenu.MessageMenuInfo();
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Nothing is built until a row has been long-pressed, because the long-click handler
            // in onCreate is what sets both fields.
            if (contextMessage == null || contextModel == null) {
                return;
            }
            contextMenuData.message = contextMessage;
            // isto is the flag onTaskSendSuccess sets on messages this user sent. The row status
            // lets the menu builder see whether the row is sending, failed or normal.
            contextMenuData.isSelf = contextModel.isto();
            contextMenuData.chatType = contextModel.getChatStatus();
            ChatMessageContextMenu.buildContextMenu(ChatListActivity.this, menu, v, menuInfo,
                    contextMenuData, getConversationType(), isBurnChat());
        }
    };
    /**
     * The delete action from the context menu. It goes through removeChatModel, so the database
     * row, the list row and the session summary all change together.
     */
    private final ChatMessageContextMenu.DeleteCallback contextMenuAction = new ChatMessageContextMenu.DeleteCallback() {
        @Override
        public void onDelete(ChatModel mCurrentChatModel) {
            removeChatModel(mCurrentChatModel);
        }
    };
    /**
     * The font size seen at creation, or -1 when none is stored. onResume compares it with the
     * stored preference to redraw rows after a change.
     */
    private float chatFontSize = -1;
    /**
     * Measured lazily on the first touch; -1 means not yet measured.
     */
    private int statusBarHeight = -1;
    private int burnCountDownState = 0;
    /**
     * Database observer callback. With an empty list it does an Init load with the unread count
     * forced to 1: local rows for OTO, queryChats for others. Otherwise it fetches only rows newer
     * than the last shown one as a NewChat append. The query runs in this callback and only the
     * append is posted to the main handler.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ChatModel> models;
            int showSize = chatAdapter.getCount();
            final LoadChatData.Operation operation;
            if (showSize <= 0) {
                operation = LoadChatData.Operation.Init;
                chatDataLoader.setUnreadCount(1);
                if ("OTO".equals(getConversationType())) {
                    models = chatDataLoader.loadLocalChats();
                } else {
                    models = chatDataLoader.queryChats(operation, -1, false);
                }
            } else {
                models = queryNewerChats();
                operation = LoadChatData.Operation.NewChat;
            }
            final List<ChatModel> list = models;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    uiController.chatListView.setEmptyViewVisibility(View.GONE);
                    appendChats(operation, list);
                }
            });
        }
    };
    /**
     * The newest message id and modify time from the receveMessage event. They are written and
     * read as a pair under the activity lock, and queryNewerChats uses them once.
     */
    private String lastMessageId = null;
    private long lastModifyTime = -1;

    /**
     * Handles a relaunch of this page. Album and image-edit returns send pictures into the current
     * chat and stop there. Any other intent switches the page to the requested conversation,
     * unless it is already shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so later getIntent calls, such as those in isSecretChat and
        // loadChatFromIntent, read the new extras.
        setIntent(intent);
        if (getIntent() == null) {
            return;
        } else if (intent.getBooleanExtra("isFromPhotoLibrary", false)) {
            // 从相册列表页或与相册入口页面跳转过来的时候，需要处理图片发送
            handleAlbumIntent(intent);
            return;
        } else if (intent.getBooleanExtra("isFromImageEdit", false)) {
            handleImageEditIntent(intent);
            return;
        }
        String preConversationId = conversationId;
        String tempConversationId = intent.getStringExtra("conversationId");
        // An empty incoming id also reloads, since a user-based intent carries no conversation id.
        // The current conversation's draft is saved before its fields are replaced.
        if (TextUtils.isEmpty(tempConversationId) || !tempConversationId.equals(preConversationId)) {
            SessionModel.SessionType sessionType = SessionModel.SessionType.Chat;
            ConversationState.getInstance().setUserId(null); // 清除otouid，否则查目标conversationid的数据会查不到
            ChatDraftHelper.updateChatInputDraft(ChatListActivity.this, sessionType, conversationId,
                    userId, chatPageData, uiController.inputPanel, chatDataLoader.getPageInfo());
            ArrayList<UserVO> users = (ArrayList<UserVO>) intent.getSerializableExtra("users");
            // When the page and the new intent each hold exactly one user, the switch is between
            // one-to-one chats. The same peer leaves the page as it is; a different peer drops the
            // old conversation id so the new chat is looked up by user.
            boolean isOnlyOneUser = (users != null && users.size() == 1 && chatUsers != null && chatUsers.size() == 1);
            if (isOnlyOneUser) {
                String uid = users.get(0).getId();
                String cuid = chatUsers.get(0).getId();
                setConversationType("OTO");
                if (cuid.equals(uid)) {
                    return;
                }
                setConversationId((String) null); // 单聊的情况下，没有conversationid
            }
            // Cleared so loadConversationData parses or defaults the draft of the new conversation
            // instead of keeping the old one.
            chatPageData = null;
            loadChatFromIntent(getIntent(), false);
            sessionTypeName = intent.getStringExtra("sessionTypeName");
        }
    }

    /**
     * Album results. A single non-original image that is not extremely long goes to the edit page
     * first. Original-quality images, several images or a long image are sent directly.
     */
    private void handleAlbumIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<String> bitmapUrls = intent.getStringArrayListExtra("album_select_picture_urls");
        // Stored on the activity because the later photo sends read isHdOrigin, not the intent.
        isHdOrigin = intent.getBooleanExtra("album_hd_origin_image", false);
        if (bitmapUrls == null || bitmapUrls.size() == 0) {
            // 没有选择图片直接返回
            return;
        }
        // 只有单张非原图且不是长图才需要发送到编辑页
        if (!isHdOrigin && bitmapUrls.size() == 1) {
            String path = bitmapUrls.get(0);
            BitmapManager bitmapFactory = new BitmapManager(this);
            BitmapFactory.Options options = bitmapFactory.decodeBounds(Uri.fromFile(new File(path)));
            // An extreme aspect ratio skips the editor and sends the image as it is.
            boolean isLongImage = BitmapManager.isExtremeOptionsRatio(options);
            if (!isLongImage) {
                // 非长图，跳转至编辑页
                Intent filter = new Intent(this, ImageEditActivity.class);
                filter.putExtra("conversationType", conversationType);
                filter.putExtra("hdImage", isHdOrigin); // 从相册选择图片的时候，带入是否是原图的参数
                filter.putExtra("bitmapUrl", Uri.fromFile(new File(path)));
                filter.putExtra("isSupportDynamicChartlet", true); // 支持动态贴图
                // The burn switch is offered for OTO and burn chats. The initial burn state comes
                // from key_album_never_burn, which defaults to true, so without that extra the
                // image starts as non-burn.
                boolean isShowBurn = "OTO".equals(conversationType) || isBurnChat();
                boolean isBurn = !intent.getBooleanExtra("key_album_never_burn", true);
                filter.putExtra("is_burn_image", isBurn);
                filter.putExtra("is_show_burn_switch", isShowBurn);
                // Passed to the editor under the "from" extra. When this intent comes back, its
                // isFromImageEdit flag makes onNewIntent call handleImageEditIntent.
                Intent from = new Intent(this, ChatListActivity.class);
                from.putExtra("isFromImageEdit", true); // 标志来自于图片编辑页
                filter.putExtra("from", from);
                startActivity(filter);
            } else {
                sendAlbumPictures(intent, bitmapUrls);
            }
        } else {
            // A direct send is burn only in OTO or burn chats, and only when the album did not
            // flag never-burn. The result is stored on the intent for sendAlbumPictures to read.
            boolean isBurn = ("OTO".equals(conversationType) || isBurnChat())
                    && !intent.getBooleanExtra("key_album_never_burn", true);
            intent.putExtra("is_burn_image", isBurn);
            // 发送多张图片
            sendAlbumPictures(intent, bitmapUrls);
        }
    }

    /**
     * Clears any earlier sticker result first, so sendPictureUris sends plain photos, then turns
     * each path into a file uri.
     */
    private void sendAlbumPictures(Intent intent, ArrayList<String> bitmapUrls) {
        boolean isBurnImage = intent.getBooleanExtra("is_burn_image", false);
        imageEditResult = null;
        List<Uri> uris = new ArrayList<Uri>();
        if (bitmapUrls != null && bitmapUrls.size() > 0) {
            for (int i = 0; i < bitmapUrls.size(); i++) {
                uris.add(Uri.fromFile(new File(bitmapUrls.get(i))));
            }
        }
        sendPictureUris(uris, isBurnImage);
    }

    /**
     * Return from the edit page: one edited file and an optional dynamic sticker result are sent
     * with the burn choice made on that page.
     */
    private void handleImageEditIntent(Intent intent) {
        // 处理从图片编辑页返回的数据
        boolean isBurnImage = intent.getBooleanExtra("is_burn_image", false);
        String filePath = intent.getStringExtra("filePath");
        imageEditResult = (ImageEditResultModel) intent.getSerializableExtra("imageEditResult"); // 动态贴图数据
        // 发送编辑页面返回的图片
        List<Uri> uris = new ArrayList<Uri>();
        File file = new File(filePath);
        uris.add(Uri.fromFile(file));
        sendPictureUris(uris, isBurnImage);
    }

    /**
     * Shared send path for album and editor results. A non-empty sticker list takes priority over
     * the files. For both kinds, a non-burn send in a one-to-one chat uses the exit-burn sender
     * variant; every other case uses the regular variant with the burn flag.
     */
    private void sendPictureUris(List<Uri> uris, final boolean isBurnImage) {
        try {
            // 处理发送图片,这里大部分代码和onActivityResult一模一样
            if (uris.size() > 0) {
                // isProcessPic is passed as true, so processPictures converts the uris to files
                // and calls this handler at once.
                processPictures(uris, true, isBurnImage, new FileHandler2() {
                    @Override
                    public void handleFiles(File... files) {
                        if (imageEditResult != null && imageEditResult.mImageEditGifList.size() > 0) {
                            if (!isBurnImage && uiController.isOneToOne()) {
                                chatSender.sendExitBurnDynamicImage(imageEditResult, receiverIds, conversationId);
                            } else {
                                chatSender.sendDynamicImage(imageEditResult, receiverIds, conversationId, isBurnImage); // 动态贴图
                            }
                        } else {
                            if (!isBurnImage && uiController.isOneToOne()) {
                                chatSender.sendExitBurnPhotos(files, false, isHdOrigin, getSourceType(), receiverIds,
                                        conversationId);
                            } else {
                                chatSender.sendPhotos(files, false, isHdOrigin, getSourceType(), receiverIds,
                                        conversationId, isBurnImage);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception is logged under the IM UI key instead of reaching the caller.
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_UI-001"), "ChatListActivity onOpenFromPhotoLibrary", e, true);
        }
    }

    /*
     * 保存拍照uri信息
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null capture uri is saved. onRestoreInstanceState reads the same "uri" key
        // and gets null when nothing was saved.
        super.onSaveInstanceState(outState);
        if (captureUri != null) {
            outState.putParcelable("uri", captureUri);
        }
    }

    /*
     * 还原拍照uri
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        captureUri = savedInstanceState.getParcelable("uri");
    }

    /**
     * 禁止截屏和录屏
     */
    private void setSecureWindow() {
        Window win = getWindow();
        if (win != null) {
            win.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 清除禁止截屏和录屏
     */
    private void clearSecureWindow() {
        Window win = getWindow();
        if (win != null) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Setup order matters. The view controller must exist before the adapter and loader use its
     * views. eventBus must be assigned before registerSessionListeners. The loader must exist
     * before loadChatFromIntent, whose setConversationId calls it. The send-mode icon and the
     * screenshot rule come last because they depend on the conversation type that
     * loadChatFromIntent sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置页面不可截屏
        setSecureWindow();
        chatNotifier = new ExitBurnDispatcher(this);
        userId = UserSession.getInstance().getUid();
        // A static field on ChatMessageType, so every page shares the token set here.
        ChatMessageType.clientId = LWAPIService.sXiamiAppToken;
        uiController = ChatViewController.create(this, mainHandler, userId, this);
        setContentView(uiController.getRootView());
        chatSender = new ChatMessageSender(getContext(), this);
        chatAdapter = new MessageAdapter(this, contextMenuListener);
        uiController.setupPage(fragmentManager, savedInstanceState, new ChatContentListView.PageLoader() {
            @Override
            public void loadPreviousPage() {
                chatDataLoader.loadOlderMessages();
            }

            @Override
            public boolean hasPreviousPage() {
                // A non-zero burn countdown state from setBurnDialog suppresses exactly one
                // previous-page load, then resets to 0.
                if (burnCountDownState != 0) {
                    burnCountDownState = 0;
                    return false;
                }
                return true;
            }
        });
        uiController.messageListView.setOnCreateContextMenuListener(contextMenuListener);
        // A long-press records the row before the menu opens. Adapter positions exclude list
        // headers, so the header count is subtracted: with one header, a press at list position 5
        // selects adapter item 4.
        uiController.messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    uiController.selectedPosition = position - uiController.messageListView.getHeaderViewsCount();
                    contextModel = (ChatModel) chatAdapter.getItem(uiController.selectedPosition);
                    contextMessage = (MessageVO) contextModel.getContent();
                    uiController.messageListView.showContextMenu();
                    contextPosition = position;
                    return true;
                } catch (Exception e) {
                    Logger2.debug("error", e.getMessage(), e);
                }
                return false;
            }
        });
        // The loader gets the adapter and the list views so it can fill them, and saved state is
        // restored into it before the first load.
        chatDataLoader = new LoadChatData(getContext(), userId, this, chatDataCallback,
                chatAdapter, uiController.chatListView, uiController.getBottomBarLayout());
        chatDataLoader.setSavedState(savedInstanceState);
        eventBus = CommandCenter.getInstance();
        registerSessionListeners();
        // The second argument is true only on a fresh start with no saved state.
        loadChatFromIntent(getIntent(), savedInstanceState == null);
        // chatReceiver fires on chat database changes and pulls new rows into the list; onDestroy
        // unregisters it.
        ChatMessageDao.registerObserver(this, ChatMessageDao.class, chatReceiver);
        chatFontSize = PreferenceUtils.getInstance().getFloat("prefer_chat_font_size", -1);
        sessionTypeName = getIntent().getStringExtra("sessionTypeName");
        // OTO and burn chats start with send-mode icon 1; all others start with 2.
        if ("OTO".equalsIgnoreCase(conversationType) || isBurnChat()) {
            uiController.setSendModeIcon((byte) 1);
        } else {
            uiController.setSendModeIcon((byte) 2);
        }
        BurnQueueWorker.getInstance().init(this);
        // 群聊非秘密会话中允许截屏
        if (isMtmType() && !isSecretChat()) {
            // Only non-secret group chats drop the screenshot block set at the start of onCreate.
            clearSecureWindow();
        }
    }

    /**
     * 改变声音图标
     */
    private void refreshVoiceMode() {
        uiController.updateVoiceModeIcon(VoiceModeManager.getVoiceMode(this));
    }

    @Override
    protected void onStart() {
        uiController.chatListView.enableInputPanelFlag();
        super.onStart();
    }

    /**
     * Reads a conversation from an intent. Type, users, title and unread count are taken first. A
     * known conversation id then loads directly; a user list looks up or creates a conversation
     * over the network; an intent with neither closes the page.
     */
    private void loadChatFromIntent(Intent intent, boolean isRestoreActivity) {
        uiController.setUnreadCount(ChatDataCache.getInstance().getUnreadCount());
        String type = intent.getStringExtra("conversationType");
        if (!StringUtils.isBlank(type)) {
            setConversationType(type);
        }
        chatUsers = (ArrayList<UserVO>) intent.getSerializableExtra("users");
        setConversationTitle(intent.getStringExtra("conversationTitle"));
        unreadCount = intent.getIntExtra("unreadCount", 0);
        chatDataLoader.setUnreadCount(unreadCount);
        uiController.chatListView.setHasUnloadData(true);
        // Both listeners are added on every call. addChatListener ignores ones already present, so
        // repeated intents do not duplicate events.
        addChatListener(chatNotifier);
        addChatListener(chatState);
        setConversationId(intent.getStringExtra("conversationId"));
        chatDataLoader.setConversationId(conversationId);
        if (!TextUtils.isEmpty(conversationId)) {
            loadConversationData(conversationId, conversationTitle);
            Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_UI-001"),
                    "loadDataByConversationId:" + conversationId, true);
        } else if (chatUsers != null && chatUsers.size() > 0) {
            setConversationTitle("聊天");
            // With the stranger extra, a nearby group is created from the users. Otherwise the
            // users are matched to an existing conversation or a new one is created.
            if (intent.getBooleanExtra("stranger", false)) {
                createChatWithUsers(chatUsers);
            } else {
                startChatWithUsers(chatUsers, intent.getBooleanExtra("isSecret", false));
            }
            Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_UI-001"),
                    "create new chat by users", true);
        } else {
            finish();
        }
        shouldCloseOnFinish = intent.getBooleanExtra("closeActivity", false);
        if (shouldCloseOnFinish) {
            ActivityTracker.finishTrackedActivities();
        }
    }

    /**
     * Collects the user ids, publishes them as the current receivers (also to the gift helper) and
     * requests a nearby group with them.
     */
    private void createChatWithUsers(ArrayList<UserVO> users) {
        ArrayList<String> receiverIds = new ArrayList<String>(users.size());
        for (int i = 0; i < users.size(); i++) {
            receiverIds.add(users.get(i).getId());
        }
        this.receiverIds = receiverIds;
        AlipayGiftHelper.currentReceiverIds = this.receiverIds;
        createGroupFromIds(receiverIds, false);
    }

    /**
     * Joins the ids into one comma-separated string: ["u1","u2"] builds "u1,u2," and the last
     * comma is cut to give "u1,u2". A null or empty list does nothing. If the request throws, the
     * page closes.
     */
    private void createGroupFromIds(ArrayList<String> receiverIds, boolean isFromAddOperation) {
        if (receiverIds == null || receiverIds.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String uid : receiverIds) {
            sb.append(uid);
            sb.append(",");
        }
        String uids = sb.toString();
        if (uids.length() == 0) {
            return;
        }
        uids = uids.substring(0, uids.length() - 1);
        uiController.stopRefreshing();
        try {
            Selrovel.getLocService().createNearbyGroup(uids, conversationCallback);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Appends one locally prepared message unless a row with the same data id is already listed,
     * so a repeated prepare event does not add a second copy.
     */
    private void appendChatModel(ChatModel model) {
        if (model == null) {
            return;
        }
        int position = chatAdapter.indexOfDataId(model.getDataId());
        if (position < 0) {
            ArrayList<ChatModel> models = new ArrayList<ChatModel>();
            models.add(model);
            appendChats(LoadChatData.Operation.AddNewChat, models);
        }
    }

    /**
     * With one user, the conversation is fetched by receiver id. On success its id, and its title
     * when non-empty, are adopted before loading; failures only show a load error and keep the
     * page open. With several users, a new multi-user conversation is created, secret when
     * requested.
     */
    private void startChatWithUsers(ArrayList<UserVO> users, boolean isSecret) {
        uiController.stopRefreshing();
        ArrayList<String> receiverIds = new ArrayList<String>(users.size());
        for (int i = 0; i < users.size(); i++) {
            receiverIds.add(users.get(i).getId());
        }
        this.receiverIds = receiverIds;
        AlipayGiftHelper.currentReceiverIds = this.receiverIds;
        if (users.size() == 1) {
            setConversationTitle(users.get(0).getName());
            Selrovel.getMessageService().getConversation(null, receiverIds,
                    new SelrovelApiCallback() {
                        @Override
                        public void onServiceException(ServiceException exception) {
                            uiController.showLoadError("发起聊天出错(>_<)~ ");
                            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-001"),
                                    "getConversation by receiverIds ServiceException", true);
                        }

                        @Override
                        public void onNetworkException(NetworkException exception) {
                            uiController.showLoadError("网络未连接，发起聊天出错(>_<)~ ");
                            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-002"),
                                    "getConversation by receiverIds NetworkException", true);
                        }

                        @Override
                        public void onSuccess(Object object) {
                            handleConversation((ConversationVO) object);
                        }

                        public void handleConversation(ConversationVO result) {
                            if (result != null) {
                                setConversationId(result.getId());
                                if (!TextUtils.isEmpty(result.getTitle())) {
                                    setConversationTitle(result.getTitle());
                                }
                                Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-004"),
                                        "getConversation by receiverIds success, chatid is:" + result.getId(), true);
                                loadConversationData(conversationId, conversationTitle);
                            }
                        }
                    });
        } else {
            // subType "secret" requests a secret conversation; an empty string requests a normal
            // one.
            String subType = isSecret ? "secret" : "";
            createMultiUserChat(receiverIds, subType, false);
        }
    }

    /**
     * Creates a multi-user conversation. isFromAddOperation decides how a failure ends: when
     * adding members, the page stays open and its loading UI completes; when starting a new group,
     * the page closes.
     */
    private void createMultiUserChat(ArrayList<String> receiverIds, String subType, final boolean isFromAddOperation) {
        uiController.stopRefreshing();
        Selrovel.getMessageService().createConversation(receiverIds, subType,
                new SelrovelApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleConversation((ConversationVO) object);
                    }

                    @Override
                    public void onServiceException(ServiceException exception) {
                        if (isFromAddOperation) {
                            ToastUtils.showToastCentered(ChatListActivity.this, "服务器处理出错，添加成员失败");
                            uiController.onLoadComplete();
                        } else {
                            ToastUtils.showToastCentered(ChatListActivity.this, "创建群聊天失败["
                                    + exception.getError() + ":"
                                    + exception.getError_description() + "]");
                            finish();
                        }
                        Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM",
                                "L_HTTP-001"), "create MutiUser chat ServiceException",
                                true);
                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {
                        if (isFromAddOperation) {
                            ToastUtils.showToastCentered(ChatListActivity.this, "网络未连接，添加成员失败");
                            uiController.onLoadComplete();
                        } else {
                            ToastUtils.showToastCentered(ChatListActivity.this, "网络未连接，发起群聊天失败！");
                            finish();
                        }
                        Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM",
                                "L_HTTP-002"), "create MutiUser chat NetworkException",
                                true);
                    }

                    // On success receiverIds is cleared, so resolveConversationTarget takes the
                    // type from the stored session row instead of the receiver list. The session
                    // row is merged into the database before the conversation loads.
                    public void handleConversation(ConversationVO result) {
                        StatsTracker.clickButton("chat_group_add_success");
                        if (result != null) {
                            ChatListActivity.this.receiverIds = null;
                            setConversationId(result.getId());
                            setConversationTitle(result.getTitle());
                            SessionModel model = SessionModel.createModelByConversationVO(userId, result);
                            if (model != null) {
                                SessionDbHelper.mergeSessionModel(ChatListActivity.this, userId, model, false, true);
                            }
                            loadConversationData(conversationId, conversationTitle);
                            Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM",
                                    "L_HTTP-004"), "create MutiUser chat success", true);
                        }
                    }
                });
    }

    /**
     * Opens a conversation in the page, in this order: listeners learn about it, the adapter clear
     * is posted, resolveConversationTarget fixes the type, and only then do the input panel and
     * the background load receive the type. Loading runs on the async pool: OTO enters the
     * conversation, burn chats load unread rows, and others load the conversation normally.
     */
    private void loadConversationData(final String conversationId, String conversationTitle) {
        notifyListenersReady();
        uiController.stopRefreshing();
        chatDataLoader.refreshPageInfo(conversationId);
        if (chatAdapter != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.clearChats();
                }
            });
        }
        resolveConversationTarget();
        uiController.inputPanel.setConversation(getConversationType(), isBurnChat());
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                if ("OTO".equals(getConversationType())) {
                    chatDataLoader.enterConversation(conversationId);
                } else if (isBurnChat()) {
                    chatDataLoader.loadUnreadChats(conversationId);
                } else {
                    chatDataLoader.loadConversation(conversationId);
                }
            }
        });
        // The draft comes from the loader's page info, so refreshPageInfo above must run first for
        // the draft to belong to this conversation. When no draft is stored, or parse gives null,
        // the default is used.
        String pageData = chatDataLoader.getPageInfo().getPageData();
        if (!TextUtils.isEmpty(pageData)) {
            chatPageData = ChatInputData.parse(pageData);
        }
        if (chatPageData == null) {
            chatPageData = ChatInputData.createDefault();
        }
        // The background may be null (default key static_bg01), a resource key string, or a Uri.
        Object bgUri = uiController.getChatBackground();
        // 更新昵称显示隐藏
        refreshNicknameVisibility();
        if (bgUri == null) {
            String defaultUri = "static_bg01";
            uiController.setBackgroundRes(defaultUri, false);
        } else if (bgUri instanceof String) {
            uiController.setBackgroundRes((String) bgUri, false);
        } else {
            uiController.setBackgroundUri((Uri) bgUri, false);
        }
        ConversationState.getInstance().pushConversation(conversationId);
        setConversationTitle(conversationTitle);
        loadSessionSettings();
        // The mention watcher is detached while the draft is written into the input box and
        // attached again afterwards, so the watcher does not react to the draft text.
        uiController.detachAtWatcher();
        uiController.inputPanel.setInputData(chatPageData);
        uiController.attachAtWatcher();
    }

    /**
     * on item select from context menu
     *
     * @param item the selected menu item
     * @return true if consumed, false if not
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Packs the long-pressed message, row, conversation and list into the context the menu
        // handler needs. Items it does not handle go to the base class.
        ChatMessageContextMenu.ChatMenuContext factor = new ChatMessageContextMenu.ChatMenuContext();
        factor.messageVO = contextMessage;
        factor.conversationId = conversationId;
        factor.chatModel = contextModel;
        factor.listView = uiController.messageListView;
        boolean result = ChatMessageContextMenu.onContextItemSelected(item, this, factor, contextMenuAction);
        return result ? true : super.onContextItemSelected(item);
    }

    /**
     * remove chat model from db, update adapter.
     *
     * @param model the chat model to be removed.
     */
    public void removeChatModel(ChatModel model) {
        // Deletes the row's database record by data id and type, then removes the row from the
        // adapter if it is still listed. The session summary is resynced last, so the conversation
        // list reflects the new newest message.
        String dataId = model.getDataId();
        ChatMessageDao.deleteChatByChatId("", model.getConversationId(), dataId, model.getDataType() + "", TaskCategory.PSMS.name(), false);
        int pos = chatAdapter.indexOfDataId(dataId);
        if (pos >= 0 && pos < chatAdapter.getItems().size()) {
            chatAdapter.getItems().remove(pos);
            chatAdapter.notifyDataSetChanged();
        }
        syncSessionWithChat();
    }

    /**
     * update session list according to the latest chat & session. update session if necessary
     */
    private void syncSessionWithChat() {
        // Compares the stored session summary with the newest chat row and rewrites the summary
        // only when needed. With no rows left, the content is cleared to an empty normal entry
        // that keeps the old time. A different modify time or a non-normal status rewrites
        // content, time and status from the newest message.
        SessionModel.SessionType sessionType = SessionModel.SessionType.Chat;
        HashMap<String, Object> objs = SessionDbHelper.queryByOtouid(userId, conversationId, sessionType);
        if (objs == null || objs.size() <= 0)
        {
            return;
        }
        long sessiontime = Long.parseLong(objs.get("Lstmodify") + "");
        String ContentStatus = String.valueOf(objs.get("ContentStatus"));
        String ActionContent = String.valueOf(objs.get("ActionContent"));
        ChatModel newestChatModel = ChatMessageDao.queryLatestModifiedChat(UserSession.getInstance().getUid(), "0", conversationId);
        if (newestChatModel == null) {
            SessionDbHelper.updateContent(userId, conversationId, sessionType, "", null,
                    "normal", sessiontime, 0, true);
        } else {
            // Session time 1000 with a newest row at 1000 and status normal means no update. A
            // newest row at 1200, or a status of sending, triggers one.
            boolean isSessionNeedUpdate = sessiontime != newestChatModel.getLstModify() ;
            if (!isSessionNeedUpdate) {
                isSessionNeedUpdate = !"normal".equals(ContentStatus) ;
            }
            if (isSessionNeedUpdate) {
                String newSessionContent = null;
                String newDataStatus = null;
                long newLstModify = sessiontime;
                Object object = newestChatModel.getContent();
                MessageVO messageVO = (MessageVO) object;
                if (object != null) {
                    newSessionContent = SessionModel.getSessionContentByMessage(ActionContent,
                            messageVO);
                    // Reset to -1 before the message's creation time is read, so a message without
                    // one is written with -1 instead of the old session time.
                    newLstModify = -1;
                    try {
                        newLstModify = messageVO.getCreatedAt().getTime();
                    } catch (Throwable tr) {
                        // ignore it
                    }
                    // Row status 2 maps to sending, 3 to fail and anything else to normal. When
                    // the row has no content, the status stays null.
                    switch (newestChatModel.getChatStatus()) {
                        case 2:
                            newDataStatus = "sending";
                            break;
                        case 3:
                            newDataStatus = "fail";
                            break;
                        default:
                            newDataStatus = "normal";
                            break;
                    }
                }
                // Status 1 on an audio message sets the session status to 1, the new-voice-message
                // mark described by the existing comment.
                int sessionStatus = 0;
                // 新消息是语音消息,标记语音消息状态为新消息
                if (newestChatModel.getChatStatus() == 1
                        && newestChatModel.isAudioMessage()) {
                    sessionStatus = 1;
                }
                SessionDbHelper.updateContent(userId, conversationId, sessionType,
                        newSessionContent, null, newDataStatus, newLstModify, sessionStatus, true);
            }
        }
    }

    /**
     * Resolves the chat type and the target user of the current conversation.
     */
    private void resolveConversationTarget() {
        // A single receiver means a one-to-one chat started from users. The type becomes OTO, the
        // peer uid goes into ConversationState, and the peer card is shown when exactly one user
        // was passed.
        if (receiverIds != null && receiverIds.size() == 1) {
            setConversationType("OTO");
            otoUid = receiverIds.get(0);
            ConversationState.getInstance().setUserId(otoUid); // 新增单聊时设置对端uid
            if (chatUsers != null && chatUsers.size() == 1) {
                uiController.showUserCard(chatUsers.get(0));
            }
        } else {
            otoUid = null;
            // Without receivers, the type comes from the stored session row. An explicit subType
            // of MTM or OTO wins. Next, an actionContent containing MTM means a group. Otherwise
            // the chat is OTO, except when actionContent is null and the type was already MTM. The
            // voice-call button is shown only for OTO.
            if (conversationId != null) {
                SessionModel.SessionType sessiontype = SessionModel.SessionType.Chat;
                HashMap<String, String> sessionMap = SessionDbHelper.queryActionContentMap(this, userId, sessiontype, conversationId);
                String actionContent = "";
                String subType = "";
                // 单聊的情况需要构建userVO，以展示对端用户名片
                if (sessionMap != null) {
                    actionContent = sessionMap.get("actionContent");
                    String otouid = sessionMap.get("otouid");
                    subType = sessionMap.get("subType");
                    isSecret = Boolean.parseBoolean(sessionMap.get("isSecret"));
                    // A user card is built from the stored peer uid and the conversation title.
                    // When that uid is empty, otoUid stays null.
                    UserVO userVO = new UserVO();
                    userVO.setId(otouid);
                    userVO.setName(conversationTitle);
                    uiController.showUserCard(userVO);
                    if (!TextUtils.isEmpty(otouid)) {
                        otoUid = otouid;
                        ConversationState.getInstance().setUserId(otoUid);
                    }
                }

                if (!TextUtils.isEmpty(subType) && "MTM".equals(subType)) { // 以MTM的方式返回
                    setConversationType("MTM");
                    uiController.setVoipButtonVisible(View.GONE);
                } else if (!TextUtils.isEmpty(subType) && "OTO".equals(subType)) { // 以OTO的方式返回
                    setConversationType("OTO");
                    uiController.setVoipButtonVisible(View.VISIBLE);
                } else if (TextUtils.isEmpty(actionContent) || !actionContent.contains("MTM")) {
                    if (actionContent == null && "MTM".equals(conversationType)) { // 会话尚未记录时，按传入的群聊类型处理
                        setConversationType("MTM");
                        uiController.setVoipButtonVisible(View.GONE);
                    } else {
                        setConversationType("OTO");
                        uiController.setVoipButtonVisible(View.VISIBLE);
                    }
                } else { // actionContent中含有MTM，以群聊形式处理
                    setConversationType("MTM");
                    uiController.setVoipButtonVisible(View.GONE);
                }
            }
        }
    }

    /**
     * Nicknames show only in group chats. They follow whatever sessionSettings holds at this
     * moment, or default to shown when it is null. The adapter update is posted to the main
     * handler.
     */
    private void refreshNicknameVisibility() {
        if ("MTM".equals(conversationType)) {
            if (sessionSettings != null) {
                showNickname = sessionSettings.isShowNickname();
            } else {
                showNickname = true;
            }
        } else {
            showNickname = false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.toggleShowSelection(showNickname);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open input panel. Only when the panels are already closed does it
        // take onChatClick's exit path.
        if (uiController.inputPanel.isToolbarShowing()) {
            uiController.inputPanel.hideAllPanels();
        } else {
            this.onChatClick();
        }
    }

    /**
     * Sends results, such as deleted or cleared conversations, to receivers of the chat-list back
     * action.
     */
    private void sendChatBroadcast(Intent intent) {
        intent.setAction("com.alibaba.android.babylon.chatlist.back");
        sendBroadcast(intent);
    }

    /**
     * Sends a resumeNotify command with the session id through MessageSender; it is skipped while
     * no conversation id exists.
     */
    private void notifyResumeEvent() {
        if (!TextUtils.isEmpty(conversationId)) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("chatListPage:resumeNotify", MapTool.create().put("sessionId", conversationId).value()));
        }
    }

    /**
     * Marks the page active in ConversationState, re-registers the conversation and allows
     * autoplay. On the single-thread pool it reconnects the music and transcode listeners, then
     * runs a row refresh and notification cancel 300 ms later. It also redraws rows after a font
     * size change and marks group sessions read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ConversationState.getInstance().setPaused(false);
        if (conversationId != null) {
            ConversationState.getInstance().pushConversation(conversationId);
        }
        uiController.setAutoPlayAllowed(true);
        notifyResumeEvent();
        ThreadPools.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                // The music player is registered only when the list holds a shared music message
                // and it is not registered yet.
                if (!XiamiPlayManager.getInstance().isRegistered() && chatAdapter.hasShareSdkMusic()) {
                    XiamiPlayManager.getInstance().register();
                }
                XiamiPlayManager.getInstance().setStateListener(new XiamiPlayManager.PlayStateCallback() {
                    @Override
                    public void onStateChanged(int state) {
                        chatAdapter.refreshVisibleParams(null);
                    }
                });
                TranscodeServiceManager.getInstance().resumeSession(ChatListActivity.this);
                TranscodeServiceManager.getInstance().setListener(new TranscodeServiceManager.TranscodeListener() {
                    @Override
                    public void onProgress(String hash, int percent) {
                        Map<String, Object> param = MapTool.create().put("thumb", hash).put("progress", percent).value();
                        chatAdapter.refreshVisibleParams(param);
                    }

                    // Completion needs no UI work here and always reports true.
                    @Override
                    public boolean onComplete(String hash, String fileFrom, int duration) {
                        return true;
                    }
                });
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.refreshVisibleParams(null);
                        if (conversationId != null) {
                            int length = conversationId.length();
                            if (conversationId != null && !conversationId.equals("")) {
                                // The notification id is the conversation id parsed as an integer,
                                // using only its last nine characters when it is longer. For
                                // example, "1234567890123" gives 567890123, while "12345" is used
                                // whole.
                                NotificationManage.getInstance(ChatListActivity.this).cancel(Integer.valueOf(length > 9 ? conversationId.substring(length - 9) : conversationId).intValue());
                            }
                            ConversationState.getInstance().setPaused(false);
                            // The global connection and cache maps are emptied only when a
                            // conversation id exists.
                            GlobalCache.connections.clear();
                            GlobalCache.cache.clear();
                        }
                    }
                }, 300);
            }
        });
        float fontSize = PreferenceUtils.getInstance().getFloat("prefer_chat_font_size", -1);
        // Rows are redrawn only when the stored font size differs by more than 0.000001 from the
        // size last seen.
        if (!isFloatEqual(chatFontSize, fontSize) && chatAdapter != null) {
            Logger2.warn("devuser", "ChatListActivity    size changed");
            chatAdapter.notifyDataSetChanged();
            chatFontSize = fontSize;
        }
        // Group sessions with a known session type name are marked read on every resume.
        if (conversationType.equalsIgnoreCase("MTM") && !StringUtils.isBlank(sessionTypeName)) {
            SessionHelper.markSessionRead(null, SessionModel.getSessionTypeByName(sessionTypeName), conversationId);
        }
    }

    /**
     * Compares floats with a fixed tolerance: 16.0f and 16.0000005f count as equal.
     */
    private static boolean isFloatEqual(float f1, float f2) {
        return Math.abs(f1 - f2) < 0.000001f;
    }

    /**
     * Reverses onResume. It pauses ConversationState, clears the page id, disallows autoplay,
     * stops voice and media playback, hides the toolbar, and detaches the music and transcode
     * listeners. It also registers a burn-state listener that redraws rows.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ConversationState.getInstance().setPaused(true);
        ConversationState.getInstance().setPageId("");
        uiController.setAutoPlayAllowed(false);
        BurnStateManager.getInstance().addListener(new BurnStateManager.Listener() {
            @Override
            public void onStateChanged() {
                chatAdapter.notifyDataSetChanged();
            }
        });
        try {
            VoicePlayView.stopAll();
            MediaManager.getInstance().stop();
        } catch (Throwable tr) {
            Logger2.error(TAG, "VoicePlayView stopCurrentVoice is error", tr);
        }

        try {
            uiController.inputPanel.hideToolbar();
        } catch (Exception ex) {
            Logger2.error(TAG, "hideBottomToolbar is error", ex);
        }
        if (XiamiPlayManager.getInstance() != null) {
            XiamiPlayManager.getInstance().setStateListener(null);
        }
        if (!XiamiPlayManager.getInstance().isPlaying()) {
            XiamiPlayManager.getInstance().stop();
        }
        TranscodeServiceManager.getInstance().setListener(null);
    }

    /**
     * Saves the input draft and clears the peer uid before closing. A NullPointerException in
     * those steps is logged, so the page still closes.
     */
    @Override
    public void finish() {
        try {
            VoicePlayView.stopAll();
            ConversationState.getInstance().setUserId(null);
            // 保存草稿
            ChatDraftHelper.updateChatInputDraft(this, SessionModel.SessionType.Chat, conversationId,
                    userId, chatPageData, uiController.inputPanel, chatDataLoader.getPageInfo());
        } catch (NullPointerException e) {
            Logger2.error(TAG, "finish " + e.getMessage(), e);
        }
        super.finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Releases what the page registered: countdown notifications, the burn listener, the view
     * controller and cached users, media playback, the database observer, and every bus handler in
     * this instance's category. ConversationState is reset to no conversation. Most steps are
     * wrapped so that one failure does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        CountdownManager.setAllNotify(false); // 页面退出，关闭倒计时通知
        BurnStateManager.getInstance().addListener(null); // drops the listener onPause set, which holds this page
        try {
            uiController.release();
            ChatDataCache.getInstance().clearUsers(); // 清除缓存的用户信息，防止长时间持有
        } catch (Throwable tr) {
            Logger2.error(TAG, "mUIController.releaseUIControllerResource() is error", tr);
        }
        MediaManager.getInstance().stop();
        try {
            ChatMessageDao.unregisterObserver(this, chatReceiver);
        } catch (Exception e) {
            Logger2.error(TAG, "SubmeterChatCache.unregisterContentOberver(this,mChatsObserver) is error", e);
        }
        try {
            // This category string must match the one built in registerSessionListeners (class
            // name plus hashCode), or the handlers stay registered.
            eventBus.clearCategory(ChatListActivity.class.getName() + hashCode());
            ConversationState.getInstance().pushConversation(null);
            ConversationState.getInstance().setPaused(false);
        } catch (Throwable tr) {
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_UI-001"),
                    "ChatListActivity error onDestory", tr, true);
        }
        super.onDestroy();
        MediaManager.getInstance().setOnCompletionListener((MediaPlayer.OnCompletionListener) null);
    }

    /**
     * Turns uris into files. With isProcessPic, files are built from the uri paths and passed to
     * the callback, which sends them. Without it the callback is ignored and the single cameraFile
     * from the editor is sent at once, using the exit-burn variant for non-burn one-to-one chats.
     */
    private void processPictures(List<Uri> uris, boolean isProcessPic, boolean isBurnImage, FileHandler2 callback) {
        pendingFiles = null;
        if (isProcessPic) {
            pendingFiles = new ArrayList<File>();
            for (Uri uri : uris) {
                pendingFiles.add(new File(uri.getPath()));
            }
            if (callback != null) {
                callback.handleFiles(pendingFiles.toArray(new File[0]));
            }
        } else {
            if (cameraFile != null) {
                pendingFiles = ListUtils.asList(new File[]{cameraFile});
                if (!isBurnImage && uiController.isOneToOne()) {
                    chatSender.sendExitBurnPhotos(pendingFiles.toArray(new File[0]), false, isHdOrigin,
                            getSourceType(), receiverIds, conversationId);
                } else {
                    chatSender.sendPhotos(pendingFiles.toArray(new File[0]), false, isHdOrigin,
                            getSourceType(), receiverIds, conversationId, isBurnImage);
                }
            }
        }
    }

    /**
     * 获取statusbar高度
     */
    private int getStatusBarHeight() {
        // Uses the top edge of the window's visible display frame as the status bar height.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    /**
     * Registers the burn image dialog that receives forwarded touches, and the countdown state
     * that hasPreviousPage consumes.
     */
    public void setBurnDialog(ImageBurnShowDialog dialog, int countDownState) {
        burnDialog = dialog;
        burnCountDownState = countDownState;
    }

    /**
     * While the burn dialog is visible, the list stops auto-scrolling and keyboard handling, and
     * each event goes to the dialog as well as to the normal view tree.
     */
    private void dispatchToBurnDialog(MotionEvent event) {
        if (burnDialog != null && burnDialog.isShowing()) {
            uiController.chatListView.setListViewTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            uiController.chatListView.setEnableHandleKeyboardShow(false);
            burnDialog.dispatchEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 当点击事件没有传到消除阅后即焚的view中，就需要把相应点击事件传到大图预览页
        if (statusBarHeight < 0) {
            statusBarHeight = getStatusBarHeight();
        }
        // While the voice board is open, extra fingers are swallowed, so a second pointer cannot
        // reach the views under it.
        if (uiController.isVoiceBoardShowing() && isMultiTouch(event)) {
            return true;
        }
        dispatchToBurnDialog(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * True for a secondary pointer event: a second finger going down gives two pointers and action
     * index 1.
     */
    private boolean isMultiTouch(MotionEvent event) {
        return event.getPointerCount() > 1 && event.getActionIndex() > 0;
    }

    /**
     * If this chat is OTO, switch to MTM.
     */
    private void switchToMtmIfOto() {
        // Used after members are added: a one-to-one chat becomes a group, and a group stays a
        // group.
        if ("OTO".equals(conversationType)) {
            setConversationType("MTM");
        }
    }

    /**
     * Builds the incremental query from the last shown row. Its modify time is the start cursor,
     * and its id plus the ids of earlier rows with the same time are excluded. Example: rows at
     * times 90, 100, 100 start at 100 and skip both ids at 100. A pushed last message with a
     * different id and an older time, say 95, moves the cursor back to 95.
     */
    private List<ChatModel> queryNewerChats() {
        if (chatAdapter == null) {
            return null;
        }
        int showSize = chatAdapter.getCount();
        long startCursor = 0;
        String messageId = "";
        ArrayList<String> filterIds = new ArrayList<String>();
        if (showSize > 0) {
            List<ChatModel> models = chatAdapter.getItems();
            int position = showSize - 1;
            ChatModel model = models.get(position);
            startCursor = model.getLstModify();
            messageId = model.getDataId();
            filterIds.add(messageId);
            position = showSize - 2;
            while (position >= 0) {
                ChatModel model1 = models.get(position);
                long time = model1.getLstModify();
                if (time != startCursor) {
                    break;
                }
                filterIds.add(model1.getDataId());
                position--;
            }
        }
        String lastMessageId;
        long lastModifyTime;
        synchronized (this) {
            lastMessageId = this.lastMessageId;
            lastModifyTime = this.lastModifyTime;
            // The pushed values are taken and reset in one locked step, so each push affects only
            // one query.
            setLastMessage(null, -1);
        }
        if (lastModifyTime > 0 && !messageId.equals(lastMessageId) && (lastModifyTime < startCursor)) {
            startCursor = lastModifyTime;
        }
        try {
            // An IllegalStateException from the cache query is logged and gives null, which
            // appendChats treats as zero new rows. Paging is switched off only after a successful
            // query.
            List<ChatModel> chats = ChatDataCache.getInstance().queryMessageList(conversationId, "0", startCursor, filterIds);
            chatDataLoader.setPagingMode(LWDSPaging.PagingMode.NonePaging);
            return chats;
        } catch (IllegalStateException e) {
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_UI-001"), "ChatListActivity doLocalQueryNewChat", e, true);
            return null;
        }
    }

    /**
     * Announces the last visible message, with the current type, to every chat listener.
     */
    private void notifyNewChat(ChatModel chatModel) {
        if (chatListeners != null) {
            String type = getConversationType();
            chatListeners.forEachItem(ChatMessageConsumer.wrap(type, chatModel));
        }
    }

    /**
     * Static helper that delivers one shown message to one listener.
     */
    public static void notifyChatListener(String type, ChatModel chatModel, ExitBurnListener burnChatListener) {
        burnChatListener.onMessageShown(type, chatModel);
    }

    /**
     * Tells every listener a conversation is opening; the consumer is built from this activity and
     * the current type.
     */
    private void notifyListenersReady() {
        if (chatListeners != null) {
            String type = getConversationType();
            chatListeners.forEachItem(ChatListPrimaryConsumer.wrap(this, type));
        }
    }

    /**
     * Delivers conversation-opened, with the current id, to one listener.
     */
    public void notifyTitleListener(String type, ExitBurnListener burnChatListener) {
        burnChatListener.onConversationOpened(type, conversationId);
    }

    /**
     * Tells every listener the conversation is closing; onChatClick calls this before finishing.
     */
    private void notifyListenersClosed() {
        if (chatListeners != null) {
            String type = getConversationType();
            chatListeners.forEachItem(ChatListSecondaryConsumer.wrap(this, type));
        }
    }

    /**
     * Delivers conversation-closed, with the current id, to one listener.
     */
    public void notifyIdListener(String type, ExitBurnListener burnChatListener) {
        burnChatListener.onConversationClosed(type, conversationId);
    }

    /**
     * Creates the list on first use and keeps each listener at most once.
     */
    private void addChatListener(ExitBurnListener chatListener) {
        if (chatListeners == null) {
            chatListeners = FluentList.empty();
        }
        if (!chatListeners.contains(chatListener)) {
            chatListeners.append(chatListener);
        }
    }

    /**
     * Merges loaded rows into the adapter by operation, then scrolls. Init replaces all rows.
     * BackPage and LocalBackPage prepend older rows and keep the reading position. Increment,
     * NewChat and AddNewChat append. NewChat has no break, so after passing the long-press
     * selection back to the adapter it falls through into AddNewChat.
     */
    @Override
    public void appendChats(LoadChatData.Operation operation, List<ChatModel> chats) {
        // append chat to adapter
        int newSize = (chats == null) ? 0 : chats.size();
        int selectionPosition = -1;
        int lastPosition = chatAdapter.getCount() - 1;
        boolean isShouldJudgeShowEggs = false;
        switch (operation) {
            case Init:
                if (newSize > 0) {
                    // OTO never shows nicknames; group chats use the current nickname setting.
                    if ("OTO".equals(conversationType)) {
                        chatAdapter.setShowSelection(false); // 一对一时不显示昵称
                    } else {
                        chatAdapter.setShowSelection(showNickname);
                    }
                    chatAdapter.setItems(chats);
                    // The count is one past the last row, so the forced-time step below is skipped
                    // and the list jumps to the end.
                    selectionPosition = chatAdapter.getCount();
                }
                // Init plays the egg effect only when the intent reported unread messages.
                if (unreadCount > 0) {
                    isShouldJudgeShowEggs = true;
                }
                break;
            case BackPage: {
                if (newSize > 0) {
                    chatAdapter.prependChats(chats);
                    // Keeps the old top row in view: with first visible position 0 and 20
                    // prepended rows, position 20 is selected, then shifted by the header count
                    // and placed at the header height from the top.
                    selectionPosition = uiController.messageListView.getFirstVisiblePosition() + chats.size();
                }
            }
            break;
            case Increment:
                if (newSize > 0) {
                    chatAdapter.appendChats(chats);
                    selectionPosition = chatAdapter.getCount();
                }
                break;
            case NewChat:
                if (operation == LoadChatData.Operation.NewChat && chats != null) {
                    for (ChatModel chatModel : chats) {
                        MessageVO content = (MessageVO) chatModel.getContent();
                    }
                }
                // Passes the long-pressed message, conversation id and raw position back to the
                // adapter before the append.
                if (contextModel != null) {
                    contextMessage = (MessageVO) contextModel.getContent();
                    contextMessage.setId(contextModel.getDataId());
                    chatAdapter.setMessageVO(contextMessage);
                    chatAdapter.setConversationId(conversationId);
                    chatAdapter.setSelectedPosition(contextPosition);
                }
            case AddNewChat:
                isShouldJudgeShowEggs = true;
                if (newSize > 0) {
                    chatAdapter.appendChats(chats);
                    // AddNewChat, used by appendChatModel for messages being sent, always scrolls
                    // to the new last row. NewChat scrolls only when the list reports that it
                    // needs to stay at the bottom.
                    if (operation == LoadChatData.Operation.AddNewChat) {
                        selectionPosition = chatAdapter.getCount() - 1;
                    }
                    if (operation == LoadChatData.Operation.NewChat) {
                        if (uiController.chatListView.isNeedScrollBottom()) {
                            selectionPosition = chatAdapter.getCount() - 1;
                        }
                    }
                }
                break;
            case LocalBackPage:
                if (newSize > 0) {
                    chatAdapter.prependChats(chats);
                    selectionPosition = uiController.messageListView.getFirstVisiblePosition() + chats.size();
                }
                break;
            default:
                break;
        }
        uiController.onLoadComplete();
        if (selectionPosition >= 0) {
            try {
                // Only back-page loads force the creation time to show on the selected row. A
                // selection equal to the count, as after Init or Increment, has no row there and
                // is skipped.
                if (selectionPosition != chatAdapter.getCount()) {
                    ChatModel chatModel = (ChatModel) chatAdapter.getItem(selectionPosition);
                    chatModel.setForceShowCreatTime(((operation == LoadChatData.Operation.LocalBackPage) || (operation == LoadChatData.Operation.BackPage)) ? true : false);
                }
            } catch (Throwable ex) {
                Logger2.error(TAG, "chatModel.setForceShowCreateTime is error", ex);
            }
            // List positions include header views, so the adapter position is shifted by the
            // header count before scrolling.
            int headerCount = uiController.messageListView.getHeaderViewsCount();
            int lastScrollPostion = selectionPosition + headerCount;
            if (operation == LoadChatData.Operation.LocalBackPage || operation == LoadChatData.Operation.BackPage) {
                uiController.messageListView.setSelectionFromTop(lastScrollPostion, uiController.chatListView.getHeadHight());
            } else {
                uiController.messageListView.setSelection(lastScrollPostion);
            }
        }
        uiController.chatListView.hidePageHeaderDelayed();
        uiController.hideSecretNotice();
        // Only the last row of this batch is checked for the egg effect.
        if(isShouldJudgeShowEggs && newSize > 0 && chats.size() > (newSize - 1)) {
            showEggsIfNeeded(chats.get(newSize - 1));
        }
    }

    /**
     * Plays the egg effect for short text-like messages. Only the text, image-text and text-burn
     * types qualify, and the content must be non-empty and no longer than
     * EggManager.maxContentLength. The manager is told whether the chat is oto or mtm.
     */
    private void showEggsIfNeeded(ChatModel chatModel) {
        if (chatModel == null) {
            return;
        }
        MessageVO messageVO = (MessageVO) chatModel.getContent();
        ChatMessageType.TypeEnum typeEnum = ChatMessageType.getType(messageVO);
        switch (typeEnum) {
            case FromUserText:
            case ToUserText:
            case ToUserImageText:
            case FromUserImageText:
            case ToTextBurn: {
                String content = messageVO.getContent();
                if(!TextUtils.isEmpty(content) && content.length() <= EggManager.maxContentLength) {
                    if("OTO".equals(conversationType)) {
                        EggManager.getInstance().setChatType("oto");
                    } else {
                        EggManager.getInstance().setChatType("mtm");
                    }
                    uiController.playEggsEffect(content, chatModel);
                }
                break;
            }
            default:
                break;
        }
    }

    /*
     * 判断是否是阅后即焚发送状态
     */
    private boolean isBurnSendMode() {
        // Burn send mode means any OTO chat, any burn group chat, or input panel send mode 2.
        return "OTO".equals(getConversationType()) || isBurnChat() || uiController.inputPanel.getCurrentSendMode() == 2;
    }

    /**
     * Dispatches the results of pages this screen starts, by request code. Codes 1, 20, 10032 and
     * 10034 open the image editor with request code 4, so the edited image comes back in case 4.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        switch (request) {
            /*
             * 拍照
             */
            case 1:
                // Camera result: the capture uri comes from the input panel and goes to the
                // editor, which shows the burn switch for OTO and burn chats. If the editor cannot
                // start, the photo is sent directly as non-burn.
                fromShoot = true;
                captureUri = uiController.inputPanel.getCaptureUri();
                if (result == Activity.RESULT_OK) {
                    // 照完直接get到uri信息,送入图片编辑页面,
                    boolean isFromBurning = isBurnSendMode();
                    boolean isLaunch = ImageEditActivity.startWithBurn(this, captureUri, 4,
                            true, "OTO".equals(conversationType) || isBurnChat(), isFromBurning, !isFromBurning);
                    if (!isLaunch && captureUri != null) {
                        processPictures(ListUtils.asList(new Uri[]{captureUri}), true, false, new FileHandler2() {
                            @Override
                            public void handleFiles(File... files) {
                                if (uiController.isOneToOne()) {
                                    chatSender.sendExitBurnPhotos(files, false, isHdOrigin, getSourceType(), receiverIds,
                                            conversationId);
                                } else {
                                    chatSender.sendPhotos(files, false, isHdOrigin, getSourceType(), receiverIds,
                                            conversationId, false);
                                }
                            }
                        });
                    } else {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[]{"type=chat"});
                    }
                }
                break;
            /*
             * 从相册获取
             */
            case 4:
                // Editor result for request code 4: one uri, an optional sticker result and the
                // burn choice go to processPictures, and the sending happens in its callback.
                if (result == Activity.RESULT_OK) {
                    // 解析到一组uris
                    pendingUris = ListUtils.asList(new Uri[]{data.getData()});
                    // isProcessPic false means the editor returned a ready file under "file",
                    // which processPictures then sends as cameraFile.
                    isProcessPic = data.getBooleanExtra("isProcessPic", true);
                    if (!isProcessPic && data.getSerializableExtra("file") != null) {
                        cameraFile = (File) data.getSerializableExtra("file");
                    }
                    imageEditResult = (ImageEditResultModel) data.getSerializableExtra("imageEditResult");
                    if (pendingUris != null) {
                        final boolean isBurnImage = data.getBooleanExtra("is_burn_image", false);
                        processPictures(pendingUris, isProcessPic, isBurnImage, new FileHandler2() {
                            @Override
                            public void handleFiles(File... files) {
                                if (imageEditResult != null && imageEditResult.mImageEditGifList.size() > 0) {
                                    if (!isBurnImage && uiController.isOneToOne()) {
                                        chatSender.sendExitBurnDynamicImage(imageEditResult, receiverIds, conversationId);
                                    } else {
                                        chatSender.sendDynamicImage(imageEditResult, receiverIds, conversationId, isBurnImage); // 动态贴图
                                    }
                                } else {
                                    if (!isBurnImage && uiController.isOneToOne()) {
                                        chatSender.sendExitBurnPhotos(files, false, isHdOrigin, getSourceType(), receiverIds, conversationId);
                                    } else {
                                        chatSender.sendPhotos(files, false, isHdOrigin, getSourceType(), receiverIds, conversationId, isBurnImage);
                                    }
                                }
                            }
                        });
                    }
                }
                // Cleared after sending so the next result starts with no files.
                pendingFiles = null;
                break;
            // Mention result: the watcher is removed while the name is inserted at the cursor,
            // then reattached, so the inserted text does not reach it. A friend's name from
            // FriendsCache is preferred over the returned user's name.
            case 10:
                if (result == Activity.RESULT_OK) {
                    UserVO atUserVO = (UserVO) data.getSerializableExtra("selectedUserVO");
                    EditText msgBox = uiController.inputPanel.getMessageBoxEditText();
                    msgBox.removeTextChangedListener(uiController.atMentionWatcher);
                    if(atUserVO != null) {
                        ConnectionVO friend = FriendsCache.getFriend(atUserVO.getId());
                        if (friend != null) {
                            msgBox.getText().insert(msgBox.getSelectionStart(), friend.getName() + " ");
                        } else {
                            msgBox.getText().insert(msgBox.getSelectionStart(), atUserVO.getName() + " ");
                        }
                    }
                    msgBox.addTextChangedListener(uiController.atMentionWatcher);
                    uiController.inputPanel.showKeyboard();
                }
                break;
            // Cancels the countdown for the conversation and message named in the result.
            case 11:
                if(result == Activity.RESULT_OK) {
                    String convsationId = data.getStringExtra("conversationId");
                    String messageId = data.getStringExtra("messageId");
                    BurnMessageHelper.cancelCountDown(convsationId, messageId);
                }
                break;
            // A non-empty dynamic sticker list is sent as a dynamic image; in one-to-one chats
            // this always uses the exit-burn variant. Otherwise a returned file path is sent as a
            // photo with the returned tuyaType as its source, as burn when the panel's send mode
            // is 2.
            case 10029://图片贴图回来
                if (result == Activity.RESULT_OK) {
                    imageEditResult = (ImageEditResultModel) data.getSerializableExtra("imageEditResult");
                    if (imageEditResult != null && imageEditResult.mImageEditGifList.size() > 0) {
                        if (uiController.isOneToOne()) {
                            chatSender.sendExitBurnDynamicImage(imageEditResult, receiverIds, conversationId);
                        } else {
                            chatSender.sendDynamicImage(imageEditResult, receiverIds, conversationId, false); // 动态贴图
                        }
                    } else if (result == Activity.RESULT_OK) {
                        String filePath = data.getStringExtra("filePath");
                        if (!TextUtils.isEmpty(filePath)) {
                            String tuyaType = data.getStringExtra("tuyaType");
                            pendingFiles = ListUtils.asList(new File[]{new File(filePath)});
                            boolean isBurn = uiController.inputPanel.getCurrentSendMode() == 2;
                            if (!isBurn && uiController.isOneToOne()) {
                                chatSender.sendExitBurnPhotos(pendingFiles.toArray(new File[0]), true, false, tuyaType,
                                        receiverIds, conversationId);
                            } else {
                                chatSender.sendPhotos(pendingFiles.toArray(new File[0]), true, false, tuyaType,
                                        receiverIds, conversationId, isBurn);
                            }
                        }
                    }
                }
                pendingFiles = null;
                break;
            // Picked image: a null uri shows an error toast. Otherwise the editor is tried first,
            // and the image is sent directly as non-burn only when the editor does not start.
            case 20: {
                fromShoot = false;
                if(result == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    pendingUris = ListUtils.asList(new Uri[]{uri});
                    boolean isFromBurning = isBurnSendMode();
                    if(pendingUris == null || pendingUris.get(0) == null) {
                        ToastUtils.showLongToast(this, com.alibaba.android.babylon.R.string.y8);
                    } else if (ImageEditActivity.startWithBurn(this, pendingUris.get(0), 4, true,
                            "OTO".equals(conversationType) || isBurnChat(), isFromBurning, !isFromBurning)) {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[]{"type=chat"});
                    } else {
                        if (pendingUris != null) {
                            processPictures(pendingUris, true, false, new FileHandler2() {
                                @Override
                                public void handleFiles(File... files) {
                                    if (uiController.isOneToOne()) {
                                        chatSender.sendExitBurnPhotos(files, false, isHdOrigin, getSourceType(), receiverIds,
                                                conversationId);
                                    } else {
                                        chatSender.sendPhotos(files, false, isHdOrigin, getSourceType(), receiverIds,
                                                conversationId, false);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            }
            /*
             * 群聊设置页返回
             */
            case 10036:
                // Settings page results. Removed members leave receiverIds. A cleared history
                // empties the list and hides the unread tip. A nickname toggle updates the
                // settings, and the adapter too when the value differs from the current one.
                if (data != null) {
                    // 处理设置页返回的数据:
                    // 1. 删除成员列表, 2. 删除聊天记录, 3. 昵称显示设置, 4. 背景
                    @SuppressWarnings("unchecked")
                    ArrayList<String> removePartipants = data.getStringArrayListExtra("RemovePartipantsIds");
                    if (removePartipants != null) {
                        removeParticipants(removePartipants);
                    }
                    isClearingHistory = data.getBooleanExtra("isClearChatHistory", false);
                    if (isClearingHistory && chatAdapter != null) {
                        chatAdapter.clearChats();
                        uiController.chatListView.setHasNoMessageLocal(true);
                    }

                    if (isClearingHistory && chatDataLoader != null) {
                        chatDataLoader.hideUnreadTip();
                    }
                    boolean nicknameShowChanged = data.getBooleanExtra("nicknameShowChanged", false);
                    if (nicknameShowChanged) {
                        boolean isShow = data.getBooleanExtra("isShowNickName", false);
                        sessionSettings.setIsShowNickname(isShow);
                        if (isShow != showNickname) {
                            // 缓存昵称的显示状态
                            showNickname = isShow;
                            // 设置昵称显示或隐藏
                            chatAdapter.toggleShowSelection(showNickname);
                        }
                    }
                }

                // The result code picks the follow-up. OK may carry a new background, as a file
                // uri or a built-in background model. 10016 broadcasts the deletion and finishes,
                // returning before the title refresh. 10017 applies member changes.
                switch (result) {
                    case Activity.RESULT_OK: {
                        // 更换背景操作成功
                        Uri fileUri = data.getParcelableExtra("file-data");
                        if (fileUri != null) {
                            uiController.setBackgroundUri(fileUri, true);
                        }else {
                            ChatBackgroundModel model = (ChatBackgroundModel) data.getSerializableExtra("ChatBackgroundModel");
                            if (model != null) {
                                uiController.setBackgroundRes(model.getBigResKey(), true);
                            }
                        }
                    }
                    break;
                    // 删除会话操作成功
                    case 10016:
                        sendDeleteConversationResult();
                        return;
                    // 添加/删除成员
                    case 10017:
                        handleParticipantsChanged(data);
                        break;
                    default:
                        break;
                }

                // After any settings result other than deletion, the group name is reloaded from
                // the address book when both ids are known.
                if (!TextUtils.isEmpty(conversationId) && !TextUtils.isEmpty(userId)) {
                    GroupAddressBookModel groupModel = GroupAddressBookDao.queryAddressBook(getContext(), userId, conversationId);
                    if (groupModel != null) {
                        // 更新群聊名称
                        setConversationTitle(groupModel.getChatName());
                    }
                }
                break;
            /*
             * 发送地址
             */
            case 10037:
                // A location is sent only when it has a latitude; one-to-one chats use the
                // exit-burn variant.
                if (result == Activity.RESULT_OK) {
                    LocationVO lbs = (LocationVO) data.getSerializableExtra("locationVO");
                    if (lbs != null && !TextUtils.isEmpty(lbs.getLatitude())) {
                        boolean isExitBurn = uiController.isOneToOne();
                        chatSender.sendLocation(lbs, receiverIds, conversationId, isExitBurn);
                    }
                }
                break;
            // A card send goes through a confirmation in the sender, using the returned uid, name
            // and avatar.
            case 10038:
                if (result == Activity.RESULT_OK) {
                    String uid = data.getStringExtra("uid");
                    String name = data.getStringExtra("name");
                    String avatar = data.getStringExtra("avatar");
                    boolean isExitBurn = uiController.isOneToOne();
                    chatSender.showCardSendConfirm(uid, name, avatar, receiverIds, conversationId, isExitBurn);
                }
                break;
            // The image url is normalized and parsed, then opened in the editor; an empty url or a
            // parse error ends the case without sending. Unlike the other editor calls, only OTO
            // offers the burn switch here.
            case 10032:
            case 10034:
                if (result == Activity.RESULT_OK) {
                    String currentShowUrl = data.getStringExtra("currentShowUrl");
                    if (TextUtils.isEmpty(currentShowUrl))
                    {
                        break;
                    }
                    Uri uri;
                    try {
                        uri = Uri.parse(NetworkUtils3.normalizeUrl(currentShowUrl));
                    } catch (Exception e) {
                        Logger2.error(TAG, e.getMessage());
                        break;
                    }
                    boolean isFromBurning = isBurnSendMode();
                    if (ImageEditActivity.startWithBurn(this, uri, 4, true,
                            "OTO".equals(conversationType), isFromBurning, !isFromBurning)) {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[]{"type=chat"});
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the first occurrence of each removed id from receiverIds, and ignores ids that are
     * not present. Nothing happens while either list is null or empty.
     */
    private void removeParticipants(ArrayList<String> rms) {
        if (rms != null && rms.size() > 0 && receiverIds != null && receiverIds.size() > 0) {
            int pos, count;
            for (String rm : rms) {
                pos = -1;
                count = receiverIds.size();
                for (int i = 0; i < count; i++) {
                    if (rm.equals(receiverIds.get(i))) {
                        pos = i;
                        break;
                    }
                }

                if (pos != -1) {
                    receiverIds.remove(pos);
                }
            }
        }
    }

    /**
     * Reports the deleted conversation id with result code 10016 through the chat-list broadcast,
     * then closes the page.
     */
    private void sendDeleteConversationResult() {
        // should broadcast to update main list
        Intent intent = new Intent();
        intent.putExtra("deleteConversationId", conversationId);
        intent.putExtra("resultCode", 10016);
        sendChatBroadcast(intent);
        finish();
    }

    /**
     * Member changes need at least one new user id. An OTO chat with at most two old users saves
     * its draft and becomes a new multi-user conversation holding the new and old ids. Otherwise
     * the new ids are added to the existing conversation, and an OTO type switches to MTM on
     * success.
     */
    private void handleParticipantsChanged(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("participants");
        if (bundle == null) {
            return;
        }
        List<UserVO> newUsers = (List<UserVO>) bundle.getSerializable("newUsers");
        List<UserVO> oldUsers = (List<UserVO>) bundle.getSerializable("oldUsers");
        ArrayList<String> newParticipantIds = extractUserIds(newUsers);
        if (newParticipantIds == null || newParticipantIds.size() <= 0) {
            return;
        }
        String chatType = bundle.getString("chat_type");
        if ("OTO".equals(chatType) && oldUsers.size() <= 2) {
            // transfer it to MTM.
            // Two things need to be done:
            // 1.update old chat inputPanel data to DB manually.
            SessionModel.SessionType sessionType = SessionModel.SessionType.Chat;
            ChatDraftHelper.updateChatInputDraft(ChatListActivity.this, sessionType, conversationId,
                    userId, chatPageData, uiController.inputPanel, chatDataLoader.getPageInfo());
            // 2.create MTM and trigger page UI refresh.
            newParticipantIds.addAll(extractUserIds(oldUsers));
            String subType = intent.getBooleanExtra("isSecret", false) ? "secret" : "";
            createMultiUserChat(newParticipantIds, subType, true);
        } else {
            Selrovel.getMessageService().addConversationParticipant(conversationId, newParticipantIds,
                    new SelrovelApiCallback(ChatListActivity.this) {
                        @Override
                        public void onSuccess(Object object) {
                            handleInviteResult((com.selrovel.sdk.android.spi.http.Callback.Void) object);
                        }

                        public void handleInviteResult(com.selrovel.sdk.android.spi.http.Callback.Void result) {
                            // 添加成员
                            StatsTracker.clickButton("chat_invite_success");
                            switchToMtmIfOto();
                        }
                    });
        }
    }

    /**
     * Returns null, not an empty list, for a null or empty input.
     */
    private ArrayList<String> extractUserIds(List<UserVO> users) {
        if (users == null || users.size() == 0) {
            return null;
        }
        ArrayList<String> uids = new ArrayList<String>();
        for (UserVO user : users) {
            uids.add(user.getId());
        }
        return uids;
    }

    /**
     * Synchronized with the block in queryNewerChats, so the id and time are always written and
     * read as a pair.
     */
    private synchronized void setLastMessage(String lastMessageId, long lastModify) {
        this.lastMessageId = lastMessageId;
        this.lastModifyTime = lastModify;
    }

    /**
     * Subscribes this page to bus events. Every handler is registered under the category built
     * below (class name plus hashCode), which onDestroy clears. Handlers that touch one message
     * first check that the event belongs to the current conversation, then find the row by data
     * id.
     */
    private void registerSessionListeners() {
        // The first handler refreshes the unread badge from ChatDataCache whenever the session
        // count changes, and logs any failure.
        String classFullName = ChatListActivity.class.getName() + this.hashCode();

        // on message count
        eventBus.registerHandler("sessionCountChanged", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                try {
                    uiController.setUnreadCount(ChatDataCache.getInstance().getUnreadCount());
                } catch (Throwable tr) {
                    Logger2.error(TAG, " mUIController.setUnreadCountInNavigator is error", tr);
                }
            }
        });

        // Incoming message. If this page has no conversation yet and the sender is the current
        // peer, the event's conversation id is adopted. For this conversation, the message id and
        // modify time are then stored for queryNewerChats. Any parse error is ignored.
        eventBus.registerHandler("receveMessage", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                // 会话可能尚未建立，conversationId为空时按对端uid补上会话id
                try {
                    String conversationId = String.valueOf(parameters.get("conversationId"));
                    if(TextUtils.isEmpty(ChatListActivity.this.conversationId)) {
                        String otouserId = ConversationState.getInstance().getUserId();
                        if(otouserId != null){
                            String pushotouserid = "" + parameters.get("pushotouserid");
                            if (otouserId.equals(pushotouserid)) {
                                setConversationId(conversationId);
                            }
                        }
                    }

                    if (conversationId != null && conversationId.equals(ChatListActivity.this.conversationId)) {
                        // 直接从消息回调中获取lastMessageId和lastModify，增量查询时比较用
                        String messageId = String.valueOf(parameters.get("messageId"));
                        long lstModify = Long.valueOf(String.valueOf(parameters.get("lstModify")));
                        setLastMessage(messageId, lstModify);
                    }
                }catch (Throwable e){
                    // ignore it
                }

            }
        });

        // Scrolls the list to the last adapter row.
        eventBus.registerHandler("chat:chat_scroll_buttom", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                uiController.messageListView.setSelection(chatAdapter.getCount() - 1);
            }

        });
        // A burn message has burned. The row is set to status 4. If the row is on screen, found by
        // its burn tag, it is deleted from the database when the event asks and then animated out;
        // rows off screen only get the status change.
        eventBus.registerHandler("chat:burnMessageBurned", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String conversationId = BurnMessageHelper.getConversationId(parameters);
                String id = BurnMessageHelper.getDataId(parameters);
                Boolean isDeleteFromDb = BurnMessageHelper.isDeleteFromDb(parameters);
                if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(id)
                        || !conversationId.equals(ChatListActivity.this.conversationId)) {
                    return;
                }

                ChatModel chatModel = chatAdapter.findChatModel(id);
                if (chatModel == null) {
                    return;
                }
                chatModel.setChatStatus(4);

                boolean isToMessage = BurnMessageHelper.isToMessage(parameters);

                ChatMessageType.TypeEnum type = BurnMessageHelper.getChatType(parameters);

                View view = uiController.messageListView.findViewWithTag("burn#tag#" + id);
                if (view != null) {
                    if (isDeleteFromDb) {
                        BurnMessageHelper.deleteBurnMessage(ChatListActivity.this, chatModel);
                    }
                    playBurnAnimation(chatModel, id, view, isToMessage, conversationId, type);
                }
            }

        });

        // A vip message has been read. The row is set to status 4 and, when it is visible, its
        // text view gets the read style for its direction.
        eventBus.registerHandler("chat:vipMessageHadRead", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String conversationId = "" + parameters.get("conversationId");
                String id = "" + parameters.get("id");
                if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(id) ||
                        !conversationId.equals(ChatListActivity.this.conversationId)) {
                    return;
                }

                ChatModel chatModel = chatAdapter.findChatModel(id);
                if (chatModel == null) {
                    return;
                }
                chatModel.setChatStatus(4);
                boolean isToMessage = (Boolean) parameters.get("isToMessage");
                View view = uiController.messageListView.findViewWithTag("vip#tag#txt#" + id);
                if (view != null) {
                    UserMsgVipHolder.applyReadTipStyle(view, isToMessage);
                }
            }

        });

        // Store status change. An empty status also sets the row to status 4. The new status is
        // stored on the row, and its icon is updated when the row is on screen.
        eventBus.registerHandler("chat:messageStoreStatusChanged", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String conversationId = (String) parameters.get("conversationId");
                String id = (String) parameters.get("dataId");
                String storeStatus = (String) parameters.get("storeStatus");
                if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(id) || !conversationId.equals(ChatListActivity.this.conversationId)) {
                    return;
                }

                ChatModel chatModel = chatAdapter.findChatModel(id);
                if (chatModel == null) {
                    return;
                }
                if ("".equalsIgnoreCase(storeStatus))
                {
                    chatModel.setChatStatus(4);
                }
                chatModel.setStoreStatus(storeStatus);
                View view = uiController.messageListView.findViewWithTag("burn#tag#" + id);
                if (view != null) {
                    MessageStoreUtil.updateStoreStatusIcon(view, chatModel, storeStatus);
                }
            }

        });

        // A message about to be sent is shown at once. Only PSMS and MOMOSMS tasks count, and an
        // event carrying another conversation id is ignored. The row is tagged with bak type "4"
        // before appendChatModel adds it, unless it is already listed.
        eventBus.registerHandler("sendTask:onTaskSendPrepare", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                TaskCategory category = (TaskCategory) parameters.get("category");
                String conversationId = (String) parameters.get("conversationId");
                if (!TextUtils.isEmpty(conversationId) && !conversationId.equals(ChatListActivity.this.conversationId)) {
                    return;
                }
                if (!(category == TaskCategory.PSMS || TaskCategory.MOMOSMS == category)) {
                    return;
                }
                ChatModel model = (ChatModel) parameters.get("model");
                model.setBakType("4");
                if (isOtherConversation(category, model.getConversationId())) {
                    return;
                }
                appendChatModel(model);
                Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-003"),
                        "recevie send ui msg:" + model.getDataId() + "and time is" + System.currentTimeMillis(), true);
            }

            // A null current id counts as the same conversation, so a new one-to-one chat still
            // shows its first message.
            private boolean isOtherConversation(TaskCategory category, String targetCID) {
                String curCID = ChatListActivity.this.conversationId;
                return curCID != null && !curCID.equals(targetCID);
            }

        });

        // Upload progress: the job's percentage is pushed to the matching row; events whose job is
        // already gone are ignored.
        eventBus.registerHandler("sendTask:onTaskSendProgressUpdate", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                TaskCategory category = (TaskCategory) parameters.get("category");
                if (!(category == TaskCategory.PSMS || TaskCategory.MOMOSMS == category)) {
                    return;
                }

                // update ui for received task
                String dataId = (String) parameters.get("id");
                AbsSendJob job = SliceUploadHelper.getJob(dataId);
                if (job != null) {
                    int progress = job.getProgress();
                    chatAdapter.updateProgress(progress, true, dataId);
                }
            }

        });

        // Sending created a one-to-one conversation. If this page has none and its single receiver
        // is the event's peer, the page adopts the new id, title and peer uid.
        eventBus.registerHandler("sendTask:OTOchatCreated", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                // update new conversation to current conversation.
                if (TextUtils.isEmpty(conversationId)) {
                    List<String> receiveIds = getReceiverIds();
                    if (receiveIds != null && receiveIds.size() == 1) {
                        String otopuid = String.valueOf(parameters.get("otopuid"));
                        if (otopuid != null && otopuid.equals(receiveIds.get(0))) {
                            setConversationId(String.valueOf(parameters.get("conversationId")));
                            setConversationTitle(String.valueOf(parameters.get("conversationTitle")));
                            otoUid = otopuid;
                        }
                    }
                }
            }

        });

        // Send success rewrites the temporary row in place: the server message id, this
        // conversation id, status 0, the creation time as modify time, and any returned
        // attachments. The page also adopts the conversation id if it had none, and the upload job
        // is dropped. Events for another conversation are ignored.
        eventBus.registerHandler("sendTask:onTaskSendSuccess", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                // Reset on every send-success event, before the category and conversation checks.
                isClearingHistory = false;
                TaskCategory category = (TaskCategory) parameters.get("category");
                if (!(category == TaskCategory.PSMS || category == TaskCategory.MOMOSMS)) {
                    return;
                }
                String conversationId = "" + parameters.get("conversationId");
                if (TextUtils.isEmpty(conversationId)) {
                    return;
                } else {
                    if (!TextUtils.isEmpty(ChatListActivity.this.conversationId)) {
                        if (!conversationId.equals(ChatListActivity.this.conversationId)) {
                            return;
                        }
                    }
                    // 如果是没有conversationid的单聊，在消息发送成功后，记下消息发送回来的conversationid
                    if (TextUtils.isEmpty(ChatListActivity.this.conversationId)) {
                        setConversationId(conversationId);
                        ConversationState.getInstance().pushConversation(ChatListActivity.this.conversationId);
                        Object conversationTitle = parameters.get("conversationTitle");
                        if (conversationTitle != null) {
                            setConversationTitle(String.valueOf(conversationTitle));
                        }
                    }
                }

                // The event's id is the temporary data id given to the row when it was prepared.
                // The new server id replaces it on both the row and its MessageVO.
                String tempDataId = (String) parameters.get("id");
                SliceUploadHelper.removeJob(tempDataId);
                int position = chatAdapter.indexOfDataId(tempDataId);
                String newMessageId = "" + parameters.get("newMessageId");
                long messageCreateAt = (Long) parameters.get("messageCreateAt");
                List<ChatModel> lists = chatAdapter.getItems();
                int listSize = lists.size();
                if (position < 0 || position >= listSize) {
                    return;
                }

                ChatModel newcm = lists.get(position);
                newcm.setDataId(newMessageId);
                newcm.setConversationId(ChatListActivity.this.conversationId);
                newcm.setChatStatus(0);
                newcm.setIsto(true);
                newcm.setLstModify(messageCreateAt);
                MessageVO tempMessageVO = (MessageVO) newcm.getContent();
                tempMessageVO.setId(newMessageId);
                tempMessageVO.setCreatedAt(new Date(messageCreateAt));
                List<Map<String, Object>> attachments = (List<Map<String, Object>>) parameters.get("attachments");
                if (attachments != null) {
                    try {
                        tempMessageVO.setAttachments(attachments);
                    } catch (Throwable e) {
                        // ignore it
                    }
                }
                // 更新消息
                chatAdapter.notifyDataSetChanged();
                Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_UI-001"), "Update ui after send success:" + newMessageId, true);
            }

        });

        // Send failure: a non-empty error description is shown as a toast. For PSMS and MOMOSMS,
        // the upload job is dropped and the row gets status 3, which syncSessionWithChat maps to
        // fail, plus any returned attachments.
        eventBus.registerHandler("sendTask:onTaskSendFailed", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String errorDesc = (String) parameters.get("errorDesc");
                if (!TextUtils.isEmpty(errorDesc)) {
                    ToastUtils.showToastCentered(ChatListActivity.this, errorDesc);
                }
                TaskCategory category = (TaskCategory) parameters.get("category");
                if (category == TaskCategory.PSMS || category == TaskCategory.MOMOSMS) {
                    String dataId = (String) parameters.get("id");
                    SliceUploadHelper.removeJob(dataId);
                    int pos = chatAdapter.indexOfDataId(dataId);
                    if (pos != -1) {
                        ChatModel newcm = chatAdapter.getItems().get(pos);
                        newcm.setChatStatus(3);
                        List<Map<String, Object>> attachments = (List<Map<String, Object>>) parameters.get("attachments");
                        if (attachments != null) {
                            try {
                                MessageVO messageVO = (MessageVO) newcm.getContent();
                                messageVO.setAttachments(attachments);
                            } catch (Throwable e) {
                                // ignore it
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            }

        });

        // Renames group chats only, and only when the event names this conversation and carries a
        // title.
        eventBus.registerHandler("update_session_title_in_chat", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                if ("MTM".equals(conversationType)
                        && conversationId.equals(parameters.get("conversationId"))) {
                    if (parameters.containsKey("title")) {
                        setConversationTitle((String) parameters.get("title"));
                    }
                }
            }

        });
        // Reloads the session settings, which also refreshes whether the announcement shows.
        eventBus.registerHandler("show_group_annoucement", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                loadSessionSettings();
            }

        });
        // Alias changes with no parameters are ignored; the rest go to handleAliasModified.
        eventBus.registerHandler("alias_modified", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                if (parameters == null || parameters.size() <= 0) {
                    return;
                }
                handleAliasModified(parameters);
            }

        });
        // A voice mode change refreshes the voice mode icon.
        eventBus.registerHandler("com.selrovel.android.VOICE_MODE_CHANGE_ACTION", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                refreshVoiceMode();
            }

        });
        // Thumbnail update from the editor: the row matching the temporary id gets this
        // conversation id, status 0 and the new attachments. Unlike send success, the data id is
        // left as it is.
        eventBus.registerHandler("onImageEditVideoThumbnailUpdate", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String tempDataId = (String) parameters.get("id");
                SliceUploadHelper.removeJob(tempDataId);
                int position = chatAdapter.indexOfDataId(tempDataId);
                List<ChatModel> lists = chatAdapter.getItems();
                int listSize = lists.size();
                if (position < 0 || position >= listSize) {
                    return;
                }

                ChatModel newcm = lists.get(position);
                newcm.setConversationId(ChatListActivity.this.conversationId);
                newcm.setChatStatus(0);
                newcm.setIsto(true);
                MessageVO tempMessageVO = (MessageVO) newcm.getContent();
                List<Map<String, Object>> attachments = (List<Map<String, Object>>) parameters.get("attachments");
                if (attachments != null) {
                    try {
                        tempMessageVO.setAttachments(attachments);
                        newcm.setContent(tempMessageVO);
                    } catch (Throwable e) {
                        // ignore it
                    }
                }
                // 更新消息
                chatAdapter.notifyDataSetChanged();
            }

        });
        // A magic emotion finished downloading. The view tagged with the message id is found, and
        // the view with id pb inside that view's parent is reloaded from the emoi cache.
        eventBus.registerHandler("magic_emotion_down_success", new CommandHandlerBase(classFullName) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                if (parameters == null) {
                    return;
                }
                String dataId = "" + parameters.get("key_emotion_attach_message_id");
                View convertView = uiController.messageListView.findViewWithTag("burn#tag#" + dataId);
                if (convertView == null) {
                    return;
                }
                EmoiImageView emoiBackground = (EmoiImageView) (((View) convertView.getParent()).findViewById(com.alibaba.android.babylon.R.id.pb));
                uiController.getChatEmoiCache().loadInto(emoiBackground, emoiBackground.getEmoiDetailModel(), 0);
            }
        });
        // A remote deletion removes the row by data id when it belongs to this conversation, or
        // whenever the page has no conversation id yet.
        eventBus.registerHandler("delete_message_by_remote", new CommandHandlerBase(classFullName) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String sessionId = "" + parameters.get("conversationId");
                if (TextUtils.isEmpty(conversationId)
                        || conversationId.equals(sessionId)) {
                    String dataId = "" + parameters.get("dataId");
                    int pos = chatAdapter.indexOfDataId(dataId);
                    if (pos >= 0 && pos < chatAdapter.getItems().size()) {
                        chatAdapter.getItems().remove(pos);
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Replays the egg effect with the event's content on a listed row; events without a
        // matching row are ignored.
        eventBus.registerHandler("chat_fire_egg", new CommandHandlerBase(classFullName) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String dataId = "" + parameters.get("dataId");
                if(TextUtils.isEmpty(dataId)) {
                    return;
                }
                int position = chatAdapter.indexOfDataId(dataId);
                if (position < 0 || position >= chatAdapter.getItems().size()) {
                    return;
                }
                ChatModel model = chatAdapter.getItems().get(position);
                if(model != null) {
                    String content = "" + parameters.get("content");
                    uiController.playEggsEffect(content, model);
                }
            }
        });
    }

    /**
     * Updates the cached user, then every row that shows them. In OTO chats the title becomes the
     * alias, or the name when the alias is empty.
     */
    private void handleAliasModified(Map<String, Object> parameters) {
        if (chatAdapter != null) {
            String uid = String.valueOf(parameters.get("uid"));
            String name = String.valueOf(parameters.get("name"));
            String nameAlias = "" + parameters.get("nameAlias");

            // 更新缓存
            UserVO userVO = ChatDataCache.getInstance().updateCachedUser(uid, name, nameAlias);
            if (userVO != null) {
                chatAdapter.updateUserInfo(userVO);
            }
            if ("OTO".equals(conversationType)) {
                setConversationTitle(TextUtils.isEmpty(nameAlias) ? name : nameAlias);
            }
        }
    }

    /**
     * Plays the burn animation on the message row and removes the message from the list afterwards.
     */
    private synchronized void playBurnAnimation(final ChatModel chatModel, String messageId,
            View view, boolean isToMessage, String conversationId, ChatMessageType.TypeEnum type) {
        // Messages sent by this user and received messages use different animations. The row's
        // parent is animated, and the row leaves the adapter when the animation ends, or at once
        // if the view has no parent.
        if (chatModel == null) {
            return;
        }
        int animId = isToMessage ? com.alibaba.android.babylon.R.anim.aj : com.alibaba.android.babylon.R.anim.ai;
        try {
            Animation anim = AnimationUtils.loadAnimation(this, animId);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // ignore
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                    // ignore
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    removeChatFromAdapter(chatModel);
                }
            });
            View parent = (View) view.getParent();
            if (parent != null) {
                parent.startAnimation(anim);
            } else {
                removeChatFromAdapter(chatModel);
            }
        } catch (Throwable tr) {
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_UI-001"),
                    "deleteViewFromList error", tr, true);
        }
    }

    /**
     * Removes a row by data id if it is still listed, then refreshes; it does nothing before the
     * adapter exists.
     */
    public void removeChatFromAdapter(ChatModel model) {
        if (chatAdapter == null) {
            return;
        }
        String dataId = model.getDataId();
        int pos = chatAdapter.indexOfDataId(dataId);
        if (pos >= 0 && pos < chatAdapter.getItems().size()) {
            chatAdapter.getItems().remove(pos);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads this conversation's settings, using an empty default when none exist, and shows the
     * announcement while it is unread.
     */
    private void loadSessionSettings() {
        sessionSettings = SessionSettingsCache.loadSettings(userId, SessionModel.SessionType.Chat, conversationId);
        if (sessionSettings == null) {
            sessionSettings = new SessionSettings();
        }
        uiController.setAnnouncementVisible(!sessionSettings.isReadAnnouncement());
    }

    /**
     * Sending is allowed exactly when the view controller's checkCanSend allows it.
     */
    @Override
    public boolean isSendAllowed() {
        return uiController.checkCanSend();
    }

    private String getSourceType() {
        return fromShoot ? "shoot" : "album";
    }

    /**
     * The single entry point for changing the conversation id. The loader, the gift helper and
     * ConversationState are updated together, so assigning the field directly would leave them out
     * of step.
     */
    private void setConversationId(String id) {
        conversationId = id;
        chatDataLoader.setConversationId(conversationId);
        AlipayGiftHelper.setSendGiftPageParam(id);
        ConversationState.getInstance().pushConversation(conversationId);
    }

    /**
     * Skips the update when the title is unchanged: current "Team" and new "Team" does nothing,
     * while an empty current title is always replaced. An empty new title shows a fallback string
     * resource.
     */
    private void setConversationTitle(String title) {
        if (TextUtils.isEmpty(conversationTitle) || !conversationTitle.equals(title)) {
            conversationTitle = title;
            String s = TextUtils.isEmpty(title) ? getString(com.alibaba.android.babylon.R.string.g_) : title;
            uiController.titleView.setText(s);
        }
    }

    /**
     * Keeps the adapter's chat type in step with the field.
     */
    private void setConversationType(String type) {
        conversationType = type;
        chatAdapter.setChatType(conversationType);
    }

    @Override
    public String getConversationType() {
        return conversationType;
    }

    @Override
    public List<String> getReceiverIds() {
        return receiverIds;
    }

    @Override
    public String getConversationTitle() {
        return conversationTitle;
    }

    @Override
    public ArrayList<UserVO> getUsers() {
        return chatUsers;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    @Override
    public ChatMessageSender getMessageService() {
        return chatSender;
    }

    /**
     * Reloads from the cache on every call. Unlike loadSessionSettings, it keeps a null result
     * instead of substituting a default.
     */
    @Override
    public SessionSettings getSessionSettings() {
        sessionSettings = SessionSettingsCache.loadSettings(userId, SessionModel.SessionType.Chat, conversationId);
        return sessionSettings;
    }

    @Override
    public MessageAdapter getChatAdapter() {
        return chatAdapter;
    }

    /**
     * Exit path for back. In an OTO chat with messages, the user's first exit ever only shows a
     * tip and stays on the page. Otherwise a cleared history is broadcast with result code 10016,
     * listeners hear the close, burn chats clear their unread state, and the page finishes.
     */
    @Override
    public void onChatClick() {
        // 单聊中有消息时，首次退出给用户显示提示，本次不退出
        if (chatAdapter.getItems().size() > 0 && "OTO".equals(getConversationType())
                && showBurnTipOnce()) {
            return;
        }
        if (isClearingHistory) {
            Intent intent = new Intent();
            intent.putExtra("isNoChatHistory", isClearingHistory);
            intent.putExtra("historyConversationId", conversationId);
            intent.putExtra("resultCode", 10016);
            sendChatBroadcast(intent);
        }
        notifyListenersClosed();
        if (isBurnChat()) {
            BurnReadSync.clearUnreadState(conversationId);
        }
        finish();
    }

    /**
     * Shows the exit tip once per user. The flag is stored under "<uid>#exit_burn_out_chat_tip"
     * before the dialog opens, so later calls return false even if the dialog was never seen.
     */
    private boolean showBurnTipOnce() {
        String key = String.format("%s#%s", userId, "exit_burn_out_chat_tip");
        boolean hasShow = PreferenceUtils.getInstance().getBoolean(key, false);
        if (!hasShow) {
            PreferenceUtils.getInstance().put(key, Boolean.valueOf(true));
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setPositiveButton(getString(com.alibaba.android.babylon.R.string.p0), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(getString(com.alibaba.android.babylon.R.string.nm));
            builder.create().show();
            return true;
        }
        return false;
    }

    /**
     * Drops all countdown observers when the window detaches.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CountdownManager.clearAllObservers(); // 取消所有倒计时回调
    }

    /**
     * A burn chat is a group chat that is also secret, so one-to-one chats never pass this test;
     * the send paths check OTO separately.
     */
    public boolean isBurnChat() {
        return isMtmType() && isSecretChat();
    }

    /**
     * 是否是群聊
     */
    public boolean isMtmType() {
        return "MTM".equals(conversationType);
    }

    /**
     * 是否是秘密消息
     */
    public boolean isSecretChat() {
        // The launching intent's isSecret extra wins; otherwise the flag read from the session row
        // is used.
        boolean isSecret = getIntent().getBooleanExtra("isSecret", false);
        if (!isSecret) {
            isSecret = this.isSecret;
        }
        return isSecret;
    }

}
