/*
 * Binds a magic emoticon chat row with an EmoiImageView and a sound button, loading the sticker
 * from the message's magic-face attachment. The model's bakType decides whether the sticker
 * animates and sounds on its own. setLoader supplies the EmoiLoader, animation listener and
 * PlaybackJudger, and onBindExtra stores the ChatModel and position that loadMagicEmotion and the
 * click handlers read. The judger keeps the last position that played, so an automatic sound on a
 * row whose isto is false fires only beyond it. Tapping a gif sticker plays its sound when the
 * model carries one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.emotion.BuildInEmoiDetail;
import com.alibaba.android.babylon.emotion.activity.SingleEmoiLoaderActivity;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.selrovel.openapi.model.MessageVO;

import java.util.Map;

public class MagicEmoiMessageHolder extends BaseChatViewHolder {

    private static final String TAG = MagicEmoiMessageHolder.class.getSimpleName();

    /**
     * Decides whether an auto-playing row may sound: subclasses implement shouldPlay, and the
     * recorded position starts at -1 so any position from 0 counts as after it.
     */
    public static abstract class PlaybackJudger {
        private int lastPosition = -1;

        public abstract boolean shouldPlay(EmoiImageView imageView);

        private void setPosition(int position) {
            lastPosition = position;
        }

        /**
         * The comparison is strictly greater: with lastPosition 5, position 6 is after and 5 is
         * not, so rebinding the same row does not play its sound again.
         */
        public boolean isAfter(int position) {
            return position > lastPosition;
        }
    }

    /**
     * May be null, in which case automatic sounds never fire and the played flag is not set on
     * that path; the status update is still posted.
     */
    private PlaybackJudger judger = null;
    private EmoiLoader loader;
    private ChatModel chatModel = null;
    /**
     * Adapter position of the current bind, compared with the judger's last played position.
     */
    private int position = -1;
    private EmoiImageView.GifAnimationListener listener;

    /**
     * 动效布局
     */
    private RelativeLayout container;
    private EmoiImageView emoiImage;
    private ImageView soundButton;

    private View.OnClickListener emoiClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v != null && v instanceof EmoiImageView) {
                onEmoiClicked((EmoiImageView) v);
            }
        }
    };

    @Override
    protected int getFromLayoutRes() {
        return R.layout.d6;
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected void bindContent(Activity activity, boolean isToMessage, MessageVO messageVO, int position) {
        // listener is passed through unchanged and may be null, as given to setLoader.
        emoiImage.setLoaderAndListener(loader, listener);
        emoiImage.setChatModel(chatModel);
        // 加载动效
        loadMagicEmotion(isToMessage, emoiImage, messageVO);
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.d7;
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        this.emoiImage = (EmoiImageView) frameView.findViewById(R.id.pb);
        // Only image taps get a listener here; the sound button's listener is attached on each
        // bind in loadMagicEmotion because it depends on the message's sound.
        this.soundButton = (ImageView) frameView.findViewById(R.id.pz);
        this.container = (RelativeLayout) frameView.findViewById(R.id.py);
        this.emoiImage.setOnClickListener(emoiClickListener);
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        this.emoiImage.setOnCreateContextMenuListener(listener);
    }

    @Override
    protected void onBindExtra(Activity activity, ChatModel chatModel, int position) {
        // Tags the emoticon container with the position and the first child of contentView with
        // this message's dataId so both can be found by tag. chatModel and position are stored
        // before the base call.
        this.container.setTag("emoicontainer#" + position);
        this.chatModel = chatModel;
        this.position = position;
        // 气泡container tag设置
        this.contentView.getChildAt(0).setTag("burn#tag#" + dataId);
        super.onBindExtra(activity, chatModel, position);
    }

    public void setLoader(EmoiLoader loader, EmoiImageView.GifAnimationListener listener, PlaybackJudger playbackJudger) {
        this.loader = loader;
        this.listener = listener;
        this.judger = playbackJudger;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 自定义表情相关代码
    // /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取string参数
     */
    private String getParamString(Map<String, Object> params, String key) {
        // Concatenation turns the value into text, so a null value becomes "null" and only a
        // missing key yields "".
        if (params.containsKey(key)) {
            return "" + params.get(key);
        }
        return "";
    }

    private void loadMagicEmotion(final boolean isToMessage, EmoiImageView emoiImage, MessageVO messageVO) {
        // Stops any animation left from an earlier bind of this view; failures here are ignored.
        if (emoiImage != null) {
            try {
                emoiImage.stopAnimation();
            } catch (Throwable e) {
            }
        }
        if (emoiImage != null) {
            try {
                emoiImage.setDefaultEmotionSize(EmoiImageView.MagicFaceSize.B);
                Map<String, Object> params = MessageHelper.getMagicFaceAttachment(messageVO);
                if (params != null) {
                    String categoryId = getParamString(params, "categoryId");
                    String faceId = getParamString(params, "faceId");
                    String gifUrl2 = getParamString(params, "gifUrl2");
                    String soundUrl2 = getParamString(params, "soundUrl2");
                    boolean hasGif = !TextUtils.isEmpty(gifUrl2);
                    BuildInEmoiDetail eggEmoi = EggEmoiRegistry.findEgg(categoryId, faceId);
                    // An egg from the registry counts as having sound even without soundUrl2; this
                    // hasSound also goes into models built from ids and into the sound button.
                    boolean hasSound = eggEmoi != null || !TextUtils.isEmpty(soundUrl2);

                    if (chatModel != null) {
                        String bakType = chatModel.getBakType();
                        // Example: a non-empty gifUrl2 with bakType "4" gives auto-play and max
                        // loop 0, while bakType "2" gives no auto-play and max loop 1.
                        boolean autoPlayAnimation = hasGif && ("1".equals(bakType) || "4".equals(bakType) || "3".equals(bakType));
                        emoiImage.setAutoPlayAnimation(autoPlayAnimation);

                        if (autoPlayAnimation) {
                            emoiImage.setMaxLoop(0);
                        } else {
                            emoiImage.setMaxLoop(1);
                        }

                        EmoiImageView.MagicFaceSize gifAutoAnimate = EmoiImageView.MagicFaceSize.B;
                        EmoiDetailModel model = null;

                        if (eggEmoi != null) {
                            model = eggEmoi;
                        } else if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(faceId)) {
                            model = new EmoiDetailModel();
                            model.setCid(categoryId);
                            model.setDataId(faceId);
                            model.setHasGif(hasGif);
                            model.setHasSound(hasSound);
                        }

                        // 自动播放且有 Gif 时显示 Gif
                        if (autoPlayAnimation) {
                            if (hasGif) {
                                gifAutoAnimate = EmoiImageView.MagicFaceSize.Gif;
                            } else {
                                gifAutoAnimate = EmoiImageView.MagicFaceSize.B;
                            }
                        }

                        // The sound flag is fixed at bind time. The button looks up the
                        // EmoiImageView by id among its parent's descendants and forwards to
                        // onEmoiClicked, and it does nothing when the message has no sound.
                        final boolean finalHasSound = hasSound;
                        soundButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (finalHasSound) {
                                    ViewParent parent = v.getParent();
                                    if (parent != null && parent instanceof ViewGroup) {
                                        View emotion = ((ViewGroup) parent).findViewById(R.id.pb);
                                        if (emotion != null && emotion instanceof EmoiImageView) {
                                            onEmoiClicked((EmoiImageView) emotion);
                                        }
                                    }
                                }
                            }
                        });

                        // With no egg and no ids, the plain image URL is loaded, or the empty
                        // string if imgUrl is missing.
                        if (model == null) { // 绑定网络图片
                            String imgUrl = getParamString(params, "imgUrl");
                            emoiImage.loadUrl(imgUrl);
                        } else { // 绑定表情图片
                            emoiImage.loadEmoi(model, gifAutoAnimate);
                            // 动效自动播放
                            if (gifAutoAnimate == EmoiImageView.MagicFaceSize.Gif) {
                                if (chatModel.isto()) {
                                    // The flag is set even with the voice switch off, so the sound
                                    // is not attempted again for this model.
                                    if (hasSound && "4".equals(bakType) && !chatModel.hasPlayEmotionVoice()) {
                                        if (VoiceSwitchSettings.getInstance().isVoiceSwitchOn()) {
                                            playSound(model);
                                        }

                                        chatModel.setHasPlayEmotionVoice(true);
                                    }
                                } else if ("1".equals(bakType) && !chatModel.hasPlayEmotionVoice()) {
                                    // 播放
                                    if (judger != null && judger.shouldPlay(emoiImage)) {
                                        // The played flag is set whenever the judger agrees, even
                                        // if the position is not after the last one; when it is
                                        // after, the position is recorded before the sound is
                                        // posted to the loader's handler. Example: last position 3
                                        // and position 7 plays and records 7, while position 2
                                        // only sets the flag.
                                        if (judger.isAfter(position)) {
                                            judger.setPosition(position);
                                            final EmoiDetailModel finalModel = model;
                                            loader.getHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    playSound(finalModel);
                                                }
                                            });
                                        }
                                        chatModel.setHasPlayEmotionVoice(true);
                                    }
                                    // 修改状态
                                    final String conversationId = chatModel.getConversationId();
                                    // Posted whenever bakType is "1" and the sound is not yet
                                    // marked played, whether or not the judger allowed a sound; it
                                    // stores bakType "2" for this message.
                                    final String dataId = chatModel.getDataId();
                                    loader.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ChatMessageDao.updateChatBakTypeByDataId("", conversationId, dataId, String.valueOf(chatModel.getDataType()), "2");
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

    private void playSound(EmoiDetailModel model) {
        EmoiSoundPlayer.playSound(model);
    }

    private void onEmoiClicked(EmoiImageView imageView) {
        if (imageView != null) {
            EmoiDetailModel model = imageView.getEmoiDetailModel();

            // 静效点击不处理
            if (!model.isHasGif()) {
                return;
            }

            // Nothing plays unless the details are ready; otherwise checkEmoiAvailable has already
            // opened the single-emoticon loader.
            if (checkEmoiAvailable(imageView.getContext(), model)) {
                // Models built from ids take hasSound from the message's sound URL.
                if (model.isHasSound()) {
                    playSound(model);
                }
                try {
                    StatsTracker.clickButtonWithArgs("sound_sticker_click", new String[]{"sticker_id=" + model.getCid() + ",id=" + model.getDataId()});
                } catch (Throwable t) {
                }
                // A paused view is not reloaded, though the sound above has already been
                // requested.
                if (!imageView.isPaused()) {
                    loader.loadInto(imageView, model, 0);
                }
            }
        }
    }

    /**
     * Has a side effect: a model whose details are not ready launches SingleEmoiLoaderActivity
     * with the row's dataId and returns false. A null context or model also returns false.
     */
    private boolean checkEmoiAvailable(Context context, EmoiDetailModel model) {
        boolean available = false;
        if (context != null && model != null) {
            if (!EmotionManager.getInstance().isDetailReady(model)) {
                SingleEmoiLoaderActivity.launch(activity, model, chatModel.getDataId());
            } else {
                available = true;
            }
        }
        return available;
    }
}
