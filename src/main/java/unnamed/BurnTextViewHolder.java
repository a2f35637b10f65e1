/*
 * Renders a self-destructing text chat item whose state is rebuilt on each bind. When isto() is
 * false and the message is still live, a countdown shared through CountdownManager and keyed by
 * the data id is obtained and given this holder's tick listener. The text appears only when that
 * countdown is already running or when the user taps, which starts it. When isto() is true, taps
 * toggle between hidden and plain text, and the expanded flag is kept per data id in
 * BurnStateManager. When the countdown finishes, or when a bind finds the message already burned,
 * a burned event is posted.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.biz.setting.ChatFontSizeSettingActivity;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.common.MapTool;

public class BurnTextViewHolder extends BaseChatViewHolder {

    private TextView contentText;
    private TextView timeText;
    private View burnContainer;
    private TextView hintText;
    private ImageView burnIcon;
    /**
     * Assigned only in the live branch where isto() is false, so the click listener null-checks it
     * before starting.
     */
    private CountdownManager.Countdown burnCountdown;

    private ChatModel chatModel;
    /**
     * Set only on the live branch and left unchanged on the burned branch, so it can still hold
     * the id from an earlier live bind; cancelCountdown relies on it.
     */
    private String boundDataId;

    /**
     * A single listener instance per holder, so addObserver and removeObserver calls refer to the
     * same object.
     */
    private CountdownManager.Countdown.TickListener countdownListener = new CountdownManager.Countdown.TickListener() {
        @Override
        public void onStart() {
            // Starting the countdown is what marks the message read, so a tap marks it through
            // start() and not directly.
            BurnMessageHelper.markBurnRead(activity, chatModel, true);
        }

        @Override
        public void onTick(int totalTime, int interval, int remaining) {
            // remaining is in milliseconds and integer division drops the fraction: 9500 becomes 9
            // seconds.
            String duration = BaseChatViewHolder.formatDuration(remaining / 1000);
            timeText.setText(duration);
        }

        @Override
        public void onFinish() {
            BurnMessageHelper.postBurnedEvent(conversationId, chatModel.getDataId(), ChatMessageType.TypeEnum.FromTextBurn, false, 0);
            // Detaching after finishing stops later ticks from writing into this holder's views.
            burnCountdown.removeObserver(countdownListener);
        }
    };

    @Override
    protected void onBindExtra(Activity context, ChatModel model, int position) {
        chatModel = model;
        boolean isTo = model.isto();
        boolean isChatItemBurned = BurnMessageHelper.isBurned(model);

        // The tag embeds the data id, so id "42" gives "burn#tag#42".
        contentView.getChildAt(0).setTag("burn#tag#" + model.getDataId());

        String dataId = model.getDataId();

        if (!isTo) {
            // For isto() false this hidden look is the default; the live branch below may replace
            // it with the text.
            showBurnedState();
        }

        // A message stays live while it is not yet burned, or while a timer for it still has time
        // left even after it was marked burned.
        if ((CountdownManager.hasTimer(dataId) && CountdownManager.obtainDefaultTimer(dataId).getRemaining() > 0) || !isChatItemBurned) {
            if (!isTo) {
                int validTime = ((MessageVO) chatModel.getContent()).getValidTime() * 1000;
                // validTime arrives in seconds; 10 becomes 10000 ms and is used, while 1 gives
                // exactly 1000, which is not above 1000, so the duration is estimated from the
                // content instead.
                int maxTiming = validTime > 1000 ? validTime : CountdownManager.estimateReadMillis(((MessageVO) chatModel.getContent()).getContent());
                burnCountdown = CountdownManager.obtainTimer(chatModel.getDataId(), maxTiming, 1000);
                burnCountdown.addObserver(countdownListener);

                boolean hasRunningTimer = false;
                // hasTimer is tested first so this obtainTimer call runs only when a timer for the
                // id is already registered.
                if (CountdownManager.hasTimer(dataId) && CountdownManager.obtainTimer(dataId, 20 * 1000, 1000).isRunning()) {
                    hasRunningTimer = true;
                }

                // Only a countdown already in progress shows the text right away
                if (hasRunningTimer) {
                    // Rebinding during a running countdown restores the revealed text with the
                    // remaining milliseconds shown as whole seconds.
                    showTextWithCountdown(((MessageVO) chatModel.getContent()).getContent(), burnCountdown.getRemaining() / 1000);
                }

                contentText.setOnClickListener(createBurnClickListener(position, isTo, chatModel));
                hintText.setOnClickListener(createBurnClickListener(position, isTo, chatModel));
            } else {
                // The expanded flag lives outside the holder so that the same message rebinds in
                // the state the user left it.
                if (BurnStateManager.getInstance().isExpanded(chatModel.getDataId())) {
                    showPlainText(((MessageVO) chatModel.getContent()).getContent());
                } else {
                    showUnburnedState();
                }

                contentText.setOnClickListener(createTapListener(position));
                hintText.setOnClickListener(createTapListener(position));
            }

            boundDataId = dataId;
        } else {
            // The message is already burned. The tap handlers are cleared and the burned event is
            // posted with the type matching the direction.
            burnContainer.setOnClickListener(null);
            contentText.setOnClickListener(null);
            hintText.setOnClickListener(null);
            ChatMessageType.TypeEnum te = isTo ? ChatMessageType.TypeEnum.ToTextBurn : ChatMessageType.TypeEnum.FromTextBurn;
            // The event is posted on every bind that reaches this branch, with isTo passed along.
            BurnMessageHelper.postBurnedEvent(conversationId, dataId, te, isTo, 0);
        }
    }

    /**
     * Blanks the text and shows the hint and icon with the time hidden; the text view keeps its
     * visibility from earlier binds.
     */
    private void showBurnedState() {
        contentText.setBackgroundResource(R.drawable.bz);
        contentText.setText("");
        applyTextSize(contentText, R.dimen.bo);
        timeText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        burnIcon.setVisibility(View.VISIBLE);
    }

    private void scrollToPosition(int position) {
        ListView listView = (ListView) activity.findViewById(R.id.a1);
        if (listView != null) {
            // The header count is added because ListView selection indices include header views;
            // nothing happens if the activity has no list with this id.
            listView.setSelection(listView.getHeaderViewsCount() + position);
        }
    }

    private View.OnClickListener createTapListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToPosition(position);
                // Content is read from chatModel when tapped, so the tap uses the model from the
                // latest bind.
                onTextTapped(((MessageVO) chatModel.getContent()).getContent(), chatModel.getDataId());
            }
        };
    }

    private View.OnClickListener createBurnClickListener(final int position, final boolean isTo, final ChatModel model) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToPosition(position);
                MessageVO msg = (MessageVO) model.getContent();
                // Only items with isto() false start a countdown; for the others this listener
                // does nothing beyond scrolling.
                if (!isTo) {
                    if (burnCountdown != null) {
                        burnCountdown.start();

                        // A "chat_fire_egg" command carrying the data id and text is posted
                        // through the main handler with a 1 ms delay.
                        MessageSender.sendDelayed(MainHandler.getInstance(),
                                new CommandRequest("chat_fire_egg",
                                        MapTool.create().put("dataId", model.getDataId()).put("content", msg.getContent()).value()), 1L);

                        showTextWithCountdown(msg.getContent(), burnCountdown.getRemaining() / 1000);
                    }
                }
            }
        };
    }

    /**
     * remaining is already in seconds here, unlike the milliseconds passed to onTick.
     */
    private void showTextWithCountdown(String content, int remaining) {
        contentText.setText(EmotionParser.applyEmotions(activity, content), TextView.BufferType.SPANNABLE);
        contentText.setVisibility(View.VISIBLE);

        burnIcon.setVisibility(View.GONE);
        applyTextSize(contentText, R.dimen.d4);
        timeText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);

        String duration = formatDuration(remaining);
        timeText.setText(duration);

        contentText.setBackgroundResource(R.drawable.bz);

        int paddingH = DisplayUtils.dpToPx(activity, 12.0F);
        int paddingV = DisplayUtils.dpToPx(activity, 9.0F);
        // Padding is set after the background because setting a background drawable can replace
        // the view's padding.
        contentText.setPadding(paddingH, paddingV, paddingH, paddingV);
    }

    private void onTextTapped(String content, String dataId) {
        // The icon being gone means the text is currently revealed, so the view itself serves as
        // the open or closed flag.
        boolean isOpen = burnIcon.getVisibility() == View.GONE;
        if (isOpen) {
            BurnStateManager.getInstance().collapse(dataId);
            showUnburnedState();
        } else {
            BurnStateManager.getInstance().expand(dataId);
            showPlainText(content);
        }
    }

    private void showUnburnedState() {
        applyTextSize(contentText, R.dimen.bo);
        contentText.setBackgroundResource(R.drawable.c0);
        contentText.setVisibility(View.VISIBLE);
        contentText.setText("");
        hintText.setVisibility(View.VISIBLE);
        burnIcon.setVisibility(View.VISIBLE);
    }

    private void showPlainText(String content) {
        applyTextSize(contentText, R.dimen.d4);
        contentText.setBackgroundResource(R.drawable.ca);
        contentText.setText(EmotionParser.applyEmotions(activity, content), TextView.BufferType.SPANNABLE);
        int paddingH = DisplayUtils.dpToPx(activity, 12.0F);
        int paddingV = DisplayUtils.dpToPx(activity, 9.0F);
        contentText.setPadding(paddingH, paddingV, paddingH, paddingV);
        contentText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        burnIcon.setVisibility(View.GONE);
    }

    private void applyTextSize(TextView text, int res) {
        // getDimension returns pixels, so the size is applied in PX units to avoid scaling it a
        // second time.
        float size = activity.getResources().getDimension(res);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView massageInfoView) {
        burnContainer = massageInfoView.findViewById(R.id.pc);
        contentText = (TextView) massageInfoView.findViewById(R.id.lq);
        timeText = (TextView) massageInfoView.findViewById(R.id.pe);
        hintText = (TextView) massageInfoView.findViewById(R.id.pf);
        burnIcon = (ImageView) massageInfoView.findViewById(R.id.pd);
        // The preferred font size applies once here; the state methods above override it through
        // applyTextSize.
        ChatFontSizeSettingActivity.applyPreferredFontSize(contentText);
    }

    @Override
    protected void bindContent(Activity context, boolean isto, MessageVO msg, int position) {

    }

    /**
     * Only the observer is removed; the shared timer itself is left running under its id.
     */
    public void cancelCountdown() {
        if (!TextUtils.isEmpty(boundDataId) && CountdownManager.hasTimer(boundDataId)) {
            CountdownManager.Countdown timer = CountdownManager.obtainDefaultTimer(boundDataId);
            timer.removeObserver(countdownListener);
        }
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
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        contentText.setOnCreateContextMenuListener(listener);
        hintText.setOnCreateContextMenuListener(listener);
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.de;
    }
}
