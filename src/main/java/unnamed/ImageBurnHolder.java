/*
 * Shows a burn-after-reading image message and drives its countdown. bindContent loads the image
 * from the first attachment. onBindExtra then uses the shared CountdownManager timer and the
 * burned state to decide whether the content is still shown. If it is, the receiving side observes
 * the timer through burnCallback and a touch opens ImageBurnShowDialog. Otherwise the container
 * stops responding and a burned event is posted. burnCallback marks the message read when the
 * countdown starts, updates the text on each tick and posts a burned event at the end.
 * unregisterTimer detaches it from the last shown message's timer.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.presenter.ImageBurnShowDialog;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.protocol.media.MediaIdManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ImageBurnHolder extends BaseChatViewHolder {

    private static final String TAG = ImageBurnHolder.class.getSimpleName();

    /** 图片消息区域容器 */
    private ViewGroup container;
    /** 缩略图容器 */
    private ImageView imageView;
    /** 倒计时文本 */
    private TextView countdownText;
    /** 提示文本 */
    private TextView hintText;
    /**
     * context and chatModel are stored by onBindExtra and read later by showBurnPreview and
     * burnCallback, so they always refer to the most recently bound message.
     */
    private Context context;

    /**
     * Set only when the content is shown, and unregisterTimer uses it to find the timer
     * burnCallback may be attached to.
     */
    private String currentDataId;
    private ChatModel chatModel;

    @Override
    protected void bindContent(Activity activity, boolean isto, MessageVO msg, int pos) {
        final List<Map<String, Object>> attachments = msg.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        Map<String, Object> attachment = attachments.get(0);
        String picUrl = (String) attachment.get("burnPictureUrl");
        // For a message this side sent (isto true), an empty remote url falls back to the local
        // file path stored in the attachment.
        if (isto && TextUtils.isEmpty(picUrl)) {
            // 如果发给自己的是空,显示本地图片
            picUrl = (String) attachment.get("localPicPath");
        }
        if (picUrl == null) {
            picUrl = "";
        }

        if (!picUrl.startsWith("http://") && !picUrl.startsWith("https://")
            && !picUrl.startsWith("file://") && !MediaIdManager.isMediaIdUri(picUrl)) {
            picUrl = "file://" + picUrl;
        }

        ImageLoaderManager.getImageLoader().displayImage(
            picUrl,
            imageView,
            ImageLoaderManager.getImageOptions().placeholder,
            false, DownloadProtocol.HTTP, null,false);
    }

    @Override
    protected void onBindExtra(Activity activity, final ChatModel chatModel, int pos) {
        this.context = activity;
        this.chatModel = chatModel;

        boolean isHasBurned = BurnMessageHelper.isBurned(chatModel);

        // Tags the first child of contentView with a key built from the data id, for example
        // "burn#tag#42" for id 42.
        contentView.getChildAt(0).setTag("burn#tag#" + chatModel.getDataId());

        final boolean isToMessage = chatModel.isto();
        // The content stays visible while this id's timer still has time left or while the message
        // is not yet burned. Only when both fail is the burned branch taken.
        final String dataId = chatModel.getDataId();

        // 有剩余时间或尚未焚毁时, 显示内容
        if ((CountdownManager.hasTimer(dataId)
                && CountdownManager.obtainDefaultTimer(dataId).getRemaining() > 0)
                || !isHasBurned) {

            // 对于接收方来说,显示倒计时
            if (!isToMessage) {
                // Only the receiving side observes the timer. Adding burnCallback here is what
                // later triggers markBurnRead, the tick updates and the burned event for this
                // message.
                final CountdownManager.Countdown countDownTimer = CountdownManager.obtainDefaultTimer(dataId);
                countDownTimer.addObserver(burnCallback);

                // 如果没有倒计时, 显示提示文字
                boolean needReset = false;
                // The hint text replaces the countdown unless a timer exists for this id and is
                // running.
                if (!CountdownManager.hasTimer(dataId)) {
                    needReset = true;
                } else {
                    if (!CountdownManager.obtainDefaultTimer(dataId).isRunning()) {
                        needReset = true;
                    }
                }

                if (needReset) {
                    countdownText.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    countdownText.setText("");
                } else {
                    countdownText.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);
                    // The remaining value is divided by 1000 with integer division before
                    // formatting, so 5400 becomes 5.
                    countdownText.setText(formatDuration(countDownTimer.getRemaining() / 1000));
                }
            }

            // 设置点击放大图片
            setTouchListener(isToMessage, chatModel);
            currentDataId = dataId;
        } else {
            // 防止内容区域的按键响应
            container.setClickable(false);
            // Removing the touch listener stops the preview from opening for an image that is
            // already burned.
            container.setOnTouchListener(null);
            // The event type follows the message direction: ToImageBurn for sent messages and
            // FromImageBurn for received ones.
            ChatMessageType.TypeEnum te = isToMessage ? ChatMessageType.TypeEnum.ToImageBurn
                    : ChatMessageType.TypeEnum.FromImageBurn;

            BurnMessageHelper.postBurnedEvent(conversationId, dataId, te, isToMessage, 0);
        }

    }

    /**
     * The listener opens the preview on ACTION_DOWN and returns true for every event, so the whole
     * gesture is consumed and nothing reaches the views underneath.
     */
    private void setTouchListener(final boolean isToMessage, final ChatModel chatModel) {
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showBurnPreview(isToMessage, chatModel);
                }
                // 拦截事件不给以传播
                return true;
            }
        });

    }

    /**
     * Reads the message's "attachments" field directly through reflection. getAttachments returns
     * null, after printing the stack trace, if the field is missing or cannot be read.
     */
    class MessageAttachments {
        private MessageVO message;

        public MessageAttachments(MessageVO msgVO) {
            message = msgVO;
        }

        @SuppressWarnings("unchecked")
        public List<Map<String, Object>> getAttachments() {
            List<Map<String, Object>> attachments = null;
            try {
                Field attachmentsField = message.getClass().getDeclaredField("attachments");
                attachmentsField.setAccessible(true);
                attachments = (List<Map<String, Object>>) attachmentsField.get(message);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return attachments;
        }
    }

    /**
     * Returns early for a null message or no attachments. For a message this side sent, it uses
     * the local path when the attachment has one, otherwise the burn url, and normalizes it the
     * same way as bindContent. The dialog gets the inverse of isToMessage along with the timer's
     * running state, total time and remaining time.
     */
    private void showBurnPreview(final boolean isToMessage, final ChatModel chat) {
        MessageVO intrMsg = (MessageVO) chat.getContent();
        final MessageAttachments msg = new MessageAttachments(intrMsg);
        if (intrMsg == null) {
            return;
        }

        List<Map<String, Object>> attachments = msg.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        Map<String, Object> map = attachments.get(0);

        String picUrl;
        if (isToMessage && map.containsKey("localPicPath")) {
            picUrl = (String) map.get("localPicPath");
        } else {
            picUrl = (String) map.get("burnPictureUrl");
        }

        if (picUrl == null) {
            picUrl = "";
        }
        if (!picUrl.startsWith("http://") && !picUrl.startsWith("https://")
                && !picUrl.startsWith("file://") && !MediaIdManager.isMediaIdUri(picUrl)) {
            picUrl = "file://" + picUrl;
        }
        CountdownManager.Countdown timer
            = CountdownManager.obtainDefaultTimer(chat.getDataId());

        new ImageBurnShowDialog(context, chat.getDataId(), !isToMessage, picUrl, timer.isRunning(),
                timer.getTotalTime(), timer.getRemaining())
                .show();
    }

    /** 倒计时回调 */
    private CountdownManager.Countdown.TickListener burnCallback =
        new CountdownManager.Countdown.TickListener() {
            // Runs when the countdown starts and marks the message as burn-read. Like the other
            // callbacks, it reads the chatModel field, so it acts on the message bound most
            // recently.
            @Override
            public void onStart() {
                BurnMessageHelper.markBurnRead(activity, chatModel, true);
            }

            @Override
            public void onTick(int total, int duraion, int remaining) {
                // Each tick switches from the hint to the countdown text, so the display changes
                // as soon as the timer starts running.
                countdownText.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                String timeText = formatDuration(remaining / 1000);
                countdownText.setText(timeText);
            }

            @Override
            public void onFinish() {
                // This always posts FromImageBurn with false because burnCallback is registered
                // only for received messages.
                BurnMessageHelper.postBurnedEvent(conversationId, chatModel.getDataId(),
                    ChatMessageType.TypeEnum.FromImageBurn, false, 0);
            }
        };


    /**
     * 移除倒计时监听
     */
    public void unregisterTimer() {
        // Does nothing when no content was shown yet or when no timer is registered for that id.
        if (!TextUtils.isEmpty(currentDataId) && CountdownManager.hasTimer(currentDataId)) {
            CountdownManager.Countdown t = CountdownManager.obtainDefaultTimer(currentDataId);
            t.removeObserver(burnCallback);
        }
    }

    /**
     * Left empty, so burn images get no context menu.
     */
    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {

    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        container = (ViewGroup) frameView.findViewById(R.id.pc);
        imageView = (ImageView) frameView.findViewById(R.id.pd);
        countdownText = (TextView) frameView.findViewById(R.id.pe);
        hintText = (TextView) frameView.findViewById(R.id.pf);
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.cy;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.cz;
    }
}
