/*
 * Binds a burn-after-reading magic emoticon chat row. A cover container and burn button hide the
 * EmoiImageView until they are tapped, and the base-class timer callbacks then switch the row to a
 * countdown and finally to a burned state. bindFrameViews must run first to look up the four
 * views. onBindExtra stores the ChatModel that loadMagicEmotion, onEmoiClicked and
 * checkEmoiAvailable read, and setLoader must supply the EmoiLoader before a click or an
 * auto-played row reaches loadInto or getHandler. bindContent loads the sticker from the message's
 * magic-face attachment, and each loop callback on a row whose isto() is false marks the burn
 * read.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.emotion.BuildInEmoiDetail;
import com.alibaba.android.babylon.emotion.activity.SingleEmoiLoaderActivity;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.selrovel.openapi.model.MessageVO;

import java.util.List;
import java.util.Map;

public class EmoiMessageHolder extends BurnMessageBinder {

    private static final String TAG = EmoiMessageHolder.class.getSimpleName();

    /**
     * Supplied through setLoader and dereferenced without a null check when a click loads the
     * animation and when an auto-play row posts its status update, so it must be set before those
     * paths run.
     */
    private EmoiLoader loader = null;
    /**
     * Read each time an animation callback fires rather than when bindContent runs, so a later
     * setLoader call replaces the listener for rows already bound; it may be null.
     */
    private EmoiImageView.GifAnimationListener loadListener = null;
    /**
     * Set in onBindExtra; loadMagicEmotion skips all sticker loading while it is null, and
     * onEmoiClicked reads it to decide whether a static tap marks the burn read.
     */
    private ChatModel chatModel = null;

    private View container;
    private TextView countdownView;
    private TextView burnButton;
    private EmoiImageView emoiImage;

    // 允许的话点击播放（通过加载）；不允许的话点击改变气泡状态；
    private View.OnClickListener emoiClickListener = new View.OnClickListener() {
        // Only EmoiImageView sources are handled, and true is always passed, so tapping an image
        // whose details are not ready opens the single-emoticon loader instead of playing.
        @Override
        public void onClick(View v) {
            if(v != null && v instanceof EmoiImageView) {
                EmoiImageView image = (EmoiImageView) v;
                onEmoiClicked(image, true);
            }
        }
    };

    @Override
    protected int getTimerType() {
        return 10000;
    }

    @Override
    protected void onCountDownFinish() {
        // The cover and burn button are hidden, but the image is left as it was, and the countdown
        // view stays visible with whatever text the last onTick wrote.
        container.setVisibility(View.GONE);
        burnButton.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onTick(int totalTime, int interval, int remain) {
        // Integer division keeps only whole thousands, so remain 4500 formats as 4 and remain 999
        // as 0.
        String time = formatDuration(remain / 1000);
        countdownView.setText(time);
    }

    @Override
    protected void onCountDownCancel() {
        // Uses the conversation and data ids held in inherited fields, so the event refers to the
        // row currently bound.
        BurnMessageHelper.postBurnedEvent(this.conversationId, this.dataId,
                ChatMessageType.TypeEnum.FromUserMagicBurn, false, 0);
    }

    @Override
    protected ChatMessageType.TypeEnum getMessageBurnType(ChatModel chatModel) {
        // Example: a model whose isto() is true maps to ToUserMagicBurn; any other model maps to
        // FromUserMagicBurn.
        boolean isToMessage = chatModel.isto();
        return isToMessage ? ChatMessageType.TypeEnum.ToUserMagicBurn : ChatMessageType.TypeEnum.FromUserMagicBurn;
    }

    @Override
    protected void bindExpired(final Activity activity, final ChatModel chatModel) {
        // Only the click listeners are removed and visibility is left as the previous state set
        // it, so an expired row stops reacting to taps on the cover or button.
        container.setOnClickListener(null);
        burnButton.setOnClickListener(null);
    }

    @Override
    protected void bindCountingDown(final Activity activity, final ChatModel chatModel) {
        // Clears both listeners and swaps the cover for the image plus the visible countdown text,
        // which is the layout a cover click leaves behind with the countdown added.
        container.setOnClickListener(null);
        burnButton.setOnClickListener(null);
        burnButton.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
        emoiImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindNormal(final Activity activity, final ChatModel chatModel) {
        // Both branches set the same visibility, showing the cover and burn button and hiding the
        // image and countdown. They differ only in which listener factory they call, and each view
        // gets its own listener instance.
        boolean isToMessage = chatModel.isto();
        if(isToMessage) {
            container.setVisibility(View.VISIBLE);
            // The to-user listener passes true to onEmoiClicked, so tapping a sticker whose
            // details are not ready launches the single-emoticon loader.
            container.setOnClickListener(createToUserClickListener(activity, chatModel));
            burnButton.setOnClickListener(createToUserClickListener(activity, chatModel));
            burnButton.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.GONE);
            emoiImage.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            // createFromUserClickListener returns null when the message has no attachment or
            // activity is null, which leaves the cover and button with no click action.
            container.setOnClickListener(createFromUserClickListener(activity, chatModel));
            burnButton.setOnClickListener(createFromUserClickListener(activity, chatModel));
            burnButton.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.GONE);
            emoiImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindExtra(Activity activity, ChatModel chatModel, int position) {
        // The container is tagged with the adapter position. chatModel is assigned before the
        // super call so this row's model is in place for loadMagicEmotion and the click handlers,
        // which read the field rather than a parameter.
        this.container.setTag("emoicontainer#" + position);
        this.chatModel = chatModel;
        super.onBindExtra(activity, chatModel, position);
    }

    @Override
    protected void bindContent(final Activity activity, boolean isto, MessageVO messageVO, int position) {
        // The wrapper forwards to loadListener only when it is non-null, so a null listener from
        // setLoader does not break the view's callbacks.
        emoiImage.setLoaderAndListener(this.loader, new EmoiImageView.GifAnimationListener() {
            @Override
            public void onAnimationEnd(EmoiImageView iv) {
                if(EmoiMessageHolder.this.loadListener != null) {
                    EmoiMessageHolder.this.loadListener.onAnimationEnd(iv);
                }
            }

            @Override
            public void onLoop(int count, EmoiImageView iv) {
                if(EmoiMessageHolder.this.loadListener != null) {
                    EmoiMessageHolder.this.loadListener.onLoop(count, iv);
                }
                if(!isto) {
                    BurnMessageHelper.markBurnRead(EmoiMessageHolder.this.activity, chatModel, true);
                    EmoiMessageHolder.this.onResume();
                }
            }
        });
        this.emoiImage.setChatModel(chatModel);
        loadMagicEmotion(isto, this.emoiImage, messageVO);
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        // The casts require both layouts from getFromLayoutRes and getToLayoutRes to contain these
        // ids with these view types; otherwise binding fails here or at the first use of a view.
        this.container = frameView.findViewById(R.id.pc);
        this.countdownView = (TextView) frameView.findViewById(R.id.pe);
        this.burnButton = (TextView) frameView.findViewById(R.id.pf);
        this.emoiImage = (EmoiImageView) frameView.findViewById(R.id.pb);
        this.emoiImage.setOnClickListener(emoiClickListener);
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.cp;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.cq;
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        // Both views get the menu because the cover container and the image take turns being
        // visible.
        this.emoiImage.setOnCreateContextMenuListener(listener);
        this.container.setOnCreateContextMenuListener(listener);
    }

    private Map<String, Object> getFirstAttachment(List<Map<String, Object>> messageVO) {
        // Returns null for a null or empty list and otherwise the first map; any later entries are
        // ignored.
        return messageVO != null && !messageVO.isEmpty() ? messageVO.get(0) : null;
    }

    private View.OnClickListener createToUserClickListener(Activity activity, ChatModel chatModel) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the cover and shows the image, then passes true so checkEmoiAvailable may
                // launch the loader activity if the sticker details are missing.
                EmoiMessageHolder.this.container.setVisibility(View.GONE);
                EmoiMessageHolder.this.burnButton.setVisibility(View.GONE);
                EmoiMessageHolder.this.emoiImage.setVisibility(View.VISIBLE);
                EmoiMessageHolder.this.onEmoiClicked(EmoiMessageHolder.this.emoiImage, true);
            }
        };
    }

    private View.OnClickListener createFromUserClickListener(Activity activity, ChatModel chatModel) {
        // Requires chatModel.getContent() to be a MessageVO; the attachment is only checked for
        // presence and is not used by the listener.
        MessageVO messageVO = (MessageVO) chatModel.getContent();
        Map<String, Object> attachment = this.getFirstAttachment(messageVO.getAttachments());
        return attachment != null && activity != null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reveal as the to-user listener, but passing false makes checkEmoiAvailable
                // report the sticker available even when its details are not ready, so no loader
                // activity opens.
                EmoiMessageHolder.this.container.setVisibility(View.GONE);
                EmoiMessageHolder.this.burnButton.setVisibility(View.GONE);
                EmoiMessageHolder.this.emoiImage.setVisibility(View.VISIBLE);
                EmoiMessageHolder.this.onEmoiClicked(EmoiMessageHolder.this.emoiImage, false);
            }
        } : null;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 自定义表情相关代码
    // /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置表情加载器
     */
    public void setLoader(EmoiLoader loader, EmoiImageView.GifAnimationListener listener) {
        // Both values are stored as given, including null; loader must be non-null before a click
        // or the bakType "1" path for a row whose isto is false reaches it.
        this.loader = loader;
        this.loadListener = listener;
    }

    /**
     * 获取string参数
     */
    private String getParamString(Map<String, Object> params, String key) {
        // String concatenation turns the value into text, so an Integer 12 becomes "12" and a key
        // mapped to null becomes "null"; only a missing key yields the empty string.
        if (params.containsKey(key)) {
            return "" + params.get(key);
        }
        return "";
    }

    private void loadMagicEmotion(final boolean isToMessage, EmoiImageView emoiImage, MessageVO messageVO) {
        // The image view may still be animating from an earlier bind, so it is stopped first; any
        // failure there is ignored so that loading still proceeds.
        if (emoiImage != null) {
            try {
                emoiImage.stopAnimation();
            } catch (Throwable e) {
            }
        }
        if (emoiImage != null) {
            try {
                // Every failure from here on is caught and logged at the end, leaving the view in
                // whatever state the steps before the failure set.
                emoiImage.setDefaultEmotionSize(EmoiImageView.MagicFaceSize.B);
                Map<String, Object> params = MessageHelper.getMagicFaceAttachment(messageVO);
                if (params != null) {
                    String categoryId = getParamString(params, "categoryId");
                    String faceId = getParamString(params, "faceId");
                    String gifUrl2 = getParamString(params, "gifUrl2");
                    String soundUrl2 = getParamString(params, "soundUrl2");
                    // hasGif depends only on gifUrl2 being non-empty, while hasSound is true for a
                    // built-in egg sticker even without soundUrl2.
                    boolean hasGif = !TextUtils.isEmpty(gifUrl2);
                    BuildInEmoiDetail eggEmoi = EggEmoiRegistry.findEgg(categoryId, faceId);
                    boolean hasSound = eggEmoi != null || !TextUtils.isEmpty(soundUrl2);

                    if (chatModel != null) {
                        String bakType = chatModel.getBakType();
                        // Auto-play needs a gif and bakType "1", "3" or "4". With gifUrl2 set and
                        // bakType "3" the result is true and max loop 0; with bakType "2" or an
                        // empty gifUrl2 the result is false and max loop 1.
                        boolean autoPlayAnimation = hasGif && ("1".equals(bakType) || "4".equals(bakType) || "3".equals(bakType));
                        emoiImage.setAutoPlayAnimation(autoPlayAnimation);

                        if (autoPlayAnimation) {
                            emoiImage.setMaxLoop(0);
                        } else {
                            emoiImage.setMaxLoop(1);
                        }

                        EmoiImageView.MagicFaceSize gifAutoAnimate = EmoiImageView.MagicFaceSize.B;
                        EmoiDetailModel model = null;

                        // A registry egg takes precedence over ids from the attachment, and the
                        // ids are used only when both are non-empty. In this branch hasSound is
                        // set to false whatever soundUrl2 holds.
                        if (eggEmoi != null) {
                            model = eggEmoi;
                        } else if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(faceId)) {
                            model = new EmoiDetailModel();
                            model.setCid(categoryId);
                            model.setDataId(faceId);
                            model.setHasGif(hasGif);
                            model.setHasSound(false);
                        }

                        // 自动播放且有 Gif 时显示 Gif
                        if (autoPlayAnimation) {
                            if (hasGif) {
                                gifAutoAnimate = EmoiImageView.MagicFaceSize.Gif;
                            } else {
                                gifAutoAnimate = EmoiImageView.MagicFaceSize.B;
                            }
                        }

                        // With no model, the plain image URL is loaded; a missing imgUrl key
                        // passes the empty string.
                        if (model == null) { // 绑定网络图片
                            String imgUrl = getParamString(params, "imgUrl");
                            emoiImage.loadUrl(imgUrl);
                        } else { // 绑定表情图片
                            emoiImage.loadEmoi(model, gifAutoAnimate);
                            // 动效自动播放
                            if (gifAutoAnimate == EmoiImageView.MagicFaceSize.Gif) {
                                if (chatModel.isto()) {
                                    // The played flag is set even when the voice switch is off, so
                                    // a later rebind of the same model neither plays nor retries
                                    // the sound.
                                    if (hasSound && "4".equals(bakType) && !chatModel.hasPlayEmotionVoice()) {
                                        if (VoiceSwitchSettings.getInstance().isVoiceSwitchOn()) {
                                            EmoiSoundPlayer.playSound(model);
                                        }
                                        chatModel.setHasPlayEmotionVoice(true);
                                    }
                                } else if ("1".equals(bakType) && !chatModel.hasPlayEmotionVoice()) {
                                    // 修改状态
                                    final String conversationId = chatModel.getConversationId();
                                    // The ids are copied into finals at bind time, so the posted
                                    // update targets this message even if the holder is rebound
                                    // before the handler runs it.
                                    final String dataId = chatModel.getDataId();
                                    final String dataType = String.valueOf(chatModel.getDataType());
                                    loader.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stores bakType "2" for this message through the
                                            // loader's handler; the in-memory chatModel keeps its
                                            // current bakType.
                                            ChatMessageDao.updateChatBakTypeByDataId("", conversationId, dataId, dataType, "2");
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (Throwable tr) {
                Logger2.debug(TAG, "loadMagicEmotion error----------------------->>>", tr);
            }
        }
    }

    private void onEmoiClicked(EmoiImageView imageView, boolean fromToMessage) {
        if (imageView != null) {
            EmoiDetailModel model = imageView.getEmoiDetailModel();

            // 如果是静效，点击则修改状体，表面动效播放
            if (!model.isHasGif()) {
                // A static sticker is never played. For a row whose isto is false the tap marks
                // the burn read and calls onResume, and in every case the method returns here.
                if (!chatModel.isto()) {
                    BurnMessageHelper.markBurnRead(this.activity, chatModel, true);
                    onResume();
                }
                return;
            }

            // Loading happens only when checkEmoiAvailable allows it and the view is not paused; a
            // failure in stats tracking is swallowed so it cannot block playback.
            if (checkEmoiAvailable(imageView.getContext(), model, fromToMessage)) {
                try {
                    StatsTracker.clickButtonWithArgs("sound_sticker_click", new String[]{"sticker_id=" + model.getCid() + ",id=" + model.getDataId()});
                } catch (Throwable t) {
                }
                if (!imageView.isPaused()) {
                    loader.loadInto(imageView, model, 0);
                }
            }
        }
    }

    private boolean checkEmoiAvailable(Context context, EmoiDetailModel model, boolean auto) {
        boolean available = false;
        if (context != null && model != null) {
            // With auto true, a sticker whose details are not ready opens SingleEmoiLoaderActivity
            // and returns false. With auto false the result is true whatever the readiness, and a
            // null context or model gives false.
            if (!EmotionManager.getInstance().isDetailReady(model) && auto) {
                SingleEmoiLoaderActivity.launch(activity, model, chatModel.getDataId());
            } else {
                available = true;
            }
        }
        return available;
    }
}
