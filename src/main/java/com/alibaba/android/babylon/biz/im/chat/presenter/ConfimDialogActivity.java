package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.jobs.MiniMagicFaceMsgSendJob;
import com.alibaba.android.babylon.biz.im.chat.jobs.MiniShareMsgSendJob;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.im.chat.job.DynamicImageMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniActionImageMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniEventCardMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniLbsMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniRepeatImageMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniTextMsgSendJob;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.ImageEditResultModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.TaskFromCategory;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.UserVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ActivityTracker;
import unnamed.ChatListLauncher;
import unnamed.CommandCenter;
import unnamed.ImageLoaderManager;
import unnamed.CommandHandlerBase;
import unnamed.Logger2;
import unnamed.SessionDbHelper;
import unnamed.UserSession;

/**
 * Asks whether to send a picked piece of content into the chat chosen on the screen before, and
 * sends it there. The intent action names the kind of content; the extras hold the chat
 * ("sessionModel" from the recent chats or the groups, or "userVO" for one friend) and the
 * content:
 * <ul>
 * <li>com.selrovel.content.repeat.confim.dialog: a text, "content";</li>
 * <li>com.selrovel.image.repeat.confim.dialog: a picture already on the server, "picUrl" and
 * "thumbUrl";</li>
 * <li>com.selrovel.image.action.send.confirm.dialog: pictures of this device, "picUrls" (uris);</li>
 * <li>com.selrovel.magicface.repeat.confim.dialog: a magic face, "emoiDetailModel";</li>
 * <li>com.selrovel.recent.im.eventcard.repeat.friend.dialog: an event card, "eventId", "eventName",
 * "icon";</li>
 * <li>com.selrovel.recent.im.share.sdk.froward.confirm.dialog: a message shared by an outside app
 * and passed on (the share extras of RecentIMFragment.putShareParams);</li>
 * <li>com.selrovel.recent.im.share.sdk.lbsfroward.confirm.dialog: a place, "loc";</li>
 * <li>com.selrovel.dynamic.image.repeat.confim.dialog: an animated picture, "imageEditResult", or
 * "videoUrl", "thumbUrl" and "duration".</li>
 * </ul>
 * "from" says where the chat was chosen: "recent", "group" or "single". Once the send job is
 * queued the screen waits for the chat to be made and then opens it.
 */
public class ConfimDialogActivity extends BaseActivity {
    static final String ACTION_CONTENT = "com.selrovel.content.repeat.confim.dialog";
    static final String ACTION_IMAGE = "com.selrovel.image.repeat.confim.dialog";
    static final String ACTION_IMAGE_SEND = "com.selrovel.image.action.send.confirm.dialog";
    static final String ACTION_MAGIC_FACE = "com.selrovel.magicface.repeat.confim.dialog";
    static final String ACTION_EVENT_CARD = "com.selrovel.recent.im.eventcard.repeat.friend.dialog";
    static final String ACTION_SDK_FORWARD = "com.selrovel.recent.im.share.sdk.froward.confirm.dialog";
    static final String ACTION_LBS_FORWARD = "com.selrovel.recent.im.share.sdk.lbsfroward.confirm.dialog";
    static final String ACTION_DYNAMIC_IMAGE = "com.selrovel.dynamic.image.repeat.confim.dialog";

    private Bundle extras;
    private String action;
    private TaskFromCategory from;
    private String conversationId;
    private String conversationTitle;
    private final List<String> receiverIds = new ArrayList<String>();
    private UserVO userVO;
    private CommandCenter redirectManager;

    public static void start(Context context, Bundle bundle, String action, String from) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * A place passed on from the groups or the recent chats.
     */
    public static void startLbsForward(Context context, Bundle bundle, String action, String from) {
        start(context, bundle, action, from);
    }

    /**
     * A place passed on to one friend.
     */
    public static void startLbs(Context context, Bundle bundle, String action, String from) {
        start(context, bundle, action, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        action = getIntent().getAction();
        if (extras == null || action == null) {
            finish();
            return;
        }
        setContentView(R.layout.confim_dialog);
        from = toFrom(extras.getString("from"));
        resolveTarget();
        showTarget();
        showContent();
        findViewById(R.id.confim_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        final Button send = (Button) findViewById(R.id.confim_dialog_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send.setEnabled(false);
                if (sendContent()) {
                    Toast.makeText(ConfimDialogActivity.this, R.string.confim_dialog_sending, Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK);
                } else {
                    send.setEnabled(true);
                    Toast.makeText(ConfimDialogActivity.this, R.string.confim_dialog_nothing, Toast.LENGTH_SHORT).show();
                }
            }
        });
        ActivityTracker.addTrackedActivity(this);
        initRedirect();
    }

