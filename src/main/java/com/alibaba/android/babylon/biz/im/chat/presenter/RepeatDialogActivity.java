/*
 * Shows a preview of shared content received in intent extras (title, description, thumbnail,
 * media and event badges, source label) and forwards it when the user taps share. onCreate binds
 * the views, then initFromBundle fills the fields and the preview, then the buttons are wired.
 * Share goes one of two ways. A DYNAMIC share becomes a post, either a fresh post with a link or a
 * forwarded message. Any other share becomes chat send jobs, a share job plus an optional text
 * job, saved through SendJobService, after a local picture is first uploaded. A command handler
 * registered in onCreate lets another component redirect away from this screen, and onDestroy
 * removes it.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.im.chat.jobs.MiniShareMsgSendJob;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.im.chat.job.AbsMiniMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniTextMsgSendJob;
import com.alibaba.android.babylon.model.ShareEnum;
import com.alibaba.android.babylon.tools.FailReason;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.protocol.media.MediaIdManager;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.service.LWAPIService;
import com.selrovel.sdk.service.LWAPISession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.UserSession;
import unnamed.ActivityTracker;
import unnamed.ChatListLauncher;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.CallUtils;
import unnamed.ImageLoaderManager;
import unnamed.ImageLoadingListener;
import unnamed.SelrovelApiCallback;
import unnamed.SourceTextUtils;
import unnamed.StatsTracker;
import unnamed.XiamiPlayManager;

/**
 * Fields are written once by initFromBundle, and a few later (picUrl, title, description, source);
 * the click handlers read those values when the user shares.
 */
public class RepeatDialogActivity extends BaseActivity {
    private LinearLayout dynamicLayout;
    private LinearLayout mediaLayout;
    private ImageView typeIconOne;
    private ImageView mediaIcon;
    private ImageView eventIcon;
    private TextView titleText;
    private TextView durationText;

    private TextView descriptionText;
    private ImageView thumbnailImage;
    private Button closeButton;
    private Button shareButton;
    private Button backButton;
    private Button returnButton;
    private EditText commentInput;
    private String sessionId;
    private String sessionTitle;
    private LinearLayout successLayout;
    private LinearLayout shareLayout;
    private TextView sourceText;
    private double duration;
    private RelativeLayout contentContainer;
    private UserVO userVo;
    private String messageId;
    private int index;
    private String link;
    private String title;
    private String description;
    private String picUrl;
    private String clientId;
    private String clientSecret;
    private int requestType;
    private String source;
    private InputMethodManager inputMethodManager;
    /**
     * Holds at most one id, taken from the "receiverId" extra when it is non-empty. It is passed
     * to both the share job and the text job, and it stays empty when no receiver was given.
     */
    private List<String> receiverIds = new ArrayList<String>();
    private String postMessageId;
    private String msgOwnerUid;
    private String uuid;
    private String shareType;
    private String shareEnum;
    private String shareTo;
    private String shareFrom;
    private String shareKey;
    private String appUrl;

    /**
     * The intent is built from an action string, not a class. Every extra in bundle is copied, and
     * shareEnum is added under the key that onCreate reads back.
     */
    public static void start(Context c, Bundle bundle,
                             String targetActivityClsName, String shareEnum) {
        Intent intent = new Intent(targetActivityClsName);
        intent.putExtras(bundle);
        intent.putExtra("shareEnum", shareEnum);
        c.startActivity(intent);
    }

    /**
     * Same intent as start, but it is launched for a result with request code 100. The cast means
     * c must be an Activity; a null c launches nothing.
     */
    public static void startForResult(Context c, Bundle bundle,
                                      String targetActivityClsName, String shareEnum) {
        Intent intent = new Intent(targetActivityClsName);
        intent.putExtras(bundle);
        intent.putExtra("shareEnum", shareEnum);
        if (c != null) {
            ((Activity) c).startActivityForResult(intent, 100);
        }
    }

