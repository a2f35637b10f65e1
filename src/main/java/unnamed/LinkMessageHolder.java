/*
 * Renders a chat message whose first attachment describes a link card: a title or an empty
 * placeholder, a short description, a picture, and optionally a music area or a play icon chosen
 * by the link's mediaType query parameter. One click listener is built per bind and attached to
 * the card container and to whichever media view is shown. On a click it first tries to launch the
 * app named by the attachment's package, then asks LWAPIService to return to an app, and only when
 * that returns -1 opens the link through UrlRouter. bindFrameViews must run before any bind,
 * because every later method uses the view fields it fills. The listener reads conversationId5
 * when the click happens, so it uses the id from the latest onBindExtra.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.biz.web.bridge.AlipayGiftHelper;
import com.alibaba.android.babylon.common.xiami.PostMusicArea;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.service.LWAPIService;

import java.util.List;
import java.util.Map;

public class LinkMessageHolder extends BaseChatViewHolder {

    /**
     * Conversation id of the most recently bound item. The click listener reads it when the click
     * happens, not when the item is bound, to build the extra JSON for UrlRouter.
     */
    private String conversationId5;

    @Override
    public void onBindExtra(Activity activity, ChatModel chatModel, int pos) {
        super.onBindExtra(activity, chatModel, pos);
        // Runs after the base binding, so the id is already stored before any click on this item.
        this.conversationId5 = chatModel.getConversationId();
    }

    @Override
    protected void bindContent(final Activity activity, boolean isToMessage, final MessageVO messageVO, int postion) {
        // Attachment views are bound first; only the container background then depends on the
        // message direction.
        bindAttachment(activity, messageVO);

        if (isToMessage) {
            containerView.setBackgroundResource(R.drawable.cb);
        } else {
            containerView.setBackgroundResource(R.drawable.c4);
        }
    }

    /**
     * Only the first attachment is used. For a null or empty list nothing is touched, so the views
     * keep the text, images and listeners set by the previous bind.
     */
    private void bindAttachment(final Activity activity, final MessageVO messageVO) {
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        messageVO.getCreatedAt();
        if (attachments != null && !attachments.isEmpty()) {
            final Map<String, Object> item = attachments.get(0);
            // Attachment values are cast to String, so a non-String value under any of these keys
            // throws ClassCastException.
            String title = (String) item.get("title");
            final String gamePackageName = (String) item.get("androidPackage");
            // An empty title hides the title view and shows emptyView in its place.
            if (TextUtils.isEmpty(title)) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.titleView.setVisibility(View.GONE);
            } else {
                this.emptyView.setVisibility(View.GONE);
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(title);
            }
            String content = (String) item.get("description");
            // The description falls back to the title, and both pass through truncateWithDots with
            // 50. For example, with no description and the title "Weekly report", the description
            // shows "Weekly report".
            if (!TextUtils.isEmpty(content)) {
                this.descriptionView.setText(StringUtils.truncateWithDots(50, content));
            } else if (!TextUtils.isEmpty(title)) {
                this.descriptionView.setText(StringUtils.truncateWithDots(50, title));
            } else {
                this.descriptionView.setText("");
            }
            final String contentUrl = (String) item.get("link");
            final String source = (String) item.get("source");
            String picUrl = "";
            // The thumbnail is preferred; the picture is used only when the thumbnail is empty,
            // and that value may itself be null.
            if (TextUtils.isEmpty((String) item.get("thumbnail"))) {
                picUrl = (String) item.get("picture");
            } else {
                picUrl = (String) item.get("thumbnail");
            }
            final String clientId = (String) item.get("clientId");

            View.OnClickListener clicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps caught by DoubleClickChecker are dropped before any
                    // navigation.
                    if (DoubleClickChecker.isDoubleClick()) {
                        return;
                    }

                    // A card that names this app's own package does nothing on click.
                    if (gamePackageName != null && "com.alibaba.android.babylon".equals(gamePackageName)) {
                        return;
                    }

                    // If no launch intent is found, or the lookup throws, the code falls through
                    // to the returntoApp path below.
                    if (gamePackageName != null) {
                        PackageManager packageManager = LinkMessageHolder.this.activity.getPackageManager();
                        try {
                            Intent intent = packageManager.getLaunchIntentForPackage(gamePackageName);
                            if (intent != null) {
                                LinkMessageHolder.this.activity.startActivity(intent);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only a return value of -1 goes on to open the link; any other value ends the
                    // click here.
                    int ret = LWAPIService.getInstance().returntoApp(activity, clientId, "", contentUrl);
                    if (ret == -1) {
                        Uri contentUri = Uri.parse(contentUrl);
                        // An http link on this host is dropped and never opened.
                        if (null != contentUri
                                && "http".equals(contentUri.getScheme())
                                && "pp.service.example".equals(contentUri.getHost())
                                ) {
                            return;
                        }

                        UserVO sender = messageVO.getSender();
                        String jsonObject = UrlRouter.buildExtraJson(sender != null ? sender.getId() : "", conversationId5);
                        boolean needForwardIntercept = contentUri != null && contentUri.isHierarchical() ? "true".equals(contentUri.getQueryParameter("intercept")) : false;

                        boolean shouldContinue = true;
                        if (needForwardIntercept) {
                            // When interception is requested, the helper's boolean decides whether
                            // the link is still opened.
                            shouldContinue = AlipayGiftHelper.interceptLink(activity, contentUri);
                        }

                        if (shouldContinue) {
                            UrlRouter.openUrl(activity, contentUrl, jsonObject);
                        }
                    }
                }
            };

            // Stays empty when the attachment has no picture; otherwise it is the picture URL
            // passed through ImageUtils.formatImageUrl.
            String localPicUrl = "";
            if (picUrl != null && !TextUtils.isEmpty(picUrl)) {
                localPicUrl = picUrl;
                localPicUrl = ImageUtils.formatImageUrl(localPicUrl);
            }

            Uri contentUri = contentUrl != null ? Uri.parse(contentUrl) : null;
            // All three media views are hidden first so a reused holder does not keep the previous
            // item's media visible; the branch below shows exactly one of them again.
            this.pictureView.setVisibility(View.GONE);
            this.playIconView.setVisibility(View.GONE);
            this.musicArea.setVisibility(View.GONE);

            String mediaType = null;
            try {
                mediaType = contentUri != null ? contentUri.getQueryParameter("mediaType") : null;
            } catch (UnsupportedOperationException e) {
                // opaque URIs carry no query parameters
            }
            // With a mediaType of "music", the music area is shown. With any other non-empty type,
            // the picture is shown, plus a play icon for "audio" or "video". With no type, only
            // the picture is shown. For example, "...?mediaType=video" shows the picture and the
            // play icon.
            if (contentUrl != null && contentUri != null && !TextUtils.isEmpty(mediaType)) {
                if ("music".equals(mediaType)) {
                    this.musicArea.setStatus(false);
                    this.musicArea.setCoverUrl(localPicUrl);

                    // The same listener goes to both the music area's holder-view hook and the
                    // area itself.
                    this.musicArea.setHolderViewClicker(clicker);

                    this.musicArea.setOnClickListener(clicker);
                    this.musicArea.setVisibility(View.VISIBLE);
                } else {
                    this.pictureView.setVisibility(View.VISIBLE);
                    this.pictureView.loadImage(localPicUrl, ImageLoaderManager.getImageOptions().chatPictureOptions);
                    this.pictureView.setOnClickListener(clicker);

                    if ("audio".equals(mediaType) || "video".equals(mediaType)) {
                        this.playIconView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                this.pictureView.setVisibility(View.VISIBLE);
                this.pictureView.loadImage(localPicUrl, ImageLoaderManager.getImageOptions().chatPictureOptions);
                this.pictureView.setOnClickListener(clicker);
            }

            // The card container always gets the listener, whatever media branch was taken.
            containerView.setOnClickListener(clicker);
        }
    }

    /**
     * These views are looked up once in bindFrameViews and reused on every later bind.
     */
    private RemoteImageView pictureView;
    private View playIconView;
    private PostMusicArea musicArea;

    private View emptyView;

    private View containerView;
    private TextView titleView;
    private TextView descriptionView;

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        this.containerView = frameView.findViewById(R.id.pj);
        this.titleView = (TextView) frameView.findViewById(R.id.d2);
        this.descriptionView = (TextView) frameView.findViewById(R.id.pm);
        this.pictureView = (RemoteImageView) frameView.findViewById(R.id.q4);
        this.playIconView = frameView.findViewById(R.id.q5);
        this.musicArea = (PostMusicArea) frameView.findViewById(R.id.q2);
        this.emptyView = frameView.findViewById(R.id.q3);
    }

    @Override
    protected int getFromLayoutRes() {
        // Both directions share this layout; direction is shown only by the background set in
        // bindContent.
        return R.layout.da;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.da;
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        // The context menu is attached to the card container rather than to the media views.
        containerView.setOnCreateContextMenuListener(listener);
    }


}