    private static TaskFromCategory toFrom(String from) {
        if ("single".equals(from)) {
            return TaskFromCategory.SINGLE;
        } else if ("group".equals(from)) {
            return TaskFromCategory.GROUP;
        }
        return TaskFromCategory.RECENT_IM;
    }

    /**
     * A chosen chat sends into its conversation (a one-to-one chat also names its other member);
     * a chosen friend sends into the chat already held with them, or makes one.
     */
    private void resolveTarget() {
        SessionModel session = (SessionModel) extras.getSerializable("sessionModel");
        userVO = (UserVO) extras.getSerializable("userVO");
        if (session != null) {
            conversationId = session.getDataId();
            conversationTitle = session.getSessionTitle();
            if (!TextUtils.isEmpty(session.getOtouid())) {
                receiverIds.add(session.getOtouid());
            }
        } else if (userVO != null) {
            conversationTitle = userVO.getName();
            receiverIds.add(userVO.getId());
            SessionModel chat = SessionDbHelper.queryByOtouid(UserSession.getInstance().getUid(), SessionModel.SessionType.Chat, userVO.getId());
            conversationId = chat != null ? chat.getDataId() : "";
        } else {
            conversationId = extras.getString("sessionId");
            conversationTitle = extras.getString("sessionTitle");
            String receiverId = extras.getString("receiverId");
            if (!TextUtils.isEmpty(receiverId)) {
                receiverIds.add(receiverId);
            }
        }
        if (conversationId == null) {
            conversationId = "";
        }
    }

