package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.UserMsgVipHolder;
import com.alibaba.android.babylon.model.ChatMessageType.TypeEnum;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

/**
 * Makes the row holder for a chat row's view type, the ordinal of its {@link TypeEnum} (see
 * MessageAdapter.getItemViewType). Sent and received messages of one kind share a holder class;
 * the holder picks its side from the message when it builds the row. System notices, messages
 * this version cannot show and broken rows get a centred notice line.
 */
public class ChatViewHolderFactory {

    public static ChatItemBinder createViewHolder(int viewType) {
        TypeEnum[] types = TypeEnum.values();
        TypeEnum type = viewType >= 0 && viewType < types.length ? types[viewType] : TypeEnum.ErrorMessage;
        return createViewHolder(type);
    }

    public static ChatItemBinder createViewHolder(TypeEnum type) {
        switch (type) {
            case FromUserText:
            case ToUserText:
            case FromUserImageText:
            case ToUserImageText:
                return new ImageTextMessageViewHolder();
            case FromUserVoice:
            case ToUserVoice:
                return new VoiceChatHolder();
            case FromUserMagic:
            case ToUserMagic:
                return new MagicEmoiMessageHolder();
            case FromLBSInfo:
            case ToUserLbsInfo:
                return new LocationMessageHolder();
            case FromLaiCard:
            case ToLaiCard:
            case FromEventCard:
            case ToEventCard:
                // the card kept in a "data" map (visitcard, an event's card)
                return new CardMessageHolder();
            case FromCardInfo:
            case ToCardInfo:
            case FromPublicCard:
            case ToPublicCard:
                // a person's card (namecard: uid, name, avatar)
                return new NameCardViewHolder2();
            case ShowSinglePublicNews:
                return new PubAccountNewsItem();
            case ShowMutiPublicNews:
                return new MultiNewsMessageHolder();
            case FromPublicNews:
            case ToPublicNews:
                return new NewsShareHolder();
            case FromShareSdk:
            case ToShareSdk:
                return new LinkMessageHolder();
            case FromShareSdkMusic:
            case ToShareSdkMusic:
                return new MusicShareHolder();
            case FromShareSdkVideo:
            case ToShareSdkVideo:
            case FromDynamicImage:
            case ToDynamicImage:
                return new VideoMessageHolder();
            case FromVideoCall:
            case ToVideoCall:
                return new VideoCallMessageHolder();
            case FromVoiceCall:
            case ToVoiceCall:
                return new VideoCallItemRenderer();
            case FromVipUserText:
            case ToVipUserText:
                return new UserMsgVipHolder(UserMsgVipHolder.VipType.TEXT);
            case FromVipUserVoice:
            case ToVipUserVoice:
                return new UserMsgVipHolder(UserMsgVipHolder.VipType.VOICE, new VoiceChatHolder());
            case FromTextBurn:
            case ToTextBurn:
                return new BurnTextViewHolder();
            case FromTextTimeBurn:
            case ToTextTimeBurn:
                return new BurnTimeTextViewHolder();
            case FromImageBurn:
            case ToImageBurn:
                return new ImageBurnHolder();
            case FromVoiceBurn:
            case ToVoiceBurn:
                return new BurnVoiceViewHolder();
            case FromBurnLBSInfo:
            case ToBurnLBSInfo:
                return new BurnLocationMessageViewHolder();
            case FromUserMagicBurn:
            case ToUserMagicBurn:
                return new EmoiMessageHolder();
            case System:
            case SystemNg:
                return new NoticeHolder(true);
            default:
                // Invalid kinds, burned cards and anything this version has no row for.
                return new NoticeHolder(false);
        }
    }

    /**
     * A centred grey line under the row's time: the message text for a system notice, else a fixed
     * line saying the message cannot be shown.
     */
    static class NoticeHolder extends ChatItemBinder {
        private final boolean showContent;
        private LinearLayout rootView;
        private TextView timeView;
        private TextView noticeView;

        NoticeHolder(boolean showContent) {
            this.showContent = showContent;
        }

        @Override
        public View createView(Activity activity, ChatModel chatModel) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    activity.getResources().getDisplayMetrics());
            rootView = new LinearLayout(activity);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setGravity(Gravity.CENTER_HORIZONTAL);
            rootView.setPadding(padding * 2, padding, padding * 2, padding);

            timeView = new TextView(activity);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeView.setTextColor(Color.GRAY);
            timeView.setGravity(Gravity.CENTER);
            timeView.setVisibility(View.GONE);
            rootView.addView(timeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            noticeView = new TextView(activity);
            noticeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            noticeView.setTextColor(Color.GRAY);
            noticeView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding / 2;
            rootView.addView(noticeView, params);
            return rootView;
        }

        @Override
        protected TextView getCreatedView() {
            return timeView;
        }

        @Override
        protected void bindContent(Activity activity, ChatModel chatModel, int position) {
            String text = null;
            if (showContent) {
                Object content = chatModel.getContent();
                if (content instanceof MessageVO) {
                    text = ((MessageVO) content).getContent();
                }
            }
            if (TextUtils.isEmpty(text)) {
                text = activity.getString(showContent ? R.string.chat_notice_empty : R.string.chat_message_unsupported);
            }
            noticeView.setText(text);
        }

        @Override
        public void setContextMenuListener(View.OnCreateContextMenuListener listener) {
            rootView.setOnCreateContextMenuListener(listener);
        }
    }
}
