/*
 * Renders a text message that burns 24 hours after it was created. On each bind, a message that is
 * already read and older than 24 hours posts a burned event. For items where isto() is false, the
 * text starts hidden behind a hint. A tap toggles between the hidden state and the revealed text,
 * and revealing marks the message read. No timer runs: the remaining time is worked out only at
 * the moment of the tap.
 */
package unnamed;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

/**
 * Burn Text after 24 Hours
 */
public class BurnTimeTextViewHolder extends BaseChatViewHolder {

    private TextView messageText;
    private TextView countdownText;
    private TextView hintText;
    private ImageView burnIcon;
    private View clickArea;

    @Override
    public void onBindExtra(Activity context, final ChatModel model, final int position) {
        // The tag is built from the inherited dataId field, in the same "burn#tag#" form used for
        // burn text items.
        contentView.getChildAt(0).setTag("burn#tag#" + dataId);

        boolean isTo = model.isto();
        // The burned event is posted for either direction, with isTo passed along.
        if (isExpired(model)) {
            BurnMessageHelper.postBurnedEvent(model.getConversationId(), model.getDataId(), ChatMessageType.TypeEnum.FromTextTimeBurn,
                    isTo, false, 0);
        }

        if (!isTo) {
            countdownText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            burnIcon.setVisibility(View.VISIBLE);
            messageText.setText("");

            // Both the click area and the hint get their own listener with the same toggle
            // behaviour.
            clickArea.setOnClickListener(createClickListener(position, isTo, model));
            hintText.setOnClickListener(createClickListener(position, isTo, model));
        }
    }

    @Override
    protected void bindContent(Activity context, boolean isto, MessageVO msg, int position) {

    }

    private View.OnClickListener createClickListener(final int position, final boolean isTo, final ChatModel model) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToPosition(position);
                MessageVO msg = (MessageVO) model.getContent();
                // Hint visibility serves as the state flag: a visible hint means the text is
                // hidden, so this tap reveals it.
                if (hintText.getVisibility() == View.VISIBLE) {
                    // Reveal content
                    showCountdownText(msg.getContent(), formatRemaining(model));
                    // Marked read with false, unlike the countdown start in the plain burn holder,
                    // which passes true.
                    BurnMessageHelper.markBurnRead(activity, model, false);
                } else {
                    // Hiding again restores the initial look set in onBindExtra.
                    messageText.setText("");
                    burnIcon.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private void showCountdownText(String content, String remaining) {
        messageText.setText(EmotionParser.applyEmotions(activity, content), TextView.BufferType.SPANNABLE);
        messageText.setVisibility(View.VISIBLE);
        burnIcon.setVisibility(View.GONE);
        applyTextSize(messageText, R.dimen.d4);
        countdownText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        countdownText.setText(remaining);

        int paddingH = DisplayUtils.dpToPx(activity, 12.0F);
        int paddingV = DisplayUtils.dpToPx(activity, 9.0F);
        // Padding is applied after the text and size are set; no background is changed here.
        messageText.setPadding(paddingH, paddingV, paddingH, paddingV);
    }

    private void scrollToPosition(int position) {
        ListView listView = (ListView) activity.findViewById(R.id.a1);
        if (listView != null) {
            listView.setSelection(listView.getHeaderViewsCount() + position);
        }
    }

    private void applyTextSize(TextView text, int res) {
        float size = activity.getResources().getDimension(res);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean isExpired(ChatModel model) {
        boolean isRead = isRead(model);
        long sendTimestamp = ((MessageVO) model.getContent()).getCreatedAt().getTime();
        long now = System.currentTimeMillis();
        // Both conditions are required: an unread message never expires here however old it is,
        // and 86400000 ms is 24 hours.
        return isRead && now - sendTimestamp > 86400000L;
    }

    private boolean isRead(ChatModel model) {
        return BurnMessageHelper.isBurned(model);
    }

    private String formatRemaining(ChatModel model) {
        // 预期过期时间
        long expireTime = ((MessageVO) model.getContent()).getCreatedAt().getTime() + 86400000L;
        long now = System.currentTimeMillis();
        long delta = expireTime - now;
        String res = "";
        // Past the deadline, the burned event is posted and an empty string is returned, so the
        // countdown label shows nothing.
        if (delta < 0) {
            BurnMessageHelper.postBurnedEvent(model.getConversationId(), model.getDataId(), ChatMessageType.TypeEnum.FromTextTimeBurn, false, false, 0);
        } else if (delta < 60 * 60 * 1000) {
            // Whole minutes are floored: 2,700,000 ms left gives "45M".
            res = String.format("%dM", (int) (delta / 60000));
        } else if (delta < 24 * 60 * 60 * 1000) {
            // Whole hours are floored: 5,400,000 ms left gives "1h".
            res = String.format("%dh", (int) (delta / 3600000));
        } else {
            // Reached only when at least a full 24 hours remain, meaning the creation time is now
            // or later.
            res = "24h";
        }
        return res;
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView massageInfoView) {
        clickArea = massageInfoView.findViewById(R.id.pc);
        countdownText = (TextView) massageInfoView.findViewById(R.id.pe);
        hintText = (TextView) massageInfoView.findViewById(R.id.pf);
        messageText = (TextView) massageInfoView.findViewById(R.id.lq);
        burnIcon = (ImageView) massageInfoView.findViewById(R.id.pd);
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.dd;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.de;
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        // Only the click area gets the context menu, not the hint or the text.
        clickArea.setOnCreateContextMenuListener(listener);
    }
}
