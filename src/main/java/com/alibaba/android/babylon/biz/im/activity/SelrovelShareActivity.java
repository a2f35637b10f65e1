/*
 * Shows a preview of a message received through the Selrovel SDK, lets the user add a comment, and
 * sends it as a post through ShareFactory. onCreate checks the login and restores the SDK message.
 * loadShareData then reads the intent extras, fills the preview, trims the title and text, drops
 * local image paths that lie inside the app's data directory, and registers command-bus handlers.
 * The send button picks LinkShare or MediaShare by message type, adding the conversation, message
 * and owner ids when the share type is "TURN2HOME". The bus handlers react to a completed share by
 * showing a toast and closing tracked activities.
 */
package com.alibaba.android.babylon.biz.im.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.login.LoginActivity;
import com.alibaba.android.babylon.tools.FailReason;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.protocol.media.MediaIdManager;
import com.selrovel.sdk.android.common.FileUtil;
import com.selrovel.sdk.message.IILWMessage;
import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.openapi.LWAPI;
import com.selrovel.sdk.openapi.LWAPIFactory;
import com.selrovel.sdk.service.LWAPIService;
import com.selrovel.sdk.utils.LWAPINotification;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import unnamed.ActivityTracker;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.DisplayUtils;
import unnamed.CallUtils;
import unnamed.ImageLoaderManager;
import unnamed.ImageLoadingListener;
import unnamed.LinkShare;
import unnamed.MediaShare;
import unnamed.SourceTextUtils;
import unnamed.ShareFactory;
import unnamed.StatsTracker;
import unnamed.UserSession;
import unnamed.XiamiPlayManager;

/**
 * Preview screen for a message handed in through the Selrovel SDK. The user adds a comment and
 * sends it as a post, or cancels. Back is ignored, so only the buttons or a bus handler close it.
 */
public class SelrovelShareActivity extends Activity {

    /**
     * Shared command center; registerRedirectListeners adds two handlers to it, each tagged with
     * this class's name.
     */
    protected CommandCenter messageBus;
    private LinearLayout contentLayout;
    private LinearLayout footerLayout;
    private ImageView sourceIconView;
    private ImageView typeIconView;
    private ImageView thumbView;

    private ImageView linkIconView;

