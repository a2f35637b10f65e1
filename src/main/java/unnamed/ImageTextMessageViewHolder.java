/*
 * Renders a chat message that can hold text, a picture from its first attachment, or both.
 * bindContent fills the picture and text, then uses which ones are present to decide which view
 * carries the bubble background, how margins collapse, and the touch handling on the text. A tap
 * on the picture, or a double tap on the text, opens event details when the message has a post id
 * and a sender id. Otherwise a picture tap opens a photo viewer built from the conversation's
 * image messages, and a text double tap shows the text full screen. bindImageSize sizes the
 * picture view from the image's aspect ratio and returns the URI to load.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.biz.image.PicViewActivity;
import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.alibaba.android.babylon.biz.setting.ChatFontSizeSettingActivity;
import com.alibaba.android.babylon.biz.web.CommonRedirectActivity;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.ArrowImageView;
import com.alibaba.android.babylon.widget.FullScreenDialog;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.protocol.media.MediaIdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageTextMessageViewHolder extends BaseChatViewHolder {

    private LinearLayout  mediaContainer;
    private LinearLayout  pictureContainer;
    private RemoteImageView pictureView;
    private TextView      messageText;
    private TextView sourceLinkButton;

    /**
     * Set by the long-click listener and read by the touch listener, so the finger lift that ends
     * a long press is consumed there and never reaches the double-tap detector; each ACTION_DOWN
     * resets it.
     */
    private boolean       longPressActive;


    @Override
    protected void bindContent(final Activity activity, final boolean isToMessage, final MessageVO messageVO,
                               final int position) {
        // Both helpers set their own view's content and report whether anything was shown; the
        // picture counts only when a thumbnail or picture path was found.
        boolean hasPicture = bindImageAttachment(activity, pictureView, messageVO);
        boolean hasText = bindTextContent(activity, messageText, messageVO);

        // The bubble drawable depends on the direction.
        int right_background = isToMessage ? R.drawable.ca : R.drawable.c3;

        // Exactly one view holds the bubble. With no picture the text view carries it; with a
        // picture the container carries it and the text is drawn without its own background, so
        // both share one bubble.
        if (!hasPicture) {
            pictureView.setVisibility(View.GONE);
            messageText.setBackgroundResource(right_background);
            pictureContainer.setBackgroundResource(0);
            if (sourceLinkButton != null) {
                sourceLinkButton.setVisibility(View.GONE);
            }
        } else {
            pictureView.setVisibility(View.VISIBLE);
            messageText.setBackgroundResource(0);
            pictureContainer.setBackgroundResource(right_background);
            bindSourceLink(messageVO);
        }

        LinearLayout.LayoutParams pictureParams = (LinearLayout.LayoutParams) pictureView.getLayoutParams();
        LinearLayout.LayoutParams textParams    = (LinearLayout.LayoutParams) messageText.getLayoutParams();

        // With both parts present, the gap between them is removed. A lone part gets symmetric
        // margins by copying its outer margin onto the inner side.
        if (hasText && hasPicture) {
            pictureParams.topMargin = 0;
            textParams.bottomMargin = 0;
        } else {
            pictureParams.topMargin = pictureParams.bottomMargin;
            textParams.bottomMargin = textParams.topMargin;
        }

        // The parameter objects were changed in place; setting them again makes the views lay out
        // with the new margins.
        pictureView.setLayoutParams(pictureParams);
        messageText.setLayoutParams(textParams);

        final String postId = messageVO.getPostId();
        String senderShipId = null;
        if(messageVO.getSender() != null){
        	senderShipId = messageVO.getSender().getId();
        }
        final String senderId = senderShipId;
        GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
            	// Both ids must be non-empty to open event details; otherwise the message text is
            	// shown in a full-screen dialog.
            	if(!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(senderId)) {
            		//活动消息双击显示活动详情
            		StatsTracker.clickButtonWithArgs("pub_account_pub_detail"
	                	, new String[] {"post_id=" + postId});
					EventDetailActivity.start(activity, postId, senderId);
            	} else {
	                FullScreenDialog dialog = new FullScreenDialog(activity);
	                dialog.show();
	                dialog.setTitleText(messageText.getText());
            	}
                return true;
            }
        };

        final GestureDetector gesture = new GestureDetector(activity, gestureListener);

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true here swallows the lift after a long press, so the gesture
                // detector does not count it as a tap.
                if (event.getAction() == MotionEvent.ACTION_UP && longPressActive) {
                    longPressActive = false;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressActive = false;
                }

                return gesture.onTouchEvent(event);
            }
        };

        messageText.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressActive = true;
                // Returning false leaves the long click unconsumed, so Android still shows the
                // view's context menu.
                return false;
            }
        });

        messageText.setOnTouchListener(onTouchListener);

        // 动态更改padding
        int leftPadding = DisplayUtils.dipToPx(activity, 22);
        int rightPadding = DisplayUtils.dipToPx(activity, 14);
        int verticalPadding = DisplayUtils.dipToPx(activity, 10);
        // The 22 dp side is on the left for messages where isToMessage is false and on the right
        // otherwise; vertical padding is 10 dp either way.
        if (!isToMessage) {
            messageText.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
        } else {
            messageText.setPadding(rightPadding, verticalPadding, leftPadding, verticalPadding);
        }
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameRelativeLayout) {
        messageText = (TextView) frameRelativeLayout.findViewById(R.id.pm);
        // The preferred font size is applied here and again each time text is bound.
        ChatFontSizeSettingActivity.applyPreferredFontSize(messageText);
        pictureView = (ArrowImageView) frameRelativeLayout.findViewById(R.id.pw);
        pictureContainer = (LinearLayout) frameRelativeLayout.findViewById(R.id.pj);
        sourceLinkButton = (TextView) frameRelativeLayout.findViewById(R.id.a8v);
        mediaContainer = (LinearLayout)frameRelativeLayout.findViewById(R.id.pv);
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.d1;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.d2;
    }
    
    private void bindSourceLink(final MessageVO messageVO) {
        // The source button is shown only when chatType is "MTM" and the first attachment's
        // "source" equals SourceLabels.sourceCode16; in every other case it is hidden.
        if(sourceLinkButton == null) {
            return;
        }
        if(!"MTM".equals(chatType)) {
            sourceLinkButton.setVisibility(View.GONE);
        } else {
            List<Map<String, Object>> attachments = messageVO.getAttachments();
            if (attachments == null || attachments.isEmpty()) {
            	sourceLinkButton.setVisibility(View.GONE);
                return;
            }

            Map<String, Object> vo = attachments.get(0);
            String source = (String) vo.get("source");
            // The URL is read at bind time and opened through CommonRedirectActivity on click.
            final String url = (String) vo.get("sourceContent");
            if(SourceLabels.sourceCode16.equals(source)) {
            	sourceLinkButton.setVisibility(View.VISIBLE);
            	sourceLinkButton.setText(R.string.bt);
            	sourceLinkButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StatsTracker.clickButton("LWChatDetailViewController_chat_24source_click");
						Intent intent = new Intent(v.getContext(), CommonRedirectActivity.class);
						intent.setData(Uri.parse(url));
						v.getContext().startActivity(intent);
					}
				});
            } else {
            	sourceLinkButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定图片元素
     */
    private static boolean bindImageAttachment(final Activity activity, RemoteImageView imageShare, final MessageVO messageVO) {
        // Returns false when there are no attachments or no usable thumbnail path; only the first
        // attachment is used.
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }

        Map<String, Object> vo = attachments.get(0);

        // Concatenating with "" turns a missing key into the text "null", which TextUtils.isEmpty
        // does not treat as empty, so the file-existence check decides.
        String localPicPath = "" + vo.get("localPicPath");
        String thum;
        String picture;

        if (!TextUtils.isEmpty(localPicPath) && FileUtils.isFileExist(localPicPath)) {
            thum = localPicPath;
            picture = localPicPath;
        } else {
            // When "picture" is set, it replaces the thumbnail, so both values point at the same
            // image; otherwise the thumbnail serves for both.
            thum = (String) vo.get("thumbnail");
            if (vo.get("picture") != null) {
                picture = (String) vo.get("picture");
                thum = picture;
            } else {
                picture = thum;
            }
        }

        // This is the fallback for an empty thumbnail after the local-file branch.
        if (TextUtils.isEmpty(thum)) {
            thum = picture;
        }

        final String postId = (String) vo.get("postId");
        String senderShipId = null;
        if(messageVO.getSender() != null){
        	senderShipId = messageVO.getSender().getId();
        }
        final String senderId = senderShipId;
        
        boolean visible = true;
        if (thum == null || TextUtils.isEmpty(thum)) {
            visible = false;
        }

        if (visible) {
            String picUrl = thum;

            if ((messageVO.getId().startsWith("tmp_")) && !(picUrl.contains("http://")
                    || picUrl.contains("file://") || MediaIdManager.isMediaIdUri(picUrl))) {
                picUrl = "file://" + thum;
            }
            // Sizes the view and returns the URI to load, which for remote images is a scaled WebP
            // URL rather than picUrl.
            ImageUtils.PicInfo picInfo = bindImageSize(activity, imageShare, ImageUtils.normalizeUrl(picUrl));
            String thumUrl = picInfo.uri;

            String bigPic = picture;
            // A full-size path starting with '/' is turned into a file URI for the viewer.
            if (picture != null && picture.charAt(0) == '/') {
            	bigPic = "file://" + bigPic;
            }

	        final String f_tmp_pic = bigPic;
	        final String f_url = picUrl;
	        
            // Errors while loading or wiring the click are only logged; the method still reports
            // the picture as visible.
            try {
                Logger2.infoOrFile("IMAGE_SHOW", thumUrl + " post to show", true);
                imageShare.loadImage(thumUrl, DownloadProtocol.LWP);

                imageShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoicePlayView.stopAll();
                        if(!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(senderId)){
                        	//打开活动详情页面
							EventDetailActivity.start(activity, postId, senderId);
                        }else{
                            openPhotoViewer(activity, messageVO.getId(), f_tmp_pic, f_url);
                        }
                    }
                });
            } catch (Throwable e) {
                Logger2.errorOrFile("UserMsgImageTextHolder", "click throwable", e, true);
            }
        }

        return visible;
    }

    /**
     * 打开图片查看器
     */
    private static void openPhotoViewer(Activity activity, String messageId, String tmpPathOrUrl, String originUrl) {
        // 查询到会话的图片消息
        PhotoVO[] photos = buildPhotoList(activity, conversationId);
        // 当前打开的图片消息索引
        int index = 0;

        // Looks up the tapped message among the conversation's photos by comparing the message id
        // with each photo's story id; the first match gives the start index.
        boolean isContainCurrentId = false;
        for (int i = 0; i < photos.length; i++) {
            PhotoVO photoVO = photos[i];
            if (messageId.equals(photoVO.getStoryId())) {
                isContainCurrentId = true;
                index = i;
                break;
            }
        }

        // The flag is true for "OTO" sessions and secret groups, and both boolean arguments below
        // receive its negation.
        boolean isLocalChat = false;

        SessionModel session = SessionDbHelper.querySessionById(conversationId);
        if (session != null) {
            if ("OTO".equals(session.getSessionSubType())
                    || session.isSecretGroup()) {
                isLocalChat = true;
            }
        }

        // If the message is found, the gallery opens at its index with request code 10034;
        // otherwise a single-image viewer opens with request code 10032.
        if (isContainCurrentId) {
            PicViewWithCommentActivity.launch(activity, conversationId, photos, index, 10034, false, false, false,
                    !isLocalChat, !isLocalChat, null, DownloadProtocol.LWP);
        } else {
            PicViewActivity.startForResult(activity, originUrl, tmpPathOrUrl, !isLocalChat, !isLocalChat, 10032);
        }
    }

    /**
     * 从消息集合中过滤掉阅后即焚消息
     * @param messageModels 消息集合
     */
    private static List<ChatModel> filterVisibleModels(List<ChatModel> messageModels) {
        // Models whose MessageHelper.isReadBurned check is true are dropped. A model that throws,
        // for example on the cast, is logged and dropped too.
        List<ChatModel> visibleModels = new ArrayList<ChatModel>();

        for (ChatModel model : messageModels) {
            try {
                MessageVO vo = (MessageVO) model.getContent();
                if (!MessageHelper.isReadBurned(vo)) {
                    visibleModels.add(model);
                }
            } catch (Exception e) {
                Logger2.error("FilteImageBurn", "fileImage:" + e.getMessage());
            }
        }

        return visibleModels;
    }

    /**
     * 构建图片集合
     * @param conversationId 会话Id
     */
    private static PhotoVO[] buildPhotoList(Activity activity, String conversationId) {
        // The query results are reversed before filtering, so the array index follows the reversed
        // order. openPhotoViewer relies on that order to pick the start index.
        List<ChatModel> queryResults = ChatMessageDao.queryChatsByMetaType("", conversationId, "0", 2);
        Collections.reverse(queryResults);

        queryResults = filterVisibleModels(queryResults);

        // The array is sized after filtering, and the loop fills every slot in order.
        PhotoVO[] photos = new PhotoVO[queryResults.size()];

        int index = 0;
        for (ChatModel queryModel : queryResults) {
            MessageVO msgVo = (MessageVO) queryModel.getContent();
            PhotoVO photoVo = new PhotoVO();
            Map<String, Object> attachmentMap = msgVo.getAttachments().get(0);
            photoVo.setStoryId(msgVo.getId());

            String thumbnailUrl = "0";
            String hdUrl = null;
            String hdSize = "-1";
            String picUrl = "0";
            String localPicPath = "" + attachmentMap.get("localPicPath");

            // A local GIF keeps the attachment's thumbnail but uses the local file as the
            // original. A local file that exists serves as both. Otherwise the remote fields are
            // used, including optional HD values.
            if (FileUtils.isFileType(localPicPath, "gif")) {
                thumbnailUrl = "" + attachmentMap.get("thumbnail");
                picUrl = localPicPath;
            } else if (!TextUtils.isEmpty(localPicPath) && FileUtils.isFileExist(localPicPath)) {
                thumbnailUrl = localPicPath;
                picUrl = localPicPath;
            } else {
                picUrl = "" + attachmentMap.get("picture");
                // 获取缩略图
                thumbnailUrl = "" + attachmentMap.get("thumbnail");
                // 网络地址或媒体Id则生成缩略图地址
                if (thumbnailUrl.startsWith("http://") || thumbnailUrl.startsWith("https://")
                        || MediaIdManager.isMediaIdUri(thumbnailUrl)) {
                    // A remote or media-id thumbnail is replaced by a 250×250 scaled URL.
                    thumbnailUrl = ImageUtils.getScaledUrl("" + attachmentMap.get("thumbnail"), 250, 250, false);
                }
                if (attachmentMap.get("hd") != null) {
                    hdUrl = String.valueOf(attachmentMap.get("hd"));
                }

                if (attachmentMap.get("hdSize") != null) {
                    hdSize = String.valueOf(attachmentMap.get("hdSize"));
                }
            }

            if (!thumbnailUrl.startsWith("http://") && !thumbnailUrl.startsWith("https://")
                    && !thumbnailUrl.startsWith("file://") && !MediaIdManager.isMediaIdUri(thumbnailUrl)) {
                thumbnailUrl = "file://" + thumbnailUrl;
            }

            photoVo.setThumbUrl(thumbnailUrl);

            if (!picUrl.startsWith("http://")
                    && !picUrl.startsWith("https://")
                    && !picUrl.startsWith("file://")
                    && !MediaIdManager.isMediaIdUri(picUrl)) {
                picUrl = "file://" + picUrl;
            }

            photoVo.setOrigUrl(picUrl);
            photoVo.setHdUrl(hdUrl);
            // Without an "hdSize" entry the default "-1" parses to -1.
            photoVo.setHdSize(Integer.valueOf(hdSize));

            photos[index++] = photoVo;
        }

        return photos;
    }

    /**
     * 绑定文字元素
     */
    private static boolean bindTextContent(Activity activity, TextView messageTextTv, MessageVO messageVO) {
        // Blank content hides the text view and returns false.
        if (StringUtils.isBlank(messageVO.getContent())) {
            messageTextTv.setVisibility(View.GONE);
            return false;
        } else {
            // Emotions are rendered large only when the whole content is made of emotion tokens.
            int count = countLeadingEmotions(messageVO.getContent());
            boolean bigEmotion = count > 0 ? true : false;

            messageTextTv.setText(EmotionParser.applyEmotionsBySize(activity, messageVO.getContent(), bigEmotion),
                    TextView.BufferType.SPANNABLE);

            ChatFontSizeSettingActivity.applyPreferredFontSize(messageTextTv);

            // The font size is reapplied before links are rewritten on the new spannable text.
            linkifyUrls(activity, messageTextTv, messageVO.isTrust());

            messageTextTv.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * 统计表情数量，内容不全是表情时返回0
     */
    private static int countLeadingEmotions(String source) {
        // Counts emotion tokens only when the whole string is a run of them. With "[a]" and "[b]"
        // as known emotions, "[a][b]" returns 2, "[a]" returns 1, "[a]x" returns 0, and text
        // starting with "[" but containing no "]" also returns 0.
        int count = 0;

        if (!(source.length() > 0)) {
            return 0;
        } else {

            boolean next = true;
            String firstStr = source.substring(0, 1);
            if (!"[".equals(firstStr)) {
                return 0;
            }

            while ("[".equals(firstStr) && source.contains("]") && next) {
                int position = source.indexOf("]");
                String emotionIdentifier = source.substring(0, position + 1);
                if (!EmotionParser.containsEmotion(emotionIdentifier)) {
                    return 0;
                }

                // The token reaches the end of the string, so this one is counted and the running
                // total returned.
                if ((position + 1) >= source.length()) {
                    return ++count;
                }

                if (next) {
                    source = source.substring(position + 1);
                    firstStr = source.substring(0, 1);
                    // The remainder must start another bracketed token; anything else means the
                    // text is not pure emotions.
                    if ("[".equals(firstStr) && source.contains("]")) {
                        next = true;
                        count++;
                    } else {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener createContextMenuListener) {
        // All three views share one context-menu listener, so a long press on the text, picture or
        // container opens the same menu.
        messageText.setOnCreateContextMenuListener(createContextMenuListener);

        pictureView.setOnCreateContextMenuListener(createContextMenuListener);

        pictureContainer.setOnCreateContextMenuListener(createContextMenuListener);
    }

    private static void linkifyUrls(Activity activity, TextView tv, boolean isTrusted) {
        // LinkMovementMethod is needed for clickable spans to receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();

            Spannable sp = (Spannable) tv.getText();

            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            if (urls.length == 0) {
                return;
            }

            // The builder copies the existing spans, so the URLSpans remain and ClickableUrlSpan
            // is layered over them.
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            for (URLSpan url : urls) {
                String uriString = url.getURL();
                if (uriString.indexOf("http://") != 0) {
                    continue;
                }
                ClickableUrlSpan myURLSpan = new ClickableUrlSpan(activity, uriString);

                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            tv.setText(style);
        }
    }

    public static ImageUtils.PicInfo bindImageSize(Activity activity, ImageView imgShare, String fileName) {
    	// All limits are converted from dp to pixels for the current screen: at most 125 dp for
    	// width and height, 80 dp wide for tall images, and at least 40 dp on the scaled side.
    	int MAX_WIDTH_PX = DisplayUtils.dipToPx(activity, 125);
    	int MAX_HEIGHT_PX = DisplayUtils.dipToPx(activity, 125);
    	int MAX_LONG_PIC_WIDTH_PX = DisplayUtils.dipToPx(activity, 80); 
    	int MINI_WIDTH_PX = DisplayUtils.dipToPx(activity, 40); 
    	int MINI_HEIGHT_PX = DisplayUtils.dipToPx(activity, 40);
        ImageUtils.PicInfo picInfo = null;
        boolean fileIsExist = false;
        // Names starting with "http" are measured from their cache file. Anything else is decoded
        // as a local file, and fileIsExist then marks it as local even if decoding fails.
        if (fileName.startsWith("http")) {
            picInfo = ImageUtils.decodeImageSize(ImageUtils.getCacheFilePath(fileName));
        } else {
            picInfo = ImageUtils.decodeLocalImageSize(fileName);
            fileIsExist = true;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgShare.getLayoutParams();
        // If the size is unknown, the view falls back to a 78 dp square, and a new PicInfo is
        // created when needed so a URI is always returned.
        if (picInfo == null || picInfo.width == 0 || picInfo.height == 0) {
            // 如果获取不到大小，就显示一个默认值
            params.width = DisplayUtils.dipToPx(activity, 78);
            params.height = DisplayUtils.dipToPx(activity, 78);
            if (picInfo == null) {
                picInfo = new ImageUtils.PicInfo();
            }
            if (fileIsExist) {
                picInfo.uri = fileName;
            } else {
            	picInfo.uri = WebpUtils.toWebpUrl(ImageUtils.getScaledUrl(fileName, 250, 250, false));
            }
        } else {
            int type = 0; // 0:default   1:横板图  2:竖版图  3:长图
            // A landscape image with height/width below 0.8 is type 1. A portrait or square image
            // with width/height in (1/3, 0.8) is type 2, and with 1/3 or less it is type 3.
            // Anything else stays type 0, for example 400×350, where 350/400 = 0.875.
            if(picInfo.width > picInfo.height) {
                if(((float)picInfo.height / picInfo.width) < 0.8) {
                    type = 1;
                }
            } else {
                float scale = (float)picInfo.width / picInfo.height;
                if((scale < 0.8) && (scale > 1.0f / 3)) {
                    type = 2;
                } else if(scale <= 1.0f / 3){
                    type = 3;
                }
            }

            if (fileIsExist) {
                picInfo.uri = fileName;
            } else {
            	picInfo.uri = WebpUtils.toWebpUrl(ImageUtils.getScaledUrl(fileName, 250, 250, false));
            }

            // Type 1 example at 2 px per dp: 400×200 gets width 250 px and height max(80, 200 ×
            // 250 / 400) = 125 px.
            if(type == 1) {
                params.width = MAX_WIDTH_PX;
                params.height = Math.max(MINI_HEIGHT_PX, (int)(picInfo.height * (((float)MAX_WIDTH_PX / picInfo.width))));
            } else if(type == 2) {
                params.height = MAX_HEIGHT_PX;
                params.width = Math.max(MINI_WIDTH_PX, (int)(picInfo.width * (((float)MAX_HEIGHT_PX / picInfo.height))));
            } else if (type == 3) {
            	params.height = MAX_HEIGHT_PX;
            	params.width = MAX_LONG_PIC_WIDTH_PX;
            	if(!fileIsExist){
            		//长图如果为网络地址 需自行裁剪
            		picInfo.uri = WebpUtils.toWebpUrl(ImageUtils.withSizeSuffix(fileName, "_160x240xz.jpg"));
            	}
            } else {
                params.width = DisplayUtils.dipToPx(activity, 78);
                params.height = DisplayUtils.dipToPx(activity, 78);
            }
        }
        return picInfo;
    }
}
