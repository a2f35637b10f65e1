/*
 * Runs a chat screen for a public-platform account, or in a reduced form for an event-notice
 * conversation. The static launchers push a history entry and start the screen with the
 * conversation id in the intent; onCreate then builds the input panel and message list, and adds
 * voice, emoji and proximity-sensor support only for public-platform sessions. Messages reach the
 * adapter from a local cache through an AsyncTask on first load, from a store observer when data
 * changes, and from the server's shared-message list when nothing is stored locally. Outgoing
 * messages become send jobs, and CommandCenter events for prepare, success and failure rewrite the
 * matching adapter rows. isSendAllowed blocks every send until the first load has cleared the
 * loading flag.
 */
package com.alibaba.android.babylon.biz.im.pp.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.im.activity.RecentIMListActivity;
import com.alibaba.android.babylon.biz.im.chat.jobs.MiniMagicFaceMsgSendJob;
import com.alibaba.android.babylon.biz.im.chat.jobs.MiniVideoMsgSendJob;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.biz.setting.HelpFeedbackActivity;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.base.activity.MultimediaActivity;
import com.alibaba.android.babylon.common.media.VoiceModeManager;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.emotion.fragment.EmotionFragment;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.emotion.view.EmoiPanelView;
import com.alibaba.android.babylon.im.chat.job.AbsMiniMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniAudioMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniDoobleMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniImageMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniLbsMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniTextMsgSendJob;
import com.alibaba.android.babylon.im.chat.view.ChatContentListView;
import com.alibaba.android.babylon.imageedit.home.activity.ImageEditActivity;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.LWDSPaging;
import com.alibaba.android.babylon.model.PubMenuModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionModel.SessionType;
import com.alibaba.android.babylon.model.UserPageInfo;
import com.alibaba.android.babylon.tools.BabylonToast;
import com.alibaba.android.babylon.widget.LinearLayoutThatDetectsSoftKeyboard;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.alibaba.android.babylon.widget.PubMenuListLayout;
import com.android.internal.telephony.PhoneState;
import com.selrovel.openapi.model.ClientPubMenuVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.service.LWAPIService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityTracker;
import unnamed.AudioControllerFactory;
import unnamed.AudioRouter;
import unnamed.AudioUtils;
import unnamed.BitmapManager;
import unnamed.BurnMessageHelper;
import unnamed.BurnStateManager;
import unnamed.ChatDataCache;
import unnamed.ChatDraftHelper;
import unnamed.ChatInputData;
import unnamed.BaseChatViewHolder;
import unnamed.ChatMessageSender;
import unnamed.ChatPageHelper;
import unnamed.ChatMessageDao;
import unnamed.ClipboardHelper;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.ConversationState;
import unnamed.DialogHelper;
import unnamed.DrawableCache;
import unnamed.EmoiLoader;
import unnamed.ErrorKeyBuilder;
import unnamed.EventSubscribeHelper;
import unnamed.EventSubscribeView;
import unnamed.FileDownloadListener;
import unnamed.FileHandler2;
import unnamed.FileUtils;
import unnamed.SelrovelApiCallback;
import unnamed.ListUtils;
import unnamed.Logger2;
import unnamed.MagicEmoiMessageHolder;
import unnamed.MediaManager;
import unnamed.MessageAdapter;
import unnamed.MessageHelper;
import unnamed.NetworkUtils3;
import unnamed.Provider;
import unnamed.PubInputPanel;
import unnamed.PubMenuCache;
import unnamed.QrResultHandler;
import unnamed.SessionDbHelper;
import unnamed.TaskInfo;
import unnamed.ToastUtils;
import unnamed.TranscodeServiceManager;
import unnamed.UrlHelper;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class PubAccountChatListActivity extends MultimediaActivity implements EventSubscribeView, SensorEventListener, PubMenuListLayout.PubMenuChangeListener, ChatMessageSender.SendCondition {

    /**
     * Pub id of the conversation most recently opened through either launcher. It is static, so it
     * is shared by every instance, and it is written before the activity starts.
     */
    public static String currentPubId = "";

    /**
     * Opens a public-platform conversation with an unread count of 0 by passing through to
     * openWithSession.
     */
    public static void open(Activity c, String pubId, String title) {
        openWithSession(c, pubId, title, 0, SessionType.PublicPlatform);
    }

    /**
     * Works like openWithSession but also puts menuKey and menuName in the intent.
     * initConversation reads them, and loadMenu then reports a click on that menu button after a
     * one-second delay.
     */
    public static void openWithMenu(Activity c, String pubId, String title, String menuKey, String menuName) {
        currentPubId = pubId;

        Intent intent = new Intent(c, PubAccountChatListActivity.class);
        intent.putExtra("conversationId", pubId);
        intent.putExtra("conversationTitle", title);
        intent.putExtra("sessionType", SessionType.PublicPlatform);
        intent.putExtra("unreadCount", 0);
        intent.putExtra("menuKey", menuKey);
        intent.putExtra("menuName", menuName);
        // History entry of type 2 that carries the pub id and title. onBackPressed pops entries
        // until it finds one of type 1 that has a name, so an entry like this one is discarded
        // when the user goes back.
        TaskInfo entry = new TaskInfo();
        entry.type = 2;
        entry.path = pubId;
        entry.value = title;
        ActivityTracker.history.push(entry);
        c.startActivity(intent);


    }

    /**
     * Records the pub id, packs the id, title, session type and unread count into the intent,
     * pushes a type-2 history entry and starts the activity from the given caller.
     */
    public static void openWithSession(Activity c, String pubId, String title, int unreadCount, SessionType sessionType) {
        currentPubId = pubId;

        Intent intent = new Intent(c, PubAccountChatListActivity.class);
        intent.putExtra("conversationId", pubId);
        intent.putExtra("conversationTitle", title);
        intent.putExtra("sessionType", sessionType);
        intent.putExtra("unreadCount", unreadCount);
        TaskInfo entry = new TaskInfo();
        entry.type = 2;
        entry.path = pubId;
        entry.value = title;
        ActivityTracker.history.push(entry);
        c.startActivity(intent);
    }


    // =============================生命周期============================//

    private static final String TAG = PubAccountChatListActivity.class.getSimpleName();
    /**
     * Set to true on resume and false on pause, and only for public-platform sessions.
     */
    private boolean isActive = true;

    /**
     * Unread count taken from the launching intent; it is 0 when the extra is absent.
     */
    private int initialUnreadCount = 0;
    /**
     * Holds the page size used by queryChats and the back-paging mode that queryChats sets;
     * onLoadMore reads that mode to decide whether older rows can come from local storage.
     */
    private LWDSPaging paging = new LWDSPaging();
    private String userId = "";
    private UserPageInfo pageInfo = null;
    /**
     * Input draft for this conversation. It is parsed from the stored page data, or created as a
     * default, and ChatDraftHelper writes it back in finish and when onNewIntent switches
     * conversations.
     */
    private ChatInputData chatPageData = null;
    /**
     * Set back to false in loadRecentMessages; while true, isSendAllowed refuses to send.
     */
    private boolean loadFailed = false;
    /**
     * Set to true by startLoading and cleared by loadRecentMessages. isSendAllowed checks it
     * first, so nothing can be sent until a load has finished.
     */
    private boolean isLoading = false;
    /**
     * Re-entry guard for loadLocalBackPage and onLoadMore.
     */
    private boolean isLoadingBackPage = false;
    /**
     * True between the start and the end of a voice recording. While it is true, onSensorChanged
     * stays in speaker mode.
     */
    private boolean isRecording = false;
    /**
     * The launching intent, held until LoadChatsTask finishes its first load. It is then handed to
     * handleSharedIntent once and cleared, so shared pictures are sent only after the list has
     * been filled.
     */
    private Intent pendingSharedIntent = null;

    /**
     * Message, row and adapter index captured by the long-click handler; the context menu and its
     * item handler read them afterwards.
     */
    private MessageVO selectedMessage;
    private ChatModel selectedChat;
    private int selectedPosition;

    private CommandCenter notificationCenter;

    /**
     * Layout resource that the base activity inflates for this screen.
     */
    @Override
    public int getLayoutId() {
        return R.layout.lq;
    }

    /**
     * The steps run in a set order: sessionType and conversationId must be set before any
     * isPublicPlatform call, and the emoji loader and listeners must exist before setupChatList
     * hands them to the adapter. For sessions that are not public-platform those fields stay null
     * and the input panel is hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Stores the SDK app token in the static clientId that ChatMessageType uses.
        ChatMessageType.clientId = LWAPIService.sXiamiAppToken;
        // A missing intent or session-type extra falls back to PublicPlatform.
        Object sessionTypeExtra = intent == null ? null : intent.getSerializableExtra("sessionType");
        if (sessionTypeExtra != null) {
            sessionType = (SessionType) sessionTypeExtra;
        } else {
            sessionType = SessionType.PublicPlatform;
        }
        if (intent != null) {
            conversationId = intent.getStringExtra("conversationId");
            initialUnreadCount = intent.getIntExtra("unreadCount", 0);
        }

        userId = UserSession.getInstance().getUid();
        eventHeaderView = findViewById(R.id.acn);
        // Runs while conversationId still holds the intent value, so its check for the 1783101 id
        // and its event-subscribe query both see the conversation being opened.
        setupMenu();

        boardContainer = (LinearLayout) findViewById(R.id.qg);
        inputBoard = new PubInputPanel(this);
        boardContainer.addView(inputBoard);
        chatListView = (ChatContentListView) findViewById(R.id.qj);
        syncTextView = (TextView) findViewById(R.id.aco);
        syncTextView.setOnClickListener(syncClickListener);
        eventEntryView = (TextView) findViewById(R.id.acp);
        eventEntryView.setOnClickListener(eventClickListener);
        // False for ids that start with "event_" or for sessions of another type. In that case no
        // voice, emoji or sensor setup happens, and sensorManager and audioController stay null.
        if (isPublicPlatform()) {
            // Emoji loader that posts its work to the static mainHandler.
            emotionCallback = new EmoiLoader(mainHandler);
            emoiImageListener = new EmoiImageView.GifAnimationListener() {
                @Override
                public void onLoop(int loopNumber, EmoiImageView emoiImageView) {
                }

                @Override
                public void onAnimationEnd(EmoiImageView emoiImageView) {
                    MediaManager.getInstance().stop();
                }
            };

            // Playback judge passed to the adapter; it returns false for every emoji view.
            emoiClickFilter = new MagicEmoiMessageHolder.PlaybackJudger() {
                @Override
                public boolean shouldPlay(EmoiImageView emoiImageView) {
                    return false;
                }
            };

            // Audio router used by the sensor, recording and pause paths to switch speaker and
            // audio mode.
            audioController = AudioControllerFactory.create();
            // For conversation 1783101 the switch between menu and keyboard is hidden on the input
            // panel.
            if ("1783101".equalsIgnoreCase(conversationId)) {
                inputBoard.setMenuSwitchHide(true);
            }
        } else {
            inputBoard.setVisibility(View.GONE);
        }
        setupChatList();
        if (isPublicPlatform()) {
            setupVoiceRecord();
            setupEmotionPanel(savedInstanceState);
            initSensor();
        }

        // Must be assigned before registerListeners, which registers every handler on it.
        notificationCenter = CommandCenter.getInstance();
        registerListeners();
        initConversation(intent);

        // Kept for LoadChatsTask, which passes it to handleSharedIntent once the first load is
        // done.
        pendingSharedIntent = intent;
    }

    /**
     * Handles three kinds of incoming intent. A photo-library intent sends or edits the picked
     * pictures, and an image-edit intent sends the edited file. Any other intent switches
     * conversation: it saves the current draft under the old id, then reinitialises from the new
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent() != null) {
            if (intent.getBooleanExtra("isFromPhotoLibrary", false)) {
                handlePhotoLibrary(intent);
            } else if (intent.getBooleanExtra("isFromImageEdit", false)) {
                handleImageEdit(intent);
            } else {
                ChatDraftHelper.updateChatInputDraft(this,
                        !isPublicPlatform() ? SessionType.EventNotice : SessionType.PublicPlatform,
                        conversationId,
                        userId,
                        chatPageData,
                        inputBoard,
                        pageInfo);
                // Cleared before initConversation, which reads the new id from the intent that
                // setIntent has just stored.
                conversationId = null;
                initConversation(getIntent());
            }
        }
    }

    /**
     * The input panel flag is enabled before super.onStart.
     */
    @Override
    protected void onStart() {
        chatListView.enableInputPanelFlag();
        super.onStart();
    }

    /**
     * A single picture whose bounds do not have an extreme ratio goes to ImageEditActivity. That
     * activity gets an intent flagged isFromImageEdit to return with, so the edited file comes
     * back through onNewIntent to handleImageEdit. Long images and selections of several pictures
     * skip editing; three pictures, for example, become three image send jobs.
     */
    private void handlePhotoLibrary(Intent intent) {
        ArrayList<String> PhotoLibraryPicturesList = intent.getStringArrayListExtra("album_select_picture_urls");
        if (null != PhotoLibraryPicturesList && PhotoLibraryPicturesList.size() != 0) {
            if (PhotoLibraryPicturesList.size() == 1) {
                String url = PhotoLibraryPicturesList.get(0);
                BitmapManager bitmapManager = new BitmapManager(this);
                // Only the bounds are decoded here, which is enough for the ratio test without
                // loading the pixels.
                BitmapFactory.Options options = bitmapManager.decodeBounds(Uri.fromFile(new File(url)));
                boolean isLongImage = BitmapManager.isExtremeOptionsRatio(options);
                if (!isLongImage) {
                    Intent imageEditIntent = new Intent(this, ImageEditActivity.class);
                    imageEditIntent.putExtra("bitmapUrl", Uri.fromFile(new File(url)));
                    imageEditIntent.putExtra("isSupportDynamicChartlet", false);
                    Intent secondIntentFromImageEditActivity = new Intent(this, PubAccountChatListActivity.class);
                    secondIntentFromImageEditActivity.putExtra("isFromImageEdit", true);
                    imageEditIntent.putExtra("from", secondIntentFromImageEditActivity);
                    startActivity(imageEditIntent);
                } else {
                    sendPictures(intent, PhotoLibraryPicturesList);
                }
            } else {
                sendPictures(intent, PhotoLibraryPicturesList);
            }
        }
    }

    /**
     * Turns each path into a file URI and passes the list through processPictures with processing
     * on. processPictures turns the URIs back into Files and sends them as plain images, not
     * doodles.
     */
    private void sendPictures(Intent intent, ArrayList<String> PhotoLibraryPicturesList) {
        final boolean is_burn_image = intent.getBooleanExtra("is_burn_image", false);
        List<Uri> uris = new ArrayList<Uri>();
        if (PhotoLibraryPicturesList != null && PhotoLibraryPicturesList.size() > 0) {
            for (int i = 0; i < PhotoLibraryPicturesList.size(); i++) {
                uris.add(Uri.fromFile(new File(PhotoLibraryPicturesList.get(i))));
            }
        }
        processPictures(uris, true, new FileHandler2() {
            public void handleFiles(File... files) {
                sendFiles(files, false);
            }
        });
    }

    /**
     * Sends the file named by the filePath extra as a plain image. The extra must be present,
     * because new File rejects a null path.
     */
    private void handleImageEdit(Intent intent) {
        final boolean is_burn_image = intent.getBooleanExtra("is_burn_image", false);
        String imageEditFilePath = intent.getStringExtra("filePath");
        List<Uri> uris = new ArrayList<Uri>();
        File imageEditFile = new File(imageEditFilePath);
        uris.add(Uri.fromFile(imageEditFile));
        processPictures(uris, true, new FileHandler2() {
            public void handleFiles(File... files) {
                sendFiles(files, false);
            }
        });
    }

    /**
     * Acts only for public-platform sessions. A non-empty bitmapUrls array wins; otherwise a
     * fromFilter intent with a filePath sends that one file. Any exception is logged and
     * swallowed, so a bad shared intent does not stop the screen.
     */
    private void handleSharedIntent(Intent newIntent) {
        if (isPublicPlatform()) {
            try {
                String[] arrayValue = newIntent.getStringArrayExtra("bitmapUrls");
                if (arrayValue != null && arrayValue.length > 0) {
                    Uri[] uris = new Uri[arrayValue.length];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = Uri.fromFile(new File(arrayValue[i]));
                    }
                    processPictures(ListUtils.asList(uris), true, new FileHandler2() {
                        public void handleFiles(File... files) {
                            sendFiles(files, false);
                        }
                    });
                } else {
                    if (newIntent.getBooleanExtra("fromFilter", false)) {
                        String filePath = newIntent.getStringExtra("filePath");
                        if (filePath != null) {
                            final File file = new File(filePath);
                            List<Uri> uris = new ArrayList<Uri>();
                            uris.add(Uri.fromFile(file));
                            processPictures(uris, true, new FileHandler2() {
                                public void handleFiles(File... files) {
                                    sendFiles(files, false);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("ChatListActivity", "onOpen: " + e.getMessage());
            }
        }
    }

    /**
     * Shows the overlay sliding up, hides it again after 3000 ms and scrolls to the newest row.
     * chatReceiver hides the overlay sooner through hideLoadingOverlay when new chats arrive.
     */
    @Override
    public void onPubMenuChanged() {
        loadingOverlay = (LinearLayout) findViewById(R.id.acq);
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.startAnimation(slideAnimation);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingOverlay.setVisibility(View.GONE);
            }
        }, 3000);
        scrollToBottom();
    }

    /**
     * Called when new chats arrive; it does nothing if the overlay was never looked up.
     */
    public void hideLoadingOverlay() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the last adapter row, for example row 24 of 25, so the newest message is in view.
     */
    public void scrollToBottom() {
        if (chatListView != null && chatListView.getChatContentListView() != null) {
            ListAdapter adapter = chatListView.getChatContentListView().getAdapter();
            if (adapter != null) {
                int size = adapter.getCount();
                chatListView.setSelection(size - 1);
            }
        }
    }

    /**
     * Slides a view up from one full height of itself below its place to its place. It is static
     * and shared by all instances; its 100 ms duration is set in the static block.
     */
    private static final Animation slideAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
    );

    static {
        slideAnimation.setDuration(100);
        // Handler created when the class is initialised, bound to the looper of the thread that
        // does this; receivers and delayed tasks post through it.
        mainHandler = new Handler();
    }

    /**
     * Read from the image-edit result. When false, processPictures sends pendingFile as it is and
     * ignores the given URIs.
     */
    private boolean isProcessPic = true;
    private File pendingFile = null;

    /**
     * Overlay looked up lazily by onPubMenuChanged.
     */
    private LinearLayout loadingOverlay = null;

    private String conversationId, conversationTitle;

    private SessionType sessionType;

    /**
     * Public-platform only. A cached menu is shown at once and then refreshed by asking for its
     * version; with no cache, version 0 fetches the whole menu. When openWithMenu supplied a key
     * and name, the overlay is shown and the click is reported one second later.
     */
    private void loadMenu() {
        if (isPublicPlatform()) {
            PubMenuModel pubMenuModel = PubMenuCache.query(getApplicationContext(), conversationId, userId);
            if (pubMenuModel == null) {
                loadMenuByVersion(0);
            } else {
                inputBoard.setPubButtons(pubMenuModel.getButtonList(), pubMenuModel.getPubUid());
                loadMenuByVersion(pubMenuModel.getVersion());
            }

            if (!TextUtils.isEmpty(menuKey) && !TextUtils.isEmpty(menuName)) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPubMenuChanged();
                        Selrovel.getPublicPlatformService().clickMenuButton(conversationId, menuKey, menuName, new SelrovelApiCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleResultMap((Map) o);
                            }

                            public void handleResultMap(Map<String, Object> result) {

                            }
                        });
                    }
                }, 1000);

            }
        }
    }

    /**
     * On success with a menu, merges it into PubMenuCache and shows its buttons. On a service
     * error coded 21617, the cached menu for this conversation and user is deleted.
     */
    private void loadMenuByVersion(int version) {
        Selrovel.getPublicPlatformService().getMenu(conversationId, version, new SelrovelApiCallback() {

            @Override
            public void onSuccess(Object o) {
                handleMenuResult((ClientPubMenuVO) o);
            }

            public void handleMenuResult(ClientPubMenuVO result) {
                if (result != null && result.getMenuVO() != null) {
                    PubMenuCache.merge(getApplicationContext(), PubMenuModel.createByClientPubMenu(result), userId, false);
                    inputBoard.setPubButtons(PubMenuModel.createByClientPubMenu(result).getButtonList(), PubMenuModel.createByClientPubMenu(result).getPubUid());
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                e.printStackTrace();
            }

            @Override
            public void onServiceException(ServiceException error) {
                super.onServiceException(error);
                if (!TextUtils.isEmpty(error.getError())) {
                    if (error.getError().equals("21617")) {
                        PubMenuCache.delete(getApplicationContext(), conversationId, userId, false);
                    }
                }
            }
        });
    }

    /**
     * Resets the title's unread count and reads the id and menu extras from the intent.
     * openConversation calls startLoading for every non-empty id, so the 1783101 branch only
     * differs by hiding the page header. An empty id finishes the activity; loadMenu runs
     * afterwards in either case.
     */
    private void initConversation(Intent intent) {
        setUnreadCount(ChatDataCache.getInstance().getUnreadCount());

        conversationId = intent.getStringExtra("conversationId");
        menuKey = intent.getStringExtra("menuKey");
        menuName = intent.getStringExtra("menuName");

        if (!"1783101".equals(conversationId)) {
            startLoading();
        } else {
            chatListView.setPageHeaderVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(conversationId)) {
            this.conversationTitle = intent.getStringExtra("conversationTitle");
            openConversation(conversationId, conversationTitle);

            // Fetches the event id linked to this conversation. The event header is hidden first
            // and shown again only when an event id came back or the id starts with "event_".
            // Conversation 1783101 instead gets the help text as its right-menu entry.
            Selrovel.getPublicPlatformService().getEventId(this.conversationId, new SelrovelApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResultMap((Map) o);
                }

                public void handleResultMap(Map<String, String> result) {
                    eventHeaderView.setVisibility(View.GONE);
                    PubAccountChatListActivity.this.eventId = result.get("value");
                    if ("1783101".equals(PubAccountChatListActivity.this.conversationId)) {
                        setRightText("常见问题");
                        setEntryVisible(true);
                        eventHeaderView.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(PubAccountChatListActivity.this.eventId) || PubAccountChatListActivity.this.conversationId.startsWith("event_")) {
                        eventHeaderView.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(eventId) && inputBoard != null) {
                        inputBoard.setEventId(eventId);
                    }
                }

                @Override
                public void onServiceException(ServiceException e) {
                    e.printStackTrace();
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    e.printStackTrace();
                }
            });


        } else {
            finish();
        }
        loadMenu();
    }

    /**
     * Marks the row as sending (status 2, which updateSessionSummary maps to "sending") and
     * appends it only if its data id is not yet in the adapter, so a repeated prepare event does
     * not add a second row.
     */
    private void addSendingChat(ChatModel model) {
        model.setChatStatus(2);
        int position = chatAdapter.indexOfDataId(model.getDataId());
        if (position < 0) {
            ArrayList<ChatModel> models = new ArrayList<ChatModel>();
            models.add(model);
            applyChats(Operation.AddNewChat, models);
        }
    }

    /**
     * Shows the list's loading view and sets the flag that blocks sending.
     */
    private void startLoading() {
        isLoading = true;
        chatListView.showLoading();
    }

    /**
     * Runs at the end of every applyChats call and after an empty first load, and clears both
     * loading flags so sends are allowed. When the adapter is still empty, a public-platform
     * session asks the server for the first 10 shared messages. The loop walks the returned list
     * from last to first, so it is reversed before it is stored and shown.
     */
    private void loadRecentMessages() {
        isLoading = false;
        loadFailed = false;

        if (chatAdapter.getCount() <= 0) {
            chatListView.showResultText();
            if (isPublicPlatform()) {
                chatListView.setResultText(R.string.ya);
                Selrovel.getPublicPlatformService().listSharedMessage(conversationId, false, 0, 10, new SelrovelApiCallback(this) {
                    @Override
                    public void onSuccess(Object o) {
                        onSharedMessages((ResultCursorList) o);
                    }

                    public void onSharedMessages(ResultCursorList<MessageVO> sharedMessages) {
                        List<MessageVO> pubMessageList = sharedMessages.getValues();
                        List<ChatModel> modelList = new ArrayList<ChatModel>();
                        int length = pubMessageList.size();
                        for (int i = length - 1; i >= 0; i--) {
                            modelList.add(ChatModel.createModelByMessageVO(UserSession.getInstance().getUid(), conversationId, pubMessageList.get(i), "1"));
                        }
                        // Stores the fetched messages locally before displaying them, so later
                        // cache queries can find them.
                        ChatMessageDao.bulkMergeChats(UserSession.getInstance().getUid(), modelList, false, false);
                        chatAdapter.setItems(modelList);
                        chatListView.showContentList();
                        chatListView.setSelection(modelList.size());

                    }
                });
            } else {
                chatListView.setResultText("");
            }
        } else {
            chatListView.showContentList();
        }
    }

    /**
     * Short toast centred on screen, used by isSendAllowed and the send-failure handler.
     */
    private void showToast(String toastInfo) {
        Toast toast = Toast.makeText(this, toastInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Registers chatReceiver with the message store, clears old rows, marks this conversation as
     * current in ConversationState and restores the input draft from the stored page. It then
     * starts LoadChatsTask. A page without data, or with data that cannot be parsed, falls back to
     * a default draft.
     */
    private void openConversation(String conversationId, String conversationTitle) {
        startLoading();

        ChatMessageDao.registerObserver(this, ChatMessageDao.class, chatReceiver);

        if (chatAdapter != null) {
            chatAdapter.clearChats();
        }

        ConversationState.getInstance().pushConversation(conversationId);


        pageInfo = ChatPageHelper.loadChatPage(userId, conversationId);
        String pageData = pageInfo.getPageData();
        if (!TextUtils.isEmpty(pageData)) {
            chatPageData = ChatInputData.parse(pageData);
        }

        if (chatPageData == null) {
            chatPageData = ChatInputData.createDefault();
        }

        inputBoard.setInputData(chatPageData);
        updateTitle(conversationTitle);

        loadChatsAsync(conversationId);
    }

    //===================设置菜单=====================//
    private View eventHeaderView;
    private TextView syncTextView;
    private TextView eventEntryView;

    private String eventId;
    private String menuKey;
    private String menuName;

    /**
     * Public-platform sessions start with an empty right text. Event sessions also hide the entry,
     * show the event header and query the subscription state, which comes back through
     * setSubscribed. Conversation 1783101 shows its help text in either case.
     */
    private void setupMenu() {
        if (isPublicPlatform()) {
            setRightText("");
        } else {
            setRightText("");
            setEntryVisible(false);
            eventHeaderView.setVisibility(View.VISIBLE);
            EventSubscribeHelper.queryEventSubscribe(this, this, conversationId);
        }
        if ("1783101".equals(conversationId)) {
            setRightText("常见问题");
            setEntryVisible(true);
        }
    }


    private final String subscribeErrorCode = "21617";

    /**
     * Opens the event post list. When no event id has arrived yet, it uses the conversation id
     * with its event prefix stripped.
     */
    private View.OnClickListener eventClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(eventId)) {
                eventId = EventSubscribeHelper.stripEventPrefix(conversationId);
            }
            StatsTracker.clickButtonWithArgs("pub_account_enter_pub_object", new String[]{"event_id=" + eventId});
            EventPostListActivity.start(PubAccountChatListActivity.this, eventId);

        }
    };

    /**
     * setSubscribed shows R.string.zk when not subscribed and R.string.zm when subscribed. A label
     * that matches zk therefore asks to enable the subscription, and any other label asks to
     * disable it.
     */
    private View.OnClickListener syncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isEnnableSync = getString(R.string.zk).equals(syncTextView.getText());
            EventSubscribeHelper.toggleEventSubscribe(PubAccountChatListActivity.this, conversationId, isEnnableSync);
        }
    };

    /**
     * Shows the right menu entry with its text, or blanks it; the text is kept for showing it again.
     */
    private void setEntryVisible(boolean visible) {
        // Writing back the stored right text is what makes the entry show again after
        // clearRightItem has blanked it.
        if (visible) {
            setRightText(getRightText());
        } else {
            clearRightItem();
        }
    }

    /**
     * Conversation 1783101 opens help and feedback. Any other conversation toggles the event
     * subscription, deciding the direction by comparing the right-menu text with R.string.zk.
     */
    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
        if ("1783101".equals(conversationId)) {
            HelpFeedbackActivity.start(this);
            StatsTracker.clickButton("my_help_click");
        } else {
            boolean isEnnableSync = getString(R.string.zk).equals(getRightText());
            EventSubscribeHelper.toggleEventSubscribe(PubAccountChatListActivity.this, conversationId, isEnnableSync);
        }
    }

    /**
     * An empty value leaves the current label unchanged.
     */
    public void setSyncText(String value) {
        if (!TextUtils.isEmpty(value)) {
            syncTextView.setText(value);
        }
    }

    /**
     * An empty title becomes the default account label, and the stored unread total goes in front
     * without a cap. For example, 150 gives "(150) title", while setUnreadCount would show "(99+)
     * title".
     */
    private void updateTitle(String title) {
        this.title = TextUtils.isEmpty(title) ? "公众账号" : title;
        if (unreadTotal > 0) {
            setTitle("(" + unreadTotal + ") " + this.title);
        } else {
            setTitle(this.title);
        }
    }

    /**
     * Requires the PublicPlatform session type and an id that does not start with "event_". For
     * example, "event_42" gives false, while a null id with PublicPlatform gives true.
     */
    public boolean isPublicPlatform() {
        return (this.conversationId == null || !this.conversationId.startsWith("event_")) && this.sessionType == SessionType.PublicPlatform;
    }

    /**
     * Session-type code passed to the cache queries and to deletion: "2" for EventNotice and "1"
     * for every other type.
     */
    public String getSessionTypeValue() {
        return this.sessionType == SessionType.EventNotice ? "2" : "1";
    }

    /**
     * The send button sends the text without trimming, and only when its trimmed form is not
     * empty. For example, "  hi " is sent as typed, while "   " is ignored.
     */
    private void setupVoiceRecord() {
        inputBoard.getVoiceRecordBoard().setVoiceRecordListener(voiceRecordListener);
        inputBoard.setSendButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelrovelEditText editText = inputBoard.getMessageBoxEditText();
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    sendTextMessage(editText.getText().toString());
                }
            }
        });
    }

    /**
     * The provider builds a new EmotionFragment each time it is asked and keeps the latest one in
     * emotionFragment, so onDestroy can detach it. Choosing an emoji sends it straight away as a
     * message.
     */
    private void setupEmotionPanel(final Bundle savedInstanceState) {
        inputBoard.setFragmentManager(getSupportFragmentManager(), new Provider<Fragment>() {
            @Override
            public Fragment get() {
                return createFragment();
            }

            public Fragment createFragment() {
                emotionFragment = new EmotionFragment();
                emotionFragment.setArguments(savedInstanceState);
                emotionFragment.setContentLoader(emotionCallback);
                emotionFragment.setEmotionClickListener(new EmoiPanelView.ItemClickListener() {
                    @Override
                    public void onEmotionClick(EmoiDetailModel model) {
                        if (model != null) {
                            sendEmoji(model);
                        }
                    }
                });
                emotionFragment.attach(PubAccountChatListActivity.this);
                emotionFragment.setInputEditText(inputBoard.getMessageBoxEditText());
                return emotionFragment;
            }
        });
    }

    /**
     * The pager always reports that an earlier page exists, so the list keeps asking, and
     * onLoadMore decides whether anything loads. The adapter gets the same context-menu listener
     * as the list view.
     */
    private void setupChatList() {
        keyboardLayout = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.keyboard_layout);
        ChatContentListView.PageLoader pager = new ChatContentListView.PageLoader() {
            @Override
            public void loadPreviousPage() {
                onLoadMore();
            }

            @Override
            public boolean hasPreviousPage() {
                return true;
            }
        };
        chatListView.bindInputPanel(keyboardLayout, inputBoard, pager);
        final ListView chatContentListView = chatListView.getChatContentListView();
        chatContentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled = false;
                try {
                    // Header rows are subtracted to get the adapter index; for example, list
                    // position 5 with one header selects adapter row 4. Any failure here, such as
                    // a row whose content is not a MessageVO, is swallowed and returns false, so
                    // no menu appears.
                    selectedPosition = position - chatContentListView.getHeaderViewsCount();
                    selectedChat = (ChatModel) chatAdapter.getItem(selectedPosition);
                    selectedMessage = (MessageVO) selectedChat.getContent();
                    chatContentListView.showContextMenu();
                    handled = true;
                } catch (Exception e) {
                }
                return handled;
            }
        });
        chatContentListView.setOnCreateContextMenuListener(contextMenuListener);
        chatAdapter = new MessageAdapter(this, contextMenuListener);
        chatAdapter.setImageLoaders(emotionCallback, emoiImageListener, emoiClickFilter);
        chatAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a message closes every open input panel.
                inputBoard.hideAllPanels();
            }
        });
        chatAdapter.setVoicePlayListener(voicePlayListener);
        chatAdapter.setListView(chatListView.getChatContentListView());
        chatListView.getChatContentListView().setAdapter(chatAdapter);
    }

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private boolean isNearEar = false;

    /**
     * Looks up the proximity sensor; onResume registers for it and onPause unregisters.
     */
    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * The phone counts as near the ear when the distance is from 0 up to but not including 5 and
     * below the sensor's maximum range. A reading of 0 is near, and a reading of 5 is not. While
     * recording, or when no voice view is playing, it only calls setSpeakerMode. Otherwise being
     * near turns the speaker off, and moving away saves the voice mode and turns the speaker back
     * on.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        isNearEar = distance >= 0.0f && distance < 5.0f && distance < event.sensor.getMaximumRange();
        if (isRecording || VoicePlayView.getCurrentVoicePlayView() == null) {
            setSpeakerMode();
        } else {
            if (isNearEar) {
                audioController.turnOffSpeaker();
                setEarpieceMode();
            } else {
                voiceMode = VoiceModeManager.getVoiceMode(this);
                audioController.turnOnSpeaker();
                setSpeakerMode();
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Only hides the right-menu entry, and only when it has text; audio routing is handled by the
     * caller.
     */
    private void setEarpieceMode() {
        if (!TextUtils.isEmpty(getRightText())) {
            setEntryVisible(false);
        }
    }

    /**
     * Shows the right-menu entry again when it has text; this does not touch audio.
     */
    private void setSpeakerMode() {
        if (!TextUtils.isEmpty(getRightText())) {
            setEntryVisible(true);
        }
    }

    /**
     * With the toolbar closed, pops history entries until one of type 1 has a name and opens that
     * event's post list with a custom transition. Entries of other types are dropped. An empty
     * history finishes the screen. With the toolbar open, Back only resets the input state.
     */
    @Override
    public void onBackPressed() {
        if (!inputBoard.isToolbarShowing()) {
            while (true) {
                if (ActivityTracker.history.isEmpty()) {
                    onEventNotFound();
                    return;
                } else {
                    TaskInfo entry = ActivityTracker.history.pop();
                    if ((entry.type == 1) && !TextUtils.isEmpty(entry.name)) {
                        EventPostListActivity.startWithMenu(this, entry.name, entry.enabled);
                        overridePendingTransition(R.anim.ac, R.anim.ag);
                        return;
                    }
                }
            }
        } else {
            inputBoard.resetInputState();
        }
    }


    /**
     * Shows R.string.zm when subscribed and R.string.zk when not; the sync and right-menu clicks
     * read these labels back to pick the toggle direction.
     */
    @Override
    public void setSubscribed(boolean isSubcript) {
        if (isSubcript) {
            setSyncText(getString(R.string.zm));

        } else {
            setSyncText(getString(R.string.zk));
        }
    }

    /**
     * Shows a centred toast that reports whether sync was turned on or off.
     */
    @Override
    public void setSyncEnabled(boolean isSubcript) {
        if (isSubcript) {
            ToastUtils.showToastCentered(this, getString(R.string.zl));
        } else {
            ToastUtils.showToastCentered(this, getString(R.string.zp));
        }
    }

    /**
     * Formats the error toast with the current right-menu text.
     */
    @Override
    public void onSubscribeError() {
        ToastUtils.showToastCentered(this, getString(R.string.zn, getRightText()));
    }

    @Override
    public void onNetworkError() {
        ToastUtils.showToastCentered(this, getString(R.string.zo, getRightText()));
    }

    /**
     * Called when history runs out; it closes this screen.
     */
    @Override
    public void onEventNotFound() {
        finish();
    }


    // =============================系统状态处理============================//

    @Override
    protected void onResume() {
        // For public-platform sessions, re-applies the saved voice mode, registers the proximity
        // sensor (registration errors are ignored) and shows the right entry again. It then
        // resumes the transcode session and pushes progress to visible rows, keyed by thumbnail
        // path.
        super.onResume();
        ConversationState.getInstance().setPaused(false);
        if (isPublicPlatform()) {
            VoiceModeManager.applySavedVoiceMode(this);
            isActive = true;
            try {
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
            }
            setEntryVisible(true);
        }

        TranscodeServiceManager.getInstance().resumeSession(this);
        TranscodeServiceManager.getInstance().setListener(new TranscodeServiceManager.TranscodeListener() {
            @Override
            public void onProgress(String thumb, int progress) {
                Map<String, Object> param = MapTool.create().put("thumb", thumb).put("progress", progress).value();
                chatAdapter.refreshVisibleParams(param);
            }

            @Override
            public boolean onComplete(String thumb, String video, int duration) {
                return true;
            }
        });

    }

    /**
     * Registers a burn-state listener on each pause; onDestroy replaces it with null. For
     * public-platform sessions, audio mode is reset unless a call is active, voice and media
     * playback stop and the sensor is unregistered. Clearing the transcode listener stops progress
     * being pushed while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ConversationState.getInstance().setPaused(true);
        BurnStateManager.getInstance().addListener(new BurnStateManager.Listener() {

            @Override
            public void onStateChanged() {
                chatAdapter.notifyDataSetChanged();
            }
        });
        if (isPublicPlatform()) {
            if (!PhoneState.getInstance().hasPhoneCall()) {
                if (audioController != null) {
                    audioController.resetAudioMode();
                }
            }
            isActive = false;
            VoicePlayView.stopAll();
            try {
                MediaManager.getInstance().stop();
                sensorManager.unregisterListener(this);
            } catch (Throwable tr) {
            }
        }
        if (inputBoard != null) {
            inputBoard.resetInputState();
        }
        TranscodeServiceManager.getInstance().setListener((TranscodeServiceManager.TranscodeListener) null);
    }

    /**
     * Saves the input draft under the current session type before the screen closes.
     */
    @Override
    public void finish() {
        VoicePlayView.stopAll();
        ChatDraftHelper.updateChatInputDraft(this,
                !isPublicPlatform() ? SessionType.EventNotice : SessionType.PublicPlatform,
                conversationId,
                userId,
                chatPageData,
                inputBoard,
                pageInfo);
        super.finish();
    }

    /**
     * Cancels a running load, detaches the emoji fragment, unregisters the store observer and
     * removes every CommandCenter handler. registerListeners tags all handlers with this class
     * name, which is why clearing that category removes them. If a public-platform session row
     * exists, it reports the messages as received.
     */
    @Override
    protected void onDestroy() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        BurnStateManager.getInstance().addListener(null); // drops the listener onPause set, which holds this page

        if (emotionFragment != null) {
            emotionFragment.detach(this);
        }
        try {
            ChatMessageDao.unregisterObserver(this, chatReceiver);
            notificationCenter.clearCategory(PubAccountChatListActivity.class.getName());
            ConversationState.getInstance().pushConversation(null);
            ChatDataCache.getInstance().clearUsers();
        } catch (Exception e) {
        }

        inputBoard = null;
        DrawableCache.getInstance().clear();
        setSpeakerMode();
        SessionModel pubSessionModel = SessionDbHelper.queryBySessionId(userId, SessionType.PublicPlatform, conversationId);
        if (pubSessionModel != null) {
            markMessageReceived(conversationId);
        }
        super.onDestroy();
    }

    /**
     * Reports messages of this pub account as received to the server, with an empty second
     * argument; the result is not used.
     */
    public void markMessageReceived(String pubId) {
        Selrovel.getPublicPlatformService().messageReceived(pubId, "", new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleReceived((Callback.Void) o);
            }

            public void handleReceived(Callback.Void result) {
            }
        });

    }

    /**
     * With processing on, maps each URI path to a File and hands the array to the callback. With
     * processing off, sends pendingFile as a plain image, skipping both the URIs and the callback.
     * In both cases imageFiles is overwritten.
     */
    private void processPictures(List<Uri> uris, boolean isProcessPic, FileHandler2 callback) {
        imageFiles = null;
        if (isProcessPic) {
            imageFiles = new ArrayList<File>();
            for (Uri uri : uris) {
                imageFiles.add(new File(uri.getPath()));
            }
            if (callback != null) {
                callback.handleFiles(imageFiles.toArray(new File[0]));
            }
        } else if (pendingFile != null) {
            imageFiles = ListUtils.asList(new File[]{pendingFile});
            sendFiles(imageFiles.toArray(new File[0]), false);
        }
    }

    @Override
    public void initViews() {

    }

    // =============================数据处理============================//
    private LoadChatsTask loadTask;

    private EmoiLoader emotionCallback;

    /**
     * Loads the first page from the local cache in the background. On the main thread it either
     * applies the page or falls back to loadRecentMessages, then handles the held shared intent
     * exactly once.
     */
    public class LoadChatsTask extends AsyncTask<Callback.Void, Void, List<ChatModel>> {

        @Override
        protected List<ChatModel> doInBackground(Callback.Void... params) {
            return loadChats(params);
        }

        @Override
        protected void onPostExecute(List<ChatModel> chats) {
            onChatsLoaded(chats);
        }

        protected List<ChatModel> loadChats(Callback.Void... params) {
            // A start time of -1 with isForward false asks queryChats for the newest page.
            return queryChats(Operation.Init, -1, false);
        }

        protected void onChatsLoaded(List<ChatModel> chats) {
            super.onPostExecute(chats);

            if (chats != null && chats.size() > 0) {
                applyChats(Operation.Init, chats);
            } else {
                loadRecentMessages();
            }
            Intent sharedIntent = pendingSharedIntent;
            pendingSharedIntent = null;
            if (sharedIntent != null) {
                handleSharedIntent(sharedIntent);
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * The parameter is not used; the task reads conversationId itself. A call made while an
     * earlier task is still running is dropped.
     */
    private void loadChatsAsync(String conversationId) {
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask = new LoadChatsTask();
            loadTask.execute(new Callback.Void[0]);
        }
    }

    /**
     * Init replaces the rows, NewChat appends and scrolls only when the list is near the bottom,
     * AddNewChat appends and always scrolls, and LocalBackPage prepends and keeps the visible rows
     * in place.
     */
    enum Operation {
        Init, NewChat, AddNewChat, LocalBackPage
    }

    /**
     * The result map carries "list" and "totalSize". The forward mode is reset on every call, and
     * the back mode is set only for Init and LocalBackPage. It becomes LocalBackPaging when more
     * rows exist than were returned (for example 45 against 20), otherwise ServerBackPaging when
     * the page's extra is not -1, and otherwise NonePaging. pageInfo must already be loaded by
     * openConversation.
     */
    private List<ChatModel> queryChats(final Operation preOperation, long startTime, boolean isForward) {
        Logger2.debug(TAG, "startTime:" + startTime + ",isForward:" + isForward + ",preOperation:" + preOperation.name());
        Map<String, Object> mapChats;
        if (isForward) {
            mapChats = ChatDataCache.getInstance().queryMessageMapPaged(conversationId, getSessionTypeValue(), startTime, paging.getPageSize());
        } else {
            mapChats = ChatDataCache.getInstance().queryMessageMap(conversationId, getSessionTypeValue(), startTime, paging.getPageSize());
        }
        List<ChatModel> models = (List<ChatModel>) mapChats.get("list");
        paging.setForwardPageMode(LWDSPaging.PagingMode.NonePaging);
        int totalSize = (Integer) mapChats.get("totalSize");
        if (preOperation == Operation.Init || preOperation == Operation.LocalBackPage) {
            LWDSPaging.PagingMode bgpaging = LWDSPaging.PagingMode.NonePaging;
            if (totalSize > models.size()) {
                bgpaging = LWDSPaging.PagingMode.LocalBackPaging;
            }
            if (bgpaging != LWDSPaging.PagingMode.LocalBackPaging) {
                //远程上拉翻页
                if (pageInfo.getPageExtra() != -1) {
                    bgpaging = LWDSPaging.PagingMode.ServerBackPaging;
                }
            }
            paging.setBackPageMode(bgpaging);
        }
        Logger2.debug(TAG, "doLocalQuery:next backpageMode---->>>" + paging.getBackPageMode().name() + ",totalSize:" + totalSize + ",preOperation:" + preOperation.name());
        return models;
    }

    /**
     * The cursor is the time of the last shown row, and the ids of trailing rows with that same
     * time are filtered out. For example, times 100, 120, 120 give cursor 120 and filter two ids.
     * The message last recorded by the receveMessage handler is read and reset. If it is newer
     * than 0, differs from the last row and is older than the cursor (say 110), the cursor moves
     * back to it. An IllegalStateException from the cache gives null, so nothing is applied.
     */
    private List<ChatModel> loadNewerChats() {
        List<ChatModel> list = null;
        if (chatAdapter == null) {
            return list;
        }
        long startCursor = 0;
        int showSize = chatAdapter.getCount();
        ArrayList<String> filterIds = new ArrayList<String>();
        String messageId = "";
        if (showSize > 0) {
            List<ChatModel> models = chatAdapter.getItems();
            ChatModel model = models.get(showSize - 1);
            startCursor = model.getLstModify();
            messageId = model.getDataId();
            filterIds.add(messageId);

            for (int i = showSize - 2; i >= 0; i--) {
                ChatModel model1 = models.get(i);
                long time = model1.getLstModify();
                if (time != startCursor) {
                    break;
                }
                filterIds.add(model1.getDataId());
            }
        }
        String lastMessageId = this.lastMessageId;
        long lastModifyTime = this.lastModifyTime;
        setLastMessage(null, -1L);
        if (lastModifyTime > 0 && !messageId.equals(lastMessageId) && lastModifyTime < startCursor) {
            startCursor = lastModifyTime;
        }
        try {
            list = ChatDataCache.getInstance().queryFilteredMessages(conversationId, getSessionTypeValue(), startCursor, filterIds);
        } catch (IllegalStateException e) {
            list = null;
        }
        return list;
    }


    /**
     * Merges chats into the adapter and computes the row to select. Header rows are added back
     * when selecting; for example, 20 chats on Init select row 19 plus the header count. Every
     * call hides the page header and runs loadRecentMessages, which clears the loading flags or
     * fetches server messages when the adapter is still empty.
     */
    private void applyChats(Operation operation, List<ChatModel> chats) {
        int newSize = chats == null ? 0 : chats.size();
        int selectionPosition = -1;
        switch (operation) {
            case Init:
                if (newSize > 0) {
                    chatAdapter.setItems(chats);
                    selectionPosition = chatAdapter.getCount() - 1;
                }

                if (initialUnreadCount > 0) {
                }
                break;
            case NewChat:
            case AddNewChat:
                if (newSize > 0) {
                    chatAdapter.appendChats(chats);
                    if (operation == Operation.AddNewChat) {
                        selectionPosition = chatAdapter.getCount() - 1;
                    }
                    if (operation == Operation.NewChat && chatListView.isNeedScrollBottom()) {
                        selectionPosition = chatAdapter.getCount() - 1;
                    }
                }
                break;
            case LocalBackPage:
                if (newSize > 0) {
                    chatAdapter.prependChats(chats);
                    // Keeps the same rows on screen after prepending. Example: first visible adapter
                    // row 3 and 10 older rows added gives position 13.
                    selectionPosition = chatListView.getChatContentListView().getFirstVisiblePosition() - chatListView.getChatContentListView().getHeaderViewsCount() + chats.size();
                }
                break;
            default:
                break;
        }
        chatListView.hidePageHeaderDelayed();
        loadRecentMessages();
        if (selectionPosition >= 0) {
            chatListView.setSelection(chatListView.getChatContentListView().getHeaderViewsCount() + selectionPosition);
        }
    }

    /**
     * Queries from one below the oldest shown row's time and prepends the result. An empty adapter
     * queries nothing and only hides the page header. The guard flag is set and cleared within
     * this one synchronous call.
     */
    private void loadLocalBackPage() {
        if (isLoadingBackPage) {
            return;
        }
        isLoadingBackPage = true;
        int adaperSize = chatAdapter.getCount();
        long firstItemTimestamp;
        if (adaperSize == 0) {
            firstItemTimestamp = -1;
        } else {
            ChatModel firstModel = chatAdapter.getItems().get(0);
            firstItemTimestamp = firstModel.getLstModify() - 1;
        }
        int bgpagesize = -1;
        if (firstItemTimestamp != -1) {
            List<ChatModel> chats = queryChats(Operation.LocalBackPage, firstItemTimestamp, false);
            bgpagesize = (chats == null ? 0 : chats.size());
            applyChats(Operation.LocalBackPage, chats);
        } else {
            chatListView.hidePageHeaderDelayed();
        }
        Logger2.debug(TAG, "loadLocalBackPagingData------------->>>firstItemTimestamp:" + firstItemTimestamp + ",bgpagesize:" + bgpagesize);
        isLoadingBackPage = false;
    }

    /**
     * Only LocalBackPaging loads anything here; ServerBackPaging and NonePaging only hide the page
     * header.
     */
    private void onLoadMore() {
        if (isLoadingBackPage) {
            return;
        }
        if (paging.getBackPageMode() == LWDSPaging.PagingMode.LocalBackPaging) {
            loadLocalBackPage();
        } else {
            chatListView.hidePageHeaderDelayed();
        }
    }

    /**
     * Each request code maps to a way of sending. Camera and gallery results open
     * ImageEditActivity and send the image directly only when that editor did not launch. Case 4
     * sends the returned image, or the returned file untouched when isProcessPic is false. The
     * other cases cover video, the menu QR result, doodles, shown-image editing and location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // The capture URI is kept on the input panel, because the camera result carries no
                // data.
                photoUri = inputBoard.getCaptureUri();
                if (resultCode == RESULT_OK) {
                    boolean isLaunch = ImageEditActivity.startFromChat(this, photoUri, 4, true, null, false);
                    if (!isLaunch && photoUri != null) {
                        processPictures(ListUtils.asList(new Uri[]{photoUri}), true, new FileHandler2() {
                            public void handleFiles(File... files) {
                                sendFiles(files, false);
                            }
                        });
                    } else {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[]{"type=chat"});
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    imageUris = ListUtils.asList(new Uri[]{data.getData()});
                    boolean isLaunch = ImageEditActivity.startFromChat(this, imageUris.get(0), 4, true, null, false);
                    if (!isLaunch && imageUris != null) {
                        processPictures(imageUris, true, new FileHandler2() {
                            public void handleFiles(File... files) {
                                sendFiles(files, false);
                            }
                        });
                    } else {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[]{"type=chat"});
                    }
                }
                break;

            case 4:
                if (resultCode == RESULT_OK) {
                    // This case reads data without a null check, so it relies on an OK result
                    // always carrying an intent.
                    imageUris = ListUtils.asList(new Uri[]{data.getData()});
                    isProcessPic = data.getBooleanExtra("isProcessPic", true);
                    if (!isProcessPic && data.getSerializableExtra("file") != null) {
                        pendingFile = (File) data.getSerializableExtra("file");
                    }

                    if (imageUris != null) {
                        processPictures(imageUris, isProcessPic, new FileHandler2() {
                            public void handleFiles(File... files) {
                                sendFiles(files, false);
                            }
                        });
                    }
                }
                // Dropped after every case-4 result, whatever the outcome.
                imageFiles = null;
                break;
            case 17:
                if (resultCode == RESULT_OK && data != null) {
                    final String video = data.getStringExtra("video");
                    final String thumb = data.getStringExtra("thumb");
                    final long duration = data.getIntExtra("duration", 0);
                    Logger2.info(TAG, "onActivityResult_qupai  videopath:" + video + " thumbpath:" + thumb + " duration:" + duration);
                    // On a "gprs" network a confirmation dialog sends the video only after the
                    // user agrees; on any other network it is sent at once.
                    if ("gprs".equals(UrlHelper.getNetworkType(this))) {
                        AlertDialog dialog = DialogHelper.createDialog(PubAccountChatListActivity.this, R.string.tk, R.string.tl, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendVideo(conversationId, null, thumb, video, duration);
                            }
                        });
                        dialog.show();
                    } else {
                        sendVideo(conversationId, null, thumb, video, duration);
                    }
                } else {
                    // A cancelled or empty video result releases the transcode service started for
                    // the recording.
                    TranscodeServiceManager.getInstance().releaseService(this);
                }
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    Uri tempUri = data.getData();
                    boolean isLaunch = ImageEditActivity.startFromChat(this, tempUri, 4, true, null, false);
                    if (!isLaunch && tempUri != null) {
                        processPictures(ListUtils.asList(new Uri[]{tempUri}), true, new FileHandler2() {
                            public void handleFiles(File... files) {
                                sendFiles(files, false);
                            }
                        });
                    } else {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[]{"type=chat"});
                    }
                }
                break;
            case 10001:
                // Passes the result and conversation id to QrResultHandler; a service error shows
                // its description in a toast.
                QrResultHandler.handleMenuResult(this, conversationId, resultCode, data, new SelrovelApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResultMap((Map) o);
                    }

                    public void handleResultMap(Map<String, Object> result) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        super.onServiceException(e);
                        Toast.makeText(PubAccountChatListActivity.this, e.getError_description(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 10029:
                if (resultCode == Activity.RESULT_OK) {
                    String filePath = data.getStringExtra("filePath");
                    if (!TextUtils.isEmpty(filePath)) {
                        imageFiles = ListUtils.asList(new File[]{new File(filePath)});
                        // The true flag makes sendFiles build a doodle job instead of an image
                        // job.
                        sendFiles(imageFiles.toArray(new File[0]), true);
                    }
                }
                imageFiles = null;
                break;
            case 10032:
            case 10034:
                if (resultCode == RESULT_OK) {
                    String currentShowUrl = data.getStringExtra("currentShowUrl");
                    if (!TextUtils.isEmpty(currentShowUrl)) {
                        Uri uri;
                        try {
                            uri = Uri.parse(NetworkUtils3.normalizeUrl(currentShowUrl));
                        } catch (Exception e) {
                            Logger2.error(TAG, e.getMessage());
                            // When the URL cannot be normalised or parsed, the failure is logged
                            // and this break leaves the switch without opening the editor.
                            break;
                        }
                        boolean isLaunch = ImageEditActivity.startFromChat(this, uri, 4, true, null, false);
                        if (isLaunch) {
                            StatsTracker.clickButtonWithArgs("pic_edit", new String[]{"type=chat"});
                        }
                    }
                }
                break;
            case 10037:
                if (resultCode == Activity.RESULT_OK) {
                    LocationVO lbs = (LocationVO) data.getSerializableExtra("locationVO");
                    if (lbs != null) {
                        // A location is sent only when it has a latitude.
                        if (!TextUtils.isEmpty(lbs.getLatitude())) {
                            sendLocation(lbs);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // ==============================实时更新消息===============================//

    /**
     * 消息监听处理
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        // Runs when the message store changes. An empty adapter reloads the newest page as Init;
        // otherwise only rows after the last shown one are fetched, as NewChat. Non-empty results
        // are applied through mainHandler, which also hides the menu overlay.
        @Override
        public void onReceive(Context context, Intent intent) {
            int showSize = chatAdapter.getCount();
            final Operation operation;
            final List<ChatModel> list;
            if (showSize <= 0) {
                list = queryChats(Operation.Init, -1, false);
                operation = Operation.Init;
            } else {
                list = loadNewerChats();
                operation = Operation.NewChat;
            }
            if (list != null && list.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingOverlay();
                        applyChats(operation, list);
                    }
                });
            }
        }
    };

    /**
     * Static, so it is shared by all instances; it is created in the static block.
     */
    private static Handler mainHandler;

    private EmoiImageView.GifAnimationListener emoiImageListener;
    private MagicEmoiMessageHolder.PlaybackJudger emoiClickFilter;

    /**
     * Created in setupChatList, which onCreate runs before any receiver or handler can touch it.
     */
    private MessageAdapter chatAdapter;

    // ===========================上下文菜单=============================//

    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        // Copy and Forward appear for non-blank content that is neither read-burned nor an audio
        // link. Photo forward appears when the message has a photo URL, and Delete always appears.
        // Resend appears only for rows marked isto, which the send-success handler sets on sent
        // rows, that are also in failed status 3.
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (selectedMessage != null) {
                final String content = selectedMessage.getContent();
                if (content != null && !content.trim().equals("") && !MessageHelper.isReadBurned(selectedMessage) &&
                        !MessageHelper.hasAudioLink(selectedMessage)) {
                    menu.add(0, ContextMenuStatus.COPY, 0, "复制");
                    menu.add(0, ContextMenuStatus.FORWARD, 0, "转发");

                }
                if (!TextUtils.isEmpty(MessageHelper.getPhotoUrl(selectedMessage))) {
                    menu.add(0, ContextMenuStatus.PHOTO_FORWARD, 0, "转发");
                }
                menu.add(0, ContextMenuStatus.DELETE, 0, "删除");

                if (selectedChat != null && selectedChat.isto() && selectedChat.getChatStatus() == 3) {
                    menu.add(0, ContextMenuStatus.RESEND, 0, "重发");
                }
            }
        }
    };

    /**
     * Item ids shared by the context-menu builder and onContextItemSelected.
     */
    private static class ContextMenuStatus {
        private static final int COPY = 2;
        private static final int DELETE = 3;
        private static final int PHOTO_FORWARD = 4;
        private static final int RESEND = 5;
        private static final int FORWARD = 6;

    }

    /**
     * The negative button, labelled R.string.hi, carries out the delete and stops voice playback;
     * the positive button only closes the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要删除吗？");
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteChat(selectedChat);
                StatsTracker.clickButton("pub_account_detail_delete");
                VoicePlayView.stopAll();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Deletes the message from the store under the PUBSMS category, then removes its row if the
     * adapter still holds it.
     */
    private void deleteChat(ChatModel model) {
        String dataId = model.getDataId();
        ChatMessageDao.deleteChatByChatId("", model.getConversationId(), dataId, getSessionTypeValue(), TaskCategory.PUBSMS.name(), false);
        int pos = chatAdapter.indexOfDataId(dataId);
        if (pos >= 0 && pos < chatAdapter.getItems().size()) {
            chatAdapter.getItems().remove(pos);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copy converts the HTML content to styled text first. Resend looks up the row's retry icon
     * and progress bar by their tags and does nothing unless both are currently rendered, so a row
     * scrolled off screen cannot be resent from here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ContextMenuStatus.COPY:
                CharSequence cs = Html.fromHtml(selectedMessage.getContent());
                ClipboardHelper.copyToClipboard(this, cs);
                Toast.makeText(this, getResources().getString(R.string.ht), Toast.LENGTH_LONG).show();
                return true;
            case ContextMenuStatus.DELETE:
                confirmDelete();
                return true;
            case ContextMenuStatus.PHOTO_FORWARD:
                Bundle bundle = new Bundle();
                bundle.putString("picUrl", MessageHelper.getPhotoUrl(selectedMessage));
                RecentIMListActivity.open(this, bundle, "com.selrovel.recent.im.image.repeat.friend");
                StatsTracker.clickButton("pub_account_detail_resend");
                return true;
            case ContextMenuStatus.RESEND:
                if (selectedChat != null) {
                    String dataId = selectedChat.getDataId();
                    ImageView image_retry = (ImageView) chatListView.getChatContentListView().findViewWithTag("error_retry_" + dataId);
                    ProgressBar bar = (ProgressBar) chatListView.getChatContentListView().findViewWithTag("ProgressBar_" + dataId);
                    if (image_retry != null && bar != null) {
                        BaseChatViewHolder.resendMessage(this, dataId, image_retry, bar, false, TaskCategory.PUBSMS);
                    }
                }
                return true;
            case ContextMenuStatus.FORWARD:
                Bundle bundleContent = new Bundle();
                bundleContent.putString("content", selectedMessage.getContent());
                RecentIMListActivity.open(this, bundleContent, "com.selrovel.recent.im.content.repeat.friend");
                StatsTracker.clickButton("pub_account_detail_resend");
                return true;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Last message reported by the receveMessage handler; loadNewerChats reads it and resets it to
     * null and -1, which mean that none is pending.
     */
    private String lastMessageId = null;
    private long lastModifyTime = -1;

    /**
     * Synchronized so the id and time are written together when callbacks and loads run on
     * different threads.
     */
    private synchronized void setLastMessage(String lastMessageId, long lastModify) {
        this.lastMessageId = lastMessageId;
        this.lastModifyTime = lastModify;
    }

    //===================================================================================//
    //==============================消息发送=============================================//
    //===================================================================================//
    private VoicePlayView.PlayListener voicePlayListener = new VoicePlayView.PlayListener() {
        // Data of the view whose playback started last; onPlayFinished passes this, not its own
        // argument, to the base listener.
        private Object lastData = null;

        @Override
        public void onPlayStarted(Object viewData) {
            // The saved voice mode is re-applied only when the phone is away from the ear, so the
            // earpiece routing set by the sensor stays in place.
            if (!isNearEar) {
                VoiceModeManager.applySavedVoiceMode(PubAccountChatListActivity.this);
            }
            lastData = viewData;
        }

        @Override
        public void onPlayFinished(Object viewData) {
            super.onPlayFinished(lastData);
        }
    };

    /**
     * The edit box is cleared before the text job is queued, so the text leaves the box even
     * though the row appears only when the prepare event arrives.
     */
    private void sendTextMessage(String content) {
        if (!TextUtils.isEmpty(content)
                && isSendAllowed()) {
            inputBoard.getMessageBoxEditText().setText("");
            MiniTextMsgSendJob job = new MiniTextMsgSendJob(conversationId, null, content, "general", false, null, TaskCategory.PUBSMS);
            enqueueJob(job);
        }
    }

    private void sendEmoji(EmoiDetailModel model) {
        if (isSendAllowed()) {
            MiniMagicFaceMsgSendJob job = new MiniMagicFaceMsgSendJob(conversationId, null, model, null, "general", TaskCategory.PUBSMS);
            enqueueJob(job);
        }
    }

    private void sendLocation(LocationVO location) {
        if (isSendAllowed()) {
            MiniLbsMsgSendJob job = new MiniLbsMsgSendJob(conversationId, null, location, "general", TaskCategory.PUBSMS);
            enqueueJob(job);
        }
    }

    /**
     * 发送文件
     *
     */
    private void sendFiles(File[] photoFile, boolean isTuya) {
        // Each file becomes its own job, a doodle job when isTuya is set and an image job
        // otherwise. The batch order rises per file, so three files get orders 0, 1 and 2.
        if (isSendAllowed()) {
            long pos = 0;
            for (File file : photoFile) {
                AbsMiniMsgSendJob job = null;
                if (isTuya) {
                    job = new MiniDoobleMsgSendJob(conversationId, null, file,
                            "general", TaskCategory.PUBSMS);

                } else {
                    job = new MiniImageMsgSendJob(conversationId, null, file,
                            "general", false, TaskCategory.PUBSMS);
                }
                job.setBatSendOrder(pos);
                job.reinitTaskId();
                pos++;
                enqueueJob(job);
            }
        }
    }

    private VoiceModeManager.VoiceMode voiceMode;

    /**
     * Recording callbacks. The start resets audio mode and sets the recording flag. A result
     * shorter than 1 is rejected with a toast. When storage is unavailable, the file is deleted.
     * Otherwise the audio is sent and a sent-sound plays. Errors are logged rather than thrown.
     */
    private FileDownloadListener voiceRecordListener = new FileDownloadListener() {
        @Override
        public void onDownloadStart() {
            audioController.resetAudioMode();
            isRecording = true;
        }

        @Override
        public void onDownloadResult(final int duration, final File audioFile, boolean isRealTimeUpload, String url) {
            isRecording = false;
            if (duration < 1) {
                showRecordTooShort();
            } else {
                if (!FileUtils.isStorageAvailable()) {
                    BabylonToast toast = BabylonToast.makeText(PubAccountChatListActivity.this, R.string.a1o, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER);
                    toast.show(true);
                    if (audioFile != null) {
                        audioFile.delete();
                    }
                } else {
                    try {
                        sendAudio(duration, audioFile);
                        AudioUtils.playSound(PubAccountChatListActivity.this, getAssets().openFd("sent_message.mp3"));
                    } catch (Exception ex) {
                        Logger2.warn(TAG, "Play record finish voice error=============>>>>", ex);
                    }
                }
            }
        }

        @Override
        public void onDownloadComplete(int duration, File audioFile) {
            // This path discards the recorded file rather than sending it.
            isRecording = false;
            if (audioFile != null) {
                audioFile.delete();
            }
        }
    };

    private void showRecordTooShort() {
        BabylonToast toast = BabylonToast.makeText(this, R.string.zh, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER);
        toast.show(true);
    }

    private void sendAudio(int duration, File audioFile) {
        if (isSendAllowed()) {
            // The duration is multiplied by 1000 before the job gets it; for example, 3 becomes
            // 3000.
            MiniAudioMsgSendJob job = new MiniAudioMsgSendJob(conversationId, null, audioFile, duration * 1000, "general", TaskCategory.PUBSMS);
            enqueueJob(job);
        }
    }

    /**
     * Takes the conversation id as an argument; the video result passes conversationId in.
     */
    public void sendVideo(String chatSessionId, List<String> receivedIds, String imgPath, String videoPath, long duration) {
        if (isSendAllowed()) {
            AbsMiniMsgSendJob job = new MiniVideoMsgSendJob(chatSessionId, receivedIds,
                    "general", TaskCategory.PUBSMS, imgPath, videoPath, duration);
            enqueueJob(job);
        }
    }

    /**
     * Tags the job with the current conversation and hands it to SendJobService. The row shows
     * only when the service raises its prepare event.
     */
    private void enqueueJob(AbsSendJob job) {
        job.setReferenceId(conversationId);
        SendJobService.saveJob(this, job);
        StatsTracker.clickButton("pub_account_message_send");
    }

    /**
     * Checks run in order: loading first, then a failed load, then a missing conversation id. Each
     * refusal shows its own toast.
     */
    @Override
    public boolean isSendAllowed() {
        boolean canSend = false;//只有全部分支都没进入，canSend才为true
        if (isLoading) {
            showToast("亲，加载中，请稍等(*^__^*) ");
        } else if (loadFailed) {
            showToast("亲，加载出错，请重新进入此聊天页面试试~");
        } else if (TextUtils.isEmpty(conversationId)) {
            showToast("程序员开小差了，此异常场景没有处理~~~~(>_<)~~~~ ~~");
        } else {
            canSend = true;
        }
        return canSend;
    }

    //=============================消息监听============================//

    /**
     * 注册MessageHub监听队列
     */
    private void registerListeners() {
        // Every handler is tagged with this class name, the same category onDestroy clears. The
        // two general handlers refresh the unread title and record the last message for this
        // conversation. Send-task and burn handlers are added only for public-platform sessions.
        final String classFullName = PubAccountChatListActivity.class.getName();
        notificationCenter.registerHandler("sessionCountChanged", new CommandHandlerBase(classFullName) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                try {
                    setUnreadCount(ChatDataCache.getInstance().getUnreadCount());
                } catch (Throwable e) {

                }
            }
        });
        notificationCenter.registerHandler("receveMessage", new CommandHandlerBase(classFullName) {
                    @Override
                    public void execute(final Map<String, Object> parameters, Bundle extraBundle) {
                        try {
                            String tempConversationId = String.valueOf(parameters.get("conversationId"));
                            if (tempConversationId != null && tempConversationId.equals(conversationId)) {
                                String messageId = String.valueOf(parameters.get("messageId"));
                                // Built through a string so any boxed number in the map parses; a
                                // value that does not parse is swallowed by the catch.
                                long lstModify = Long.valueOf("" + parameters.get("lstModify"));
                                setLastMessage(messageId, lstModify);
                            }
                        } catch (Throwable e) {
                        }
                    }
                }

        );
        if (isPublicPlatform()) {

            notificationCenter.registerHandler("sendTask:onTaskSendPrepare", new CommandHandlerBase(PubAccountChatListActivity.class.getName()) {
                        @Override
                        public void execute(Map<String, Object> parameters, Bundle extraBundle) {

                            // Only PUBSMS tasks add rows here; the data type is forced to 0 before
                            // the row is added as sending.
                            TaskCategory category = (TaskCategory) parameters.get("category");
                            if (category == TaskCategory.PUBSMS) {
                                ChatModel model = (ChatModel) parameters.get("model");
                                model.setDataType(Integer.valueOf("0").intValue());
                                addSendingChat(model);

                            }
                        }
                    }

            );

            notificationCenter.registerHandler("sendTask:onTaskSendSuccess", new CommandHandlerBase(PubAccountChatListActivity.class.getName()) {
                        @Override
                        public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                            TaskCategory category = (TaskCategory) parameters.get("category");
                            if (category == TaskCategory.PUBSMS) {

                                // A conversation that had no id takes the one reported by the
                                // finished task and is marked current.
                                if (TextUtils.isEmpty(conversationId)) {
                                    conversationId = "" + parameters.get("conversationId");
                                    ConversationState.getInstance().pushConversation(conversationId);
                                }
                                String tempDataId = (String) parameters.get("id");
                                int position = chatAdapter.indexOfDataId(tempDataId);
                                String newMessageId = "" + parameters.get("newMessageId");
                                int newPosition = chatAdapter.indexOfDataId(newMessageId);
                                long messageCreateAt = (Long) parameters.get("messageCreateAt");
                                // If the temporary row exists and the server id is not yet shown,
                                // the temporary row is rewritten in place with the new id, status
                                // 0, isto, the creation time and any attachments. If both rows
                                // already exist, for example because the store observer appended
                                // the server row first, attachments are copied to that row and the
                                // temporary one is removed.
                                if (position >= 0 && newPosition < 0 && position < chatAdapter.getItems().size()) {
                                    ChatModel newcm = chatAdapter.getItems().get(position);
                                    newcm.setDataId(newMessageId);
                                    newcm.setConversationId(conversationId);
                                    newcm.setChatStatus(0);
                                    newcm.setIsto(true);
                                    newcm.setLstModify(messageCreateAt);
                                    List<Map<String, Object>> attachments = (List<Map<String, Object>>) parameters.get("attachments");
                                    if (attachments != null) {
                                        try {
                                            MessageVO messageVO = (MessageVO) newcm.getContent();
                                            messageVO.setAttachments(attachments);
                                        } catch (Throwable tr) {
                                        }
                                    }
                                    chatAdapter.notifyDataSetChanged();
                                } else if (position >= 0 && newPosition >= 0) {
                                    try {
                                        ChatModel newcm = chatAdapter.getItems().get(newPosition);
                                        List<Map<String, Object>> attachments = (List<Map<String, Object>>) parameters.get("attachments");
                                        if (attachments != null) {
                                            try {
                                                MessageVO messageVO = (MessageVO) newcm.getContent();
                                                messageVO.setAttachments(attachments);
                                            } catch (Throwable tr) {
                                            }
                                        }
                                        chatAdapter.getItems().remove(position);
                                        chatAdapter.notifyDataSetChanged();
                                    } catch (Throwable tr) {

                                    }
                                }
                                // The title is refreshed from the event after every PUBSMS
                                // success.
                                conversationTitle = "" + parameters.get("conversationTitle");
                                updateTitle(conversationTitle);
                            }
                        }
                    }

            );

            notificationCenter.registerHandler("sendTask:onTaskSendFailed", new CommandHandlerBase(PubAccountChatListActivity.class.getName()) {
                        @Override
                        public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                            // Shows a toast for the three known error codes and stays silent for
                            // others. A failed PUBSMS row is set to status 3, which enables Resend
                            // in the context menu.
                            final Object errorCode = parameters.get("errorCode");
                            if (errorCode != null) {
                                if ("20210".equals(errorCode)) {
                                    showToast("对方不是你的好友或者已解除与你的好友关系，信息发送失败！");
                                } else if ("20312".equals(errorCode)) {
                                    showToast(getResources().getString(R.string.fs));
                                } else if ("10026".equals(errorCode)) {
                                    showToast(getResources().getString(R.string.fv));
                                }
                            }
                            TaskCategory category = (TaskCategory) parameters.get("category");
                            if (category == TaskCategory.PUBSMS) {
                                String dataId = (String) parameters.get("id");
                                int pos = chatAdapter.indexOfDataId(dataId);
                                if (pos != -1) {
                                    chatAdapter.getItems().get(pos).setChatStatus(3);
                                    chatAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

            );
            notificationCenter.registerHandler("chat:burnMessageBurned", new CommandHandlerBase(classFullName) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    // Acts only on burns in this conversation and only on rows still in the
                    // adapter; such a row is set to status 4. Deletion and the animation happen
                    // only when the row's tagged view is rendered.
                    String conversationId = BurnMessageHelper.getConversationId(parameters);
                    String id = BurnMessageHelper.getDataId(parameters);
                    if (!TextUtils.isEmpty(conversationId) && !TextUtils.isEmpty(id) && conversationId.equals(PubAccountChatListActivity.this.conversationId)) {
                        ChatModel chatModel = chatAdapter.findChatModel(id);
                        if (chatModel != null) {
                            chatModel.setChatStatus(4);
                            boolean isToMessage = BurnMessageHelper.isToMessage(parameters);
                            ChatMessageType.TypeEnum type = BurnMessageHelper.getChatType(parameters);
                            View view = chatListView.findViewWithTag("burn#tag#" + id);
                            if (view != null) {
                                BurnMessageHelper.deleteBurnMessage(PubAccountChatListActivity.this, chatModel);
                                playBurnAnimation(chatModel, id, view, isToMessage, conversationId, type);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The animation is chosen by message direction and run on the parent of the tagged view; the
     * row is removed when it ends. A view without a parent removes the row at once. Failures are
     * logged under an IM error key.
     */
    private synchronized void playBurnAnimation(final ChatModel chatModel, String messageId, View view, boolean isToMessage, final String conversationId, ChatMessageType.TypeEnum type) {
        if (chatModel != null) {
            int animId;
            if (isToMessage) {
                animId = R.anim.aj;
            } else {
                animId = R.anim.ai;
            }
            try {
                Animation anim = AnimationUtils.loadAnimation(this, animId);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        removeChat(chatModel);
                    }
                });
                View parent = (View) view.getParent();
                if (parent != null) {
                    parent.startAnimation(anim);
                } else {
                    removeChat(chatModel);
                }
            } catch (Throwable tr) {
                Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_UI-001"), "deleteViewFromList error", tr, true);
            }
        }
    }

    /**
     * After dropping the row, refreshes the session list entry so it reflects the newest remaining
     * message.
     */
    public void removeChat(ChatModel model) {
        if (chatAdapter != null) {
            String dataId = model.getDataId();
            int pos = chatAdapter.indexOfDataId(dataId);
            if (pos >= 0 && pos < chatAdapter.getItems().size()) {
                chatAdapter.getItems().remove(pos);
                chatAdapter.notifyDataSetChanged();
            }
            //更新最新消息内容
            updateSessionSummary();
        }
    }

    //更新最新消息内容
    private void updateSessionSummary() {
        // Reads the session row for this conversation. With no chat left, the summary is blanked
        // but keeps its old time. Otherwise it is rewritten only when its time differs from the
        // newest chat or its status is not "normal". Chat status 2 maps to "sending", 3 to "fail"
        // and any other to "normal". The time comes from the message's creation date, or -1 when
        // that is unavailable.
        SessionType sessionType = this.sessionType;
        HashMap<String, Object> objs = SessionDbHelper.queryByOtouid(userId, conversationId, sessionType);
        if (objs != null && objs.size() > 0) {
            long sessiontime = Long.parseLong("" + objs.get("Lstmodify"));
            String ContentStatus = String.valueOf(objs.get("ContentStatus"));
            String ActionContent = String.valueOf(objs.get("ActionContent"));
            ChatModel newestChatModel = ChatMessageDao.queryLatestModifiedChat(UserSession.getInstance().getUid(), "0", conversationId);
            if (newestChatModel == null) {//此会话无消息存在
                SessionDbHelper.updateContent(userId, conversationId, sessionType,
                        "", null, "normal",
                        sessiontime,
                        0, true);
            } else {
                boolean isSessionNeedUpdate = (sessiontime != newestChatModel.getLstModify()) ? true : false;
                if (!isSessionNeedUpdate) {
                    isSessionNeedUpdate = !"normal".equals(ContentStatus) ? true : false;
                }
                if (isSessionNeedUpdate) {
                    String newSessionContent = null;
                    String newDataStatus = null;
                    long newLstModify = sessiontime;
                    Object object = newestChatModel.getContent();
                    MessageVO messageVO = (MessageVO) object;
                    if (object != null) {
                        newSessionContent = SessionModel.getSessionContentByMessage(ActionContent, messageVO);
                        newLstModify = -1;
                        try {
                            newLstModify = messageVO.getCreatedAt().getTime();
                        } catch (Throwable tr) {
                        }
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
                    int sessionStatus = 0;
                    // The session status is 1 only when the newest chat has status 1 and is an
                    // audio message; otherwise it is 0.
                    if (newestChatModel.getChatStatus() == 1) {
                        if (newestChatModel.isAudioMessage()) {
                            sessionStatus = 1;
                        }
                    }
                    SessionDbHelper.updateContent(userId, conversationId, sessionType,
                            newSessionContent, null, newDataStatus, newLstModify, sessionStatus, true);
                }
            }
        }
    }

    /**
     * Base title without the unread prefix, set by updateTitle.
     */
    private String title = "";

    /**
     * Stores the count uncapped, for updateTitle to use, but caps the display, so 120 shows as
     * "(99+) title".
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadTotal = unreadCount;
        if (unreadCount > 0) {
            setTitle("(" + (unreadCount > 99 ? "99+" : String.valueOf(unreadCount)) + ") " + title);
        } else {
            setTitle(title);
        }
    }

    private int unreadTotal;
    private ChatContentListView chatListView;
    private LinearLayoutThatDetectsSoftKeyboard keyboardLayout;
    private PubInputPanel inputBoard;

    /**
     * Created only for public-platform sessions; onPause checks it for null before resetting audio
     * mode.
     */
    private AudioRouter audioController;
    private EmotionFragment emotionFragment;

    /**
     * Container in the layout that holds the input panel created in onCreate.
     */
    LinearLayout boardContainer;
}