    /**
     * Views must be found before initFromBundle runs, because that method writes into them. The
     * share panel starts visible and the success panel hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m7);
        dynamicLayout = (LinearLayout) findViewById(R.id.adb);
        mediaLayout = (LinearLayout) findViewById(R.id.adl);
        typeIconOne = (ImageView) findViewById(R.id.adm);
        mediaIcon = (ImageView) findViewById(R.id.ade);
        eventIcon = (ImageView) findViewById(R.id.adf);
        titleText = (TextView) findViewById(R.id.adc);
        descriptionText = (TextView) findViewById(R.id.adh);
        thumbnailImage = (ImageView) findViewById(R.id.add);
        closeButton = (Button) findViewById(R.id.fu);
        shareButton = (Button) findViewById(R.id.adn);
        commentInput = (EditText) findViewById(R.id.adk);

        successLayout = (LinearLayout) findViewById(R.id.ado);
        successLayout.setVisibility(View.GONE);
        shareLayout = (LinearLayout) findViewById(R.id.ada);
        shareLayout.setVisibility(View.VISIBLE);
        backButton = (Button) findViewById(R.id.adq);
        returnButton = (Button) findViewById(R.id.adp);
        sourceText = (TextView) findViewById(R.id.adj);
        durationText = (TextView) findViewById(R.id.adi);
        contentContainer = (RelativeLayout) findViewById(R.id.adg);
        // Read here and passed on; initFromBundle stores the same value in the field, which the
        // share click later compares with DYNAMIC.
        shareEnum = getIntent().getStringExtra("shareEnum");
        initFromBundle(getIntent().getExtras(), shareEnum);
        // Kept so sendShareMessage can hide the keyboard when it swaps to the success panel.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Disabling blocks repeated taps while a share is in flight. Only the two upload
                // failure callbacks below enable the button again.
                shareButton.setEnabled(false);

                // In the DYNAMIC case, source is non-empty only when clientId matched the app's
                // own token, because initFromBundle clears it otherwise. Every other client
                // therefore forwards the original message instead of publishing a link post.
                if (ShareEnum.DYNAMIC.toString().equals(shareEnum)) {
                    if (!TextUtils.isEmpty(source)) {
                        publishPostWithLink();
                    } else {
                        forwardMessageToPost();
                    }
                    return;
                }

                // Local pictures are uploaded first so the message carries a remote image
                if (!TextUtils.isEmpty(picUrl) && !picUrl.startsWith("http://") && !picUrl.startsWith("https://")
                        && !MediaIdManager.isMediaIdUri(picUrl)) {
                    Selrovel.getUploadService().uploadImage(new File(picUrl.startsWith("file://") ? Uri.parse(picUrl).getPath() : picUrl), new SelrovelApiCallback(RepeatDialogActivity.this) {
                        @Override public void onSuccess(Object o) {
                            handleUploadResult((Map<String, Object>) o);
                        }

                        // The uploaded image URL is read from result.content.bigImage. If
                        // "content" is absent, nothing is sent and the share button stays
                        // disabled.
                        public void handleUploadResult(Map<String, Object> result) {
                            Object contentObj = result.get("content");
                            if(contentObj!=null){
                                Map<String, String>  fileInfo = (Map<String, String>) contentObj;
                                final String picture = fileInfo.get("bigImage");
                                sendShareMessage(picture);
                            }
                        }

                        @Override public void onServiceException(ServiceException exception) {
                            super.onServiceException(exception);
                            Toast.makeText(RepeatDialogActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
                            // The button is enabled again so the user can retry after the error
                            // toast.
                            shareButton.setEnabled(true);
                        }

                        @Override public void onNetworkException(NetworkException exception) {
                            super.onNetworkException(exception);
                            shareButton.setEnabled(true);
                        }
                    });
                } else {
                    // Remote URLs, media-id URIs and an empty or null picUrl go straight to the
                    // job. picUrl is null here when the thumbnail failed to load.
                    sendShareMessage(picUrl);
                }
            }
        });
        // Returns RESULT_OK with "close"=true to the caller, then closes the activities registered
        // with ActivityTracker.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("close", true);
                setResult(RESULT_OK, intent);
                finish();
                ActivityTracker.finishRegisteredActivities();
            }
        });
        // Same result as the back button, but it then opens the main screen instead of closing the
        // tracked activities.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("close", true);
                setResult(RESULT_OK, intent);
                finish();
                MainActionBarActivity.start(RepeatDialogActivity.this);
            }
        });
        // Registered after the views and fields are set, because the handler reads sessionId,
        // sessionTitle and userVo.
        registerRedirectHandler();
    }

    /**
     * The comment text is captured once, before any job is built, so the delayed text job sends
     * exactly what was typed at tap time.
     */
    private void sendShareMessage(final String picture) {
        final String content = commentInput.getText().toString();
        AbsMiniMsgSendJob job = new MiniShareMsgSendJob(
                sessionId, receiverIds, title, link, description, picture, source,
                duration,
                clientId, clientSecret, "general", null, TaskCategory.PSMS, requestType
                , uuid, postMessageId, msgOwnerUid, shareType, shareTo, shareFrom, shareKey);
        ((MiniShareMsgSendJob) job).setAppURL(appUrl);
        job.setMsgJobType(3);
        // submitSendJob stamps the job with sessionId before saving it, so both jobs are tied to
        // the same session.
        submitSendJob(job);
        // A comment made only of whitespace, such as "   ", is not sent.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {//send msg
            // The text job is posted to the main looper with a 5 ms delay. It is therefore created
            // and saved after the share job already submitted above.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    AbsMiniMsgSendJob job = new MiniTextMsgSendJob(sessionId, receiverIds
                            , content, "general", false, null, TaskCategory.PSMS);
                    submitSendJob(job);
                }
            }, 5L);
        }
        // The success panel appears unless shareType is TURN2FRIENDS or TURN2HOME, clientId is the
        // app's own token, or shareFrom is the gift share. In those cases the share panel stays as
        // it is. A null clientId or shareType still leads to the success panel.
        if (!"TURN2FRIENDS".equals(shareType) && !"TURN2HOME".equals(shareType) && !LWAPIService.sSelrovelToken.equals(clientId)
                && !"Alipay_gift_share".equals(shareFrom)) {
            shareLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
    }

    /**
     * bundle must be non-null, since every key is read from it directly. It also sets up the
     * preview views, so it must run after onCreate has found them.
     */
    private void initFromBundle(Bundle bundle, String shareEnum) {
        sessionId = bundle.getString("sessionId");
        sessionTitle = bundle.getString("sessionTitle");
        index = bundle.getInt("index");
        // The key is read exactly as the senders of this screen spell it.
        requestType = bundle.getInt("reqeustTYPE");
        shareType = bundle.getString("shareType");
        String receiverId = bundle.getString("receiverId");
        if (!TextUtils.isEmpty(receiverId)) {
            receiverIds.add(receiverId);
        }
        if (bundle.getSerializable("userVO") != null) {
            userVo = (UserVO) bundle.getSerializable("userVO");
        }
        messageId = bundle.getString("messageId");
        title = bundle.getString("title");
        description = bundle.getString("description");
        picUrl = bundle.getString("picUrl");
        appUrl = bundle.getString("appURL");
        // Both messageId and postMessageId come from the same "messageId" extra. The first is used
        // when forwarding to a post, the second goes into the share job.
        postMessageId = bundle.getString("messageId");
        msgOwnerUid = bundle.getString("msgownUid");
        uuid = bundle.getString("uuid");
        shareTo = bundle.getString("shareTo");
        shareFrom = bundle.getString("shareFrom");
        shareKey = bundle.getString("shareKey");
        duration = bundle.getDouble("duration");
        // picFile is only the URI used to show the thumbnail. picUrl keeps its raw form, so the
        // upload step still receives a plain path.
        String picFile = picUrl;
        if (TextUtils.isEmpty(sessionTitle)) {
        }
        if (!TextUtils.isEmpty(picUrl) && !picUrl.startsWith("http://")
                && !picUrl.startsWith("https://") && !picUrl.startsWith("file://")
                && !MediaIdManager.isMediaIdUri(picUrl)) {
            picFile = "file://" + picUrl;
        }
        this.shareEnum = shareEnum;
        link = bundle.getString("link");
        source = bundle.getString("source");
        clientId = bundle.getString("clientId");
        // requestType is forced to 3 only when clientId matches this particular app token, the
        // player decodes link to a value other than -1, and the SDK reports support.
        if (LWAPIService.sXiamiAppToken.equals(clientId)
                && XiamiPlayManager.getInstance().decodeUrl2(link) != -1L
                && XiamiPlayManager.getInstance().isSdkSupported()) {
            requestType = 3;
        }
        // requestType 3 and 4 each choose a different media badge; any other value leaves the
        // badge hidden.
        if (3 == requestType) {
            mediaIcon.setVisibility(View.VISIBLE);
            mediaIcon.setBackgroundResource(R.drawable.a6z);
        } else if (4 == requestType) {
            mediaIcon.setVisibility(View.VISIBLE);
            mediaIcon.setBackgroundResource(R.drawable.a3b);
        }
        // The link's mediaType query parameter is checked after requestType, so it replaces that
        // badge when present. For example, "...?mediaType=music" shows the same drawable as
        // requestType 3.
        Uri uri = TextUtils.isEmpty(link) ? null : Uri.parse(link);
        if (uri != null) {
            String mediaType = uri.getQueryParameter("mediaType");
            if ("audio".equals(mediaType)) {
                mediaIcon.setVisibility(View.VISIBLE);
                mediaIcon.setBackgroundResource(R.drawable.a3b);
            } else if ("video".equals(mediaType)) {
                mediaIcon.setVisibility(View.VISIBLE);
                mediaIcon.setBackgroundResource(R.drawable.a3b);
            } else if ("music".equals(mediaType)) {
                mediaIcon.setVisibility(View.VISIBLE);
                mediaIcon.setBackgroundResource(R.drawable.a6z);
            }
        }

        // Links starting with the event share page get an extra event badge.
        if (isEventShareLink(link)) {
            eventIcon.setVisibility(View.VISIBLE);
            eventIcon.setBackgroundResource(R.drawable.lm);
        }

        if (!TextUtils.isEmpty(source)) {
            sourceText.setText(SourceTextUtils.stripSourcePrefix(source));
            sourceText.setVisibility(View.VISIBLE);
        }

        // The stats event is logged with the stripped source on every open, including when source
        // is empty.
        StatsTracker.clickButtonWithArgs("share_into_chat", new String[]{"source=" + SourceTextUtils.stripSourcePrefix(source)});

        // source is cleared only after it has been shown and logged. The cleared value is what the
        // share job and the DYNAMIC branch later see.
        if (!LWAPIService.sSelrovelToken.equals(clientId)) {
            source = "";
        }
        // Picks the back button label by client token, and the first match wins. With no match,
        // the layout's own text stays.
        if (LWAPIService.sTaobaoAndroidAppToken.equals(clientId)
                || LWAPIService.sTaobaoIOSAppToken.equals(clientId)) {
            backButton.setText(getString(R.string.a1f));
        } else if (LWAPIService.sXiamiAppToken.equals(clientId)) {
            backButton.setText(getString(R.string.a1g));
        } else if (LWAPIService.sSinaWaiboAppToken.equals(clientId)) {
            backButton.setText(getString(R.string.a1e));
        } else if (LWAPIService.sTaobaoTravel.equals(clientId)) {
            backButton.setText("回到淘宝旅行");
        } else if (LWAPIService.sAliXinyong.equals(clientId)) {
            backButton.setText("回到阿里信用");
        } else if (LWAPIService.sQupai.equals(clientId)) {
            backButton.setText("回到趣拍");
        } else if (LWAPIService.sTmall.equals(clientId)) {
            backButton.setText("回到天猫");
        } else if (LWAPIService.sAliZhushou.equals(clientId)) {
            backButton.setText("回到阿里助手");
        } else if (LWAPIService.sTaobaoCaipiao.equals(clientId)) {
            backButton.setText("回到淘宝彩票");
        } else if (LWAPIService.sAlipay.equals(clientId)) {
            backButton.setText("回到支付包");
        } else if (LWAPIService.sTaobaoBook.equals(clientId)) {
            backButton.setText("回到淘宝读书");
        } else if (LWAPIService.sYoumeng.equals(clientId)) {
            backButton.setText("回到友盟");
        } else if (LWAPIService.sTaobaoErshou.equals(clientId)) {
            backButton.setText("回到淘宝二手");
        } else if (LWAPIService.sTaoDianDian.equals(clientId)) {
            backButton.setText("回到淘点点");
        } else if (LWAPIService.sJuhuasuan.equals(clientId)) {
            backButton.setText("回到聚划算");
        }

        // A registered session with a non-empty app name overrides whatever label the chain above
        // set.
        LWAPISession lwapiSession = LWAPIService.getInstance().getLWAPISession(RepeatDialogActivity.this, clientId);
        if (lwapiSession != null && !TextUtils.isEmpty(lwapiSession.getAppName()))
            backButton.setText("回到" + lwapiSession.getAppName());

        clientSecret = bundle.getString("clientSecret");

        // The shortened title is also what the jobs and posts send. For example, a 120-character
        // title becomes its first 100 characters.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            if (title.length() > 100) {
                title = title.substring(0, 100);
            }
            titleText.setText(title);
        }
        // The description is capped at 150 characters. When it is empty, the title is shown in its
        // place instead.
        if (!TextUtils.isEmpty(description)) {
            if (description.length() > 150) {
                description = description.substring(0, 150);
            }
            descriptionText.setText(description);
        } else if (!TextUtils.isEmpty(title)) {
            descriptionText.setText(title);
        }
        // The duration is truncated to whole units before formatting, so 65.9 is formatted as 65.
        if (duration > 0) {
            descriptionText.setMaxLines(3);
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(CallUtils
                    .formatDuration((int) duration));
        }
        // With no picture, the thumbnail is hidden and the text block's left margin is set to 20
        // pixels so the text is not flush to the edge.
        if (TextUtils.isEmpty(picUrl)) {
            thumbnailImage.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
            lp.leftMargin = 20;
            contentContainer.setLayoutParams(lp);
        } else {
            // The image loader gets picFile, the scheme-prefixed form of picUrl.
            ImageLoaderManager.getImageLoader().displayImage(picFile,
                    thumbnailImage, ImageLoaderManager.getImageOptions().thumbnailOptions,
                    new ImageLoadingListener() {
                        @Override public void onLoadingStarted(String imageUri,
                                                               View view) {
                        }

                        @Override public void onProgressUpdate(String imageUri, int percent) {

                        }

                        @Override public void onLoadingFailed(String imageUri,
                                                              View view,
                                                              FailReason failReason) {
                            // Clearing picUrl makes a later share send no picture instead of one
                            // that could not be loaded. The share click then skips the upload and
                            // goes straight to sendShareMessage with null.
                            RepeatDialogActivity.this.picUrl = null;
                        }

                        @Override public void onLoadingComplete(String imageUri,
                                                                View view,
                                                                Bitmap loadedImage) {
                        }

                        @Override public void onLoadingCancelled(String imageUri,
                                                                 View view) {
                        }
                    }
            );
        }

    }

    /**
     * A plain prefix test, so any path or query after the event share page still matches; an empty
     * or null link does not.
     */
    private boolean isEventShareLink(String link) {
        return !TextUtils.isEmpty(link) && link.startsWith("http://www.selrovel.com/event/share.htm");
    }

    /**
     * Every job is given sessionId as its reference id before it is saved for sending.
     */
    private void submitSendJob(AbsSendJob job) {
        job.setReferenceId(sessionId);
        SendJobService.saveJob(this, job);
    }

    /**
     * Set by registerRedirectHandler during onCreate and used in onDestroy to remove this class's
     * handlers.
     */
    protected CommandCenter redirectManager;

    private void forwardMessageToPost() {
        // Forwards the original message, using the stored index and the typed comment, with
        // "friends" passed as the fourth argument. Success finishes the screen and shows a toast.
        // A service error also finishes the screen, and any other failure is left to the base
        // callback.
        Selrovel.getPublicPlatformService().shareMessage2Post(messageId, index, commentInput.getText().toString(), "friends", null, new SelrovelApiCallback(this, true, "", "正在转发") {
            @Override public void onSuccess(Object o) {
                handleShareSuccess((PostVO) o);
            }

            public void handleShareSuccess(PostVO result) {
                RepeatDialogActivity.this.finish();
                Toast.makeText(RepeatDialogActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
            }

            @Override public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                RepeatDialogActivity.this.finish();
            }
        });
    }

    public void publishPostWithLink() {
        // Publishes a new post for the current user from the preview fields, stamped with the
        // current time. Note that title and description are the shortened values.
        Selrovel.getPostService().addPostWithLink(UserSession.getInstance().getUid(), title, link, picUrl,
                source, description, System.currentTimeMillis(), null, null,
                new SelrovelApiCallback() {
                    @Override public void onSuccess(Object o) {
                        handleShareSuccess((PostVO) o);
                    }

                    public void handleShareSuccess(PostVO result) {
                        // Finishes before the toast; the toast still shows because it is attached
                        // to the application window.
                        RepeatDialogActivity.this.finish();
                        Toast.makeText(RepeatDialogActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onServiceException(ServiceException exception) {
                        super.onServiceException(exception);
                        RepeatDialogActivity.this.finish();
                    }
                });
    }

    private void registerRedirectHandler() {
        redirectManager = CommandCenter.getInstance();
        // Handlers are grouped under this class name so that onDestroy can remove them as one
        // group.
        redirectManager.registerHandler("activity_redirect", new CommandHandlerBase(getClass().getName()) {
            @Override public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                if (null != parameters && null != parameters.get("type")) {
                    // Only a "news" redirect acts. It closes this screen, then opens the session's
                    // chat list, or the user chat when sessionId is empty, and finally closes the
                    // tracked activities.
                    if ("news".equals(parameters.get("type"))) {
                        RepeatDialogActivity.this.finish();
                        if (!TextUtils.isEmpty(sessionId)) {
                            ChatListLauncher.openChatList(RepeatDialogActivity.this, sessionId, sessionTitle, 1, 0);
                        } else {
                            ChatListLauncher.openUserChat(RepeatDialogActivity.this, userVo, 1);
                        }
                        ActivityTracker.finishTrackedActivities();
                    }
                }
            }
        });
    }

    /**
     * Removes the redirect handler registered in onCreate, so the command center no longer holds a
     * handler that refers to this activity.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        redirectManager.clearCategory(getClass().getName());
    }
}