    private void showTarget() {
        LWUserAvatarImage avatar = (LWUserAvatarImage) findViewById(R.id.confim_dialog_avatar);
        TextView name = (TextView) findViewById(R.id.confim_dialog_name);
        SessionModel session = (SessionModel) extras.getSerializable("sessionModel");
        String avatarUrl = session != null ? session.getHeaderUrl() : userVO != null ? userVO.getAvatar() : extras.getString("avatar");
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("[")) {
            avatar.loadAvatar(avatarUrl);
        } else {
            avatar.setImageResource(R.drawable.l5);
        }
        name.setText(conversationTitle == null ? "" : conversationTitle);
    }

    private void showContent() {
        TextView text = (TextView) findViewById(R.id.confim_dialog_text);
        ImageView image = (ImageView) findViewById(R.id.confim_dialog_image);
        image.setVisibility(View.GONE);
        if (ACTION_CONTENT.equals(action)) {
            text.setText(extras.getString("content"));
        } else if (ACTION_IMAGE.equals(action)) {
            text.setText(R.string.confim_dialog_picture);
        } else if (ACTION_IMAGE_SEND.equals(action)) {
            List<Uri> uris = extras.getParcelableArrayList("picUrls");
            int count = uris == null ? 0 : uris.size();
            text.setText(getString(R.string.confim_dialog_pictures, count));
            if (count > 0) {
                image.setVisibility(View.VISIBLE);
                // through the program's image loader, as its other previews of local pictures
                ImageLoaderManager.getImageLoader().displayImage(uris.get(0).toString(), image);
            }
        } else if (ACTION_MAGIC_FACE.equals(action)) {
            text.setText(R.string.confim_dialog_magic_face);
        } else if (ACTION_EVENT_CARD.equals(action)) {
            text.setText(getString(R.string.confim_dialog_event, nonNull(extras.getString("eventName"))));
        } else if (ACTION_SDK_FORWARD.equals(action)) {
            String title = extras.getString("title");
            text.setText(TextUtils.isEmpty(title) ? nonNull(extras.getString("description")) : title);
        } else if (ACTION_LBS_FORWARD.equals(action)) {
            LocationVO loc = (LocationVO) extras.getSerializable("loc");
            text.setText(getString(R.string.confim_dialog_location, loc == null ? "" : nonNull(loc.getName())));
        } else if (ACTION_DYNAMIC_IMAGE.equals(action)) {
            text.setText(R.string.confim_dialog_dynamic_image);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Queues the send job of the content; false when there is nothing to send.
     */
    private boolean sendContent() {
        List<AbsSendJob> jobs = new ArrayList<AbsSendJob>();
        TaskCategory category = TaskCategory.PSMS;
        if (ACTION_CONTENT.equals(action)) {
            String content = extras.getString("content");
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                return false;
            }
            jobs.add(new MiniTextMsgSendJob(conversationId, receiverIds, content, "general", true, from, category));
        } else if (ACTION_IMAGE.equals(action)) {
            String picUrl = extras.getString("picUrl");
            if (TextUtils.isEmpty(picUrl)) {
                return false;
            }
            String thumbUrl = extras.getString("thumbUrl");
            jobs.add(new MiniRepeatImageMsgSendJob(conversationId, receiverIds, picUrl, TextUtils.isEmpty(thumbUrl) ? picUrl : thumbUrl,
                    "general", from, category));
        } else if (ACTION_IMAGE_SEND.equals(action)) {
            List<Uri> uris = extras.getParcelableArrayList("picUrls");
            if (uris != null) {
                for (Uri uri : uris) {
                    File file = toLocalFile(uri);
                    if (file != null) {
                        jobs.add(new MiniActionImageMsgSendJob(conversationId, receiverIds, file, "general", from, category));
                    }
                }
            }
        } else if (ACTION_MAGIC_FACE.equals(action)) {
            EmoiDetailModel model = (EmoiDetailModel) extras.getSerializable("emoiDetailModel");
            if (model != null) {
                jobs.add(new MiniMagicFaceMsgSendJob(conversationId, receiverIds, model, from, "general", category));
            }
        } else if (ACTION_EVENT_CARD.equals(action)) {
            String eventId = extras.getString("eventId");
            if (!TextUtils.isEmpty(eventId)) {
                jobs.add(new MiniEventCardMsgSendJob(conversationId, receiverIds, from, eventId,
                        extras.getString("eventName"), extras.getString("icon"), "general", category));
            }
        } else if (ACTION_SDK_FORWARD.equals(action)) {
            MiniShareMsgSendJob job = new MiniShareMsgSendJob(conversationId, receiverIds, extras.getString("title"),
                    extras.getString("link"), extras.getString("description"), extras.getString("picUrl"),
                    extras.getString("source"), extras.getDouble("duration", 0), extras.getString("clientId"),
                    extras.getString("clientSecret"), "general", from, category, extras.getInt("reqeustTYPE"),
                    extras.getString("uuid"), extras.getString("messageId"), extras.getString("msgownUid"),
                    extras.getString("shareType"), extras.getString("shareTo"), extras.getString("shareFrom"),
                    extras.getString("shareKey"));
            job.setAppURL(extras.getString("appURL"));
            job.setMsgJobType(3);
            jobs.add(job);
        } else if (ACTION_LBS_FORWARD.equals(action)) {
            LocationVO loc = (LocationVO) extras.getSerializable("loc");
            if (loc != null) {
                jobs.add(new MiniLbsMsgSendJob(conversationId, receiverIds, loc, "general", category, from));
            }
        } else if (ACTION_DYNAMIC_IMAGE.equals(action)) {
            ImageEditResultModel result = (ImageEditResultModel) extras.getSerializable("imageEditResult");
            String videoUrl = extras.getString("videoUrl");
            if (result != null && result.mBgImageFile != null) {
                jobs.add(new DynamicImageMsgSendJob(conversationId, receiverIds, result, "general", category));
            } else if (!TextUtils.isEmpty(videoUrl)) {
                jobs.add(new DynamicImageMsgSendJob(conversationId, receiverIds, videoUrl, extras.getString("thumbUrl"),
                        extras.getInt("duration"), "general", from, category));
            }
        }
        if (jobs.isEmpty()) {
            return false;
        }
        for (AbsSendJob job : jobs) {
            job.setReferenceId(conversationId);
            SendJobService.saveJob(this, job);
        }
        return true;
    }

    /**
     * The file behind a picture's uri; a content uri is copied into the cache first.
     */
    private File toLocalFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            return file.exists() ? file : null;
        }
        File dir = new File(getCacheDir(), "share");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, "share" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (Exception e) {
            Logger2.error("ConfimDialogActivity", "cannot read " + uri, e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The send job announces the chat it went into ("activity_redirect"); the chat opens and the
     * screens of the choice close.
     */
    private void initRedirect() {
        redirectManager = CommandCenter.getInstance();
        redirectManager.registerHandler("activity_redirect", new CommandHandlerBase(getClass().getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                if (!TextUtils.isEmpty(conversationId)) {
                    ChatListLauncher.openChatList(ConfimDialogActivity.this, conversationId, conversationTitle);
                } else if (userVO != null) {
                    ChatListLauncher.openUserChat(ConfimDialogActivity.this, userVO);
                }
                ActivityTracker.finishTrackedActivities();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (redirectManager != null) {
            redirectManager.clearCategory(getClass().getName());
        }
        ActivityTracker.removeTrackedActivity(this);
    }
}