    private TextView sourceView;
    private TextView durationView;
    private TextView contentView;
    private TextView titleView;
    private Button cancelButton;
    private Button sendButton;
    private EditText messageEdit;
    /**
     * Message rebuilt from the intent extras; the code casts it to LWMessage wherever it reads or
     * changes its fields.
     */
    private IILWMessage message = null;
    private String shareFrom;
    private String shareKey;
    /**
     * Length from the "duration" extra, 0 when absent; only a positive value shows the duration
     * label.
     */
    private double duration;
    /**
     * Image to preview: the pic URL when set, else the thumbnail path; cleared when the local
     * image is dropped or loading fails.
     */
    private String imageUrl = null;
    private String conversationId = null;
    private String messageId = null;
    private String uuid = null;
    private String ownerUid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mm);

        // A logged-out user is sent to login with the jump parameter and this screen is finished.
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.startWithJumpParam(this);
            finish();
        }

        try {
            // A result of -1 from restructMessage opens the main screen and finishes this one.
            if (-1 == LWAPIService.getInstance().restructMessage(this)) {
                MainActionBarActivity.start(SelrovelShareActivity.this);
                finish();
            }

            // Must run before the listeners are attached, because the send handler reads the
            // message and ids set here.
            loadShareData();

            // 添加事件监听
            cancelButton = (Button) findViewById(R.id.fu);
            sendButton = (Button) findViewById(R.id.adn);
            messageEdit = (EditText) findViewById(R.id.adk);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayUtils.hideSoftInput(SelrovelShareActivity.this);
                    SelrovelShareActivity.this.finish();
                }
            });

            // Send copies the typed text into the message as its chat text and then builds a post
            // share.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LWMessage) message).setMessageChat(messageEdit.getText().toString());

                    // The "TURN2HOME" branch also passes the conversation id, message id and
                    // original sender id; the other branch passes only source, key and message.
                    if ("TURN2HOME".equals(message.getShareType())) {
                        LWAPINotification.showToast("转发到动态", LWAPI.getApplication());
                        // Type 6 goes to LinkShare and types 3 or 4 go to MediaShare; any other
                        // type creates no share, but the screen still closes.
                        if (6 == message.getMessageType()) {
                            ShareFactory.createPostShareWithMessage(LinkShare.class, shareFrom,
                                    shareKey, message, conversationId, messageId, ownerUid);
                        } else if (3 == message.getMessageType()
                                || 4 == message.getMessageType()) {
                            ShareFactory.createPostShareWithMessage(MediaShare.class, shareFrom,
                                    shareKey, message, conversationId, messageId, ownerUid);
                        }
                        DisplayUtils.hideSoftInput(SelrovelShareActivity.this);
                        SelrovelShareActivity.this.finish();
                    } else {
                        if (6 == message.getMessageType()) {
                            ShareFactory.createPostShare(LinkShare.class, shareFrom, shareKey,
                                    message);
                        } else if (3 == message.getMessageType()
                                || 4 == message.getMessageType()) {
                            ShareFactory.createPostShare(MediaShare.class, shareFrom, shareKey,
                                    message);
                        }
                        DisplayUtils.hideSoftInput(SelrovelShareActivity.this);
                        SelrovelShareActivity.this.finish();
                    }

                }
            });

        } catch (Throwable e) {
            // Any throwable during setup just closes the screen.
            finish();
        }
    }

    private void loadShareData() {
        // Every extra is optional; a missing string extra leaves its field null.
        shareFrom = getIntent().getStringExtra("shareFrom");
        shareKey = getIntent().getStringExtra("shareKey");
        conversationId = getIntent().getStringExtra("conversationId");
        messageId = getIntent().getStringExtra("messageId");
        ownerUid = getIntent().getStringExtra("msgownUid");// 原始消息的发送者ID
        uuid = getIntent().getStringExtra("uuid");

        duration = getIntent().getDoubleExtra("duration", 0);

        // Without a rebuilt message the screen finishes before any view is bound or any handler is
        // registered.
        message = LWAPIFactory.fromBundle(getIntent().getExtras());
        if (message == null) {
            finish();
            return;
        }

        contentLayout = (LinearLayout) this.findViewById(R.id.adb);
        footerLayout = (LinearLayout) this.findViewById(R.id.adl);
        sourceIconView = (ImageView) findViewById(R.id.adm);
        typeIconView = (ImageView) findViewById(R.id.ade);
        linkIconView = (ImageView) findViewById(R.id.adf);
        sourceView = (TextView) findViewById(R.id.adj);
        durationView = (TextView) findViewById(R.id.abg);
        contentView = (TextView) findViewById(R.id.adh);
        titleView = (TextView) findViewById(R.id.adc);
        thumbView = (ImageView) findViewById(R.id.add);

        // A positive duration limits the content to three lines and shows the formatted length;
        // the int cast drops the fraction, e.g. 95.7 becomes 95.
        if (duration > 0) {
            contentView.setMaxLines(3);
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(CallUtils.formatDuration((int) duration));
        }
        LWMessage messagein = (LWMessage) message;
        // An empty source hides the label with INVISIBLE, which keeps its space in the layout.
        if (!TextUtils.isEmpty(messagein.getMessageSource())) {
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setText(SourceTextUtils.stripSourcePrefix(((LWMessage) message).getMessageSource()));
        } else {
            sourceView.setVisibility(View.INVISIBLE);
        }

        StatsTracker.clickButtonWithArgs("share_into_post",
                new String[] {
                    "source=" + SourceTextUtils.stripSourcePrefix(messagein.getMessageSource())
                });
        // For the app key equal to LWAPIService.sXiamiAppToken, the type icon shows only when
        // decodeUrl2 does not return -1 and the SDK reports support.
        if (LWAPIService.sXiamiAppToken.equals(message.getAppkey())) {
            // 虾米分享特殊处理图标
            if (XiamiPlayManager.getInstance().decodeUrl2(messagein.getMessageLinkUrl()) != -1
                    && XiamiPlayManager.getInstance().isSdkSupported()) {
                typeIconView.setVisibility(View.VISIBLE);
                typeIconView.setBackgroundResource(R.drawable.a6z);
            }
        }

        // For any app key other than the Selrovel token, the sent message carries an empty source.
        if (!LWAPIService.sSelrovelToken.equals(messagein.getAppkey())) {
            messagein.setMessageSource("");
        }

        // A non-empty pic URL takes priority over the local thumbnail path.
        if (!TextUtils.isEmpty(messagein.getMessagePicUrl())) {
            imageUrl = messagein.getMessagePicUrl();
        } else {
            imageUrl = messagein.getMessageImageThumbPath();
        }

        // Types 3 and 4 set the type icon here; the mediaType check below can overwrite it, e.g.
        // type 3 with mediaType=video ends on a3b.
        if (3 == messagein.getMessageType()) {
            typeIconView.setVisibility(View.VISIBLE);
            typeIconView.setBackgroundResource(R.drawable.a6z);
        } else if (4 == messagein.getMessageType()) {
            typeIconView.setVisibility(View.VISIBLE);
            typeIconView.setBackgroundResource(R.drawable.a3b);
        }

        Uri linkUrl = null;
        if (messagein.getMessageLinkUrl() != null) {
            linkUrl = Uri.parse(messagein.getMessageLinkUrl());
        }
        // the parsed link drives the media type check below; an opaque link has no query to read
        if (linkUrl != null && linkUrl.isHierarchical()) {
            String mediaType = linkUrl.getQueryParameter("mediaType");
            if ("audio".equals(mediaType)) {
                typeIconView.setVisibility(View.VISIBLE);
                typeIconView.setBackgroundResource(R.drawable.a3b);
            } else if ("video".equals(mediaType)) {
                typeIconView.setVisibility(View.VISIBLE);
                typeIconView.setBackgroundResource(R.drawable.a3b);
            } else if ("music".equals(mediaType)) {
                typeIconView.setVisibility(View.VISIBLE);
                typeIconView.setBackgroundResource(R.drawable.a6z);
            }
        }
        // Only a link that starts exactly with the event share prefix gets the link icon.
        if (isEventShareLink(messagein.getMessageLinkUrl())) {
            linkIconView.setVisibility(View.VISIBLE);
            linkIconView.setBackgroundResource(R.drawable.lm);
        }

        // picFile is what the image loader receives, while imageUrl keeps the raw value.
        String picFile = imageUrl;

        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http://")
                && !imageUrl.startsWith("https://")
                && !imageUrl.startsWith("file://")
                && !MediaIdManager.isMediaIdUri(imageUrl)) {
            picFile = "file://" + imageUrl;

            if (FileUtil.getFilesDir(this) == null) {
                // no files directory: drop the local image
                picFile = null;
                imageUrl = null;
                messagein.setMessageImageThumbPath(null);
                messagein.setMessagePicUrl(null);
            }
        }

        // A thumbnail inside the app's data directory is cleared from the message, so it is
        // neither previewed nor sent.
        if (isPrivateAppFile(messagein.getMessageImageThumbPath())) {
            messagein.setMessageImageThumbPath(null);
        }
        // The same check on the main image clears the preview target and the message's pic URL.
        if (isPrivateAppFile(imageUrl)) {
            picFile = null;
            imageUrl = null;
            messagein.setMessagePicUrl(null);
        }

        if (TextUtils.isEmpty(messagein.getMessageTitle())) {
            // 标题没有，隐藏
            titleView.setVisibility(View.INVISIBLE);
        } else {
            // The title is trimmed in the message itself, so the sent title is capped too; a
            // 130-character title keeps its first 100.
            if (messagein.getMessageTitle().length() > 100) {
                messagein.setMessageTitle(messagein.getMessageTitle().substring(0,
                        100));
            }
            titleView.setText(messagein.getMessageTitle());
        }

        // 如果链接有描述，则替代titile
        if (!TextUtils.isEmpty(messagein.getMessageText())) {
            // Text is capped at 150 characters in the message, the same way the title is.
            if (messagein.getMessageText().length() > 150) {
                messagein.setMessageText(messagein.getMessageText().substring(0,
                        150));
            }
            contentView.setText(messagein.getMessageText());
        } else {
            // With no text, the title also fills the content view.
            if (!TextUtils.isEmpty(messagein.getMessageTitle())) {
                contentView.setText(messagein.getMessageTitle());
            }
        }

        // The thumbnail URI is set whenever a path remains; if imageUrl is empty, the branch below
        // hides the view anyway.
        if (messagein.getMessageImageThumbPath() != null) {
            thumbView.setImageURI(Uri.parse("file://" +
                    messagein.getMessageImageThumbPath()));
        }

        // With no image, the thumbnail is hidden and the content view is widened to full width,
        // 120 pixels high, with a 20 pixel left margin.
        if (TextUtils.isEmpty(imageUrl)) {
            thumbView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 120);
            params.leftMargin = 20;
            contentView.setLayoutParams(params);
        } else {
            // Loads picFile with the thumbnail options; on failure only imageUrl is cleared, and
            // the view is left as it was.
            ImageLoaderManager.getImageLoader().displayImage(picFile, thumbView,
                    ImageLoaderManager.getImageOptions().thumbnailOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onProgressUpdate(String imageUri, int percent) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            imageUrl = null;
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }

        // Handlers are registered only when a message was rebuilt, since the early return above
        // skips this.
        registerRedirectListeners();
    }

    private boolean isPrivateAppFile(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")
                || MediaIdManager.isMediaIdUri(path)) {
            return false;
        }
        String localPath = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        String dataDirPath = getApplicationInfo().dataDir;
        if (localPath == null || dataDirPath == null) {
            return false;
        }
        try {
            String dataDir = new File(dataDirPath).getCanonicalPath();
            String filePath = new File(localPath).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private boolean isEventShareLink(String link) {
        // Case-sensitive prefix match; an empty or null link is false.
        return !TextUtils.isEmpty(link) && link.startsWith("http://www.social.example/event/share.htm");
    }

    private void registerRedirectListeners() {
        messageBus = CommandCenter.getInstance();
        // On "news_share_to_post", this screen finishes, a toast shows, and tracked activities are
        // closed.
        messageBus.registerHandler("activity_redirect",
                new CommandHandlerBase(this.getClass().getName()) {

                    @Override
                    public void execute(Map<String, Object> params, Bundle bundle) {
                        // Missing params or a missing type are ignored.
                        if (params == null || params.get("type") == null) {
                            return;
                        }

                        if ("news_share_to_post".equals(params.get("type"))) {
                            if (params.get("feed") != null) {
                                FeedVO feedVO = (FeedVO) params.get("feed");
                            }

                            finish();
                            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                            ActivityTracker.finishTrackedActivities();
                        }
                    }
                });

        // On "share_to_post", a toast shows and tracked activities are closed, without a direct
        // finish of this screen.
        messageBus.registerHandler("share_to_post_success",
                new CommandHandlerBase(this.getClass().getName()) {

                    @Override
                    public void execute(Map<String, Object> params, Bundle bundle) {
                        if (params == null || params.get("type") == null) {
                            return;
                        }

                        if ("share_to_post".equals(params.get("type"))) {
                            if (params.get("feed") != null) {
                                FeedVO feedVO = (FeedVO) params.get("feed");
                            }

                            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                            ActivityTracker.finishTrackedActivities();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        return;
    }
}
