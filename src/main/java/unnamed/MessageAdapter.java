/*
 * Drives a chat message list whose ChatModel rows each hold a MessageVO as content.
 * getItemViewType maps each message to a ChatMessageType ordinal, cached by message id. getView
 * uses that type to build a binder through ChatViewHolderFactory or reuse one from a recycled row,
 * hands it the adapter's listeners, loaders and voice state, decides whether the timestamp shows,
 * then binds. appendChats and prependChats merge new chats and drop duplicates, and every
 * notifyDataSetChanged recomputes the last-item sound flag and registers or destroys music
 * playback. Several methods walk the visible ListView children and update matching holders in
 * place.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.biz.im.chat.viewholder.UserMsgVipHolder;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageAdapter extends ListItemAdapter<ChatModel> {
    /**
     * getView passes this to every BaseChatViewHolder as its sender-name visibility.
     */
    private boolean showSelection = false;
    // 缓存ChatMessageType类型，避免反复解析内容来获取消息类型
    private HashMap<String, ChatMessageType.TypeEnum> typeCache = new HashMap<String, ChatMessageType.TypeEnum>();
    // 会话类型
    protected String chatType = "OTO";
    // 所有item中，最后一项是否有声音(为动态表情使用)
    private Boolean lastHasSound = false;

    /**
     * getView attaches this menu listener to every row view and to its binder.
     */
    public MessageAdapter(Activity context, View.OnCreateContextMenuListener menuListener) {
        super(context);
        this.menuListener = menuListener;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    /**
     * getView hands these to MagicEmoiMessageHolder and EmoiMessageHolder binders; only the magic
     * holder also gets the judger.
     */
    public void setImageLoaders(EmoiLoader loader, EmoiImageView.GifAnimationListener l, MagicEmoiMessageHolder.PlaybackJudger judger) {
        imageLoader = loader;
        emojiLoader = l;
        this.judger = judger;
    }

    public void setUserAvatarLongClickListener(View.OnLongClickListener userAvatarLongClickListener) {
        this.userAvatarLongClickListener = userAvatarLongClickListener;
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void toggleShowSelection(boolean show) {
        if (this.showSelection != show) {
            this.notifyDataSetChanged();
        }

        this.showSelection = show;
    }

    public void setMessageVO(MessageVO messageVO) {
        this.messageVO = messageVO;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Any exception while reading the flag yields false.
     */
    public boolean hasLastSound() {
        boolean bFlag = false;
        try {
            if (this.lastHasSound == null) {
                updateLastSound();
            }
            bFlag = this.lastHasSound != null ? this.lastHasSound.booleanValue() : false;
        } catch (Throwable e) {
        }

        return bFlag;
    }

    /**
     * A missing key gives an empty string; a key mapped to null gives the text "null" through
     * string concatenation.
     */
    private String getParamString(Map<String, Object> params, String key) {
        return params.containsKey(key) ? ("" + params.get(key)) : "";
    }

    /**
     * Looks only at the last item. The flag becomes true when that item's magic-face attachment
     * has a non-empty gifUrl2 and a non-empty soundUrl2, and false otherwise; a gif without sound
     * gives false. With an empty list, get(-1) throws and the catch leaves the flag false.
     */
    private void updateLastSound() {
        try {
            if (this.items == null || this.items.size() <= 0) {
                this.lastHasSound = false;
            }

            if (this.items != null) {
                int nCount = this.items.size();
                ChatModel chatModel = this.items.get(nCount - 1);
                MessageVO messageVO = (MessageVO) chatModel.getContent();
                Map<String, Object> params = MessageHelper.getMagicFaceAttachment(messageVO);

                // With no magic-face attachment, the flag is false.
                this.lastHasSound = false;
                if (params != null) {
                    // 是否gif
                    String gifUrl2 = getParamString(params, "gifUrl2");
                    // 是否音频
                    String soundUrl2 = getParamString(params, "soundUrl2");
                    boolean bGifAndSound = false;
                    // 是gif
                    bGifAndSound = !TextUtils.isEmpty(gifUrl2);
                    if (bGifAndSound) {
                        // 是否音频
                        this.lastHasSound = !TextUtils.isEmpty(soundUrl2);
                    }
                }
            }
        } catch (Throwable e) {
            this.lastHasSound = false;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        updateLastSound();

        // 虾米播放逻辑
        if (hasShareSdkMusic()) {
            if (!XiamiPlayManager.getInstance().isRegistered()) {
                XiamiPlayManager.getInstance().register();
            }
        } else {
            if (!XiamiPlayManager.getInstance().isPlaying()) {
                XiamiPlayManager.getInstance().destroy2();
            }
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, and getViewTypeCount returns the enum's size, which
        // keeps every type in range. Messages with null content map to ErrorMessage.
        ChatModel chatModel = items.get(position);
        MessageVO messageVO = (MessageVO) chatModel.getContent();

        if (null == messageVO) {
            // 产生一条ErrorMessage
            return ChatMessageType.TypeEnum.ErrorMessage.ordinal();
        } else {
            ChatMessageType.TypeEnum messageType = typeCache.get(messageVO.getId());

            // The message is parsed only on a cache miss. The cache is keyed by id, so two
            // messages with the same id share one type.
            if (null == messageType) {
                messageType = ChatMessageType.getType(messageVO);
            }

            typeCache.put(messageVO.getId(), messageType);

            return messageType.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        return ChatMessageType.TypeEnum.values().length;
    }

    /**
     * Clears the type cache whenever the whole list is replaced, so stale ids do not keep old
     * types.
     */
    @Override
    public void setItems(List<ChatModel> items) {
        super.setItems(items);

        if (null != typeCache) {
            typeCache.clear();
        }
    }

    @Override
    public void replaceItems(List<ChatModel> objs) {
        super.replaceItems(objs);

        if (null != typeCache) {
            typeCache.clear();
        }
    }

    /**
     * A null items list adopts the caller's list object itself, so later changes through the
     * adapter also show in the caller's list. Otherwise the chats go at the end, and
     * removeDuplicates then scans the whole merged list.
     */
    public void appendChats(List<ChatModel> chats) {
        if (this.items == null) {
            // 直接赋值,不需要复制
            this.items = chats;
        } else {
            // 后添加
            this.items.addAll(this.items.size(), chats);
            // 去重
            removeDuplicates(chats);
        }

        notifyDataSetChanged();
    }

    /**
     * A null list returns at once. An empty adapter list adopts the caller's list; otherwise the
     * chats go in at the front in their own order, ahead of the older rows, before duplicates are
     * removed.
     */
    public void prependChats(List<ChatModel> chats) {
        if (chats == null || chats.size() < 0) {
            return;
        }

        if (this.items == null || this.items.size() == 0) { // 直接赋值
            this.items = chats;
        } else { // 先添加,保证顺序
            // 先添加
            this.items.addAll(0, chats);
            // 去重
            removeDuplicates(chats);
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps the first occurrence in list order. A row is dropped when its positive id was already
     * seen, or when an equal ChatModel by equals and hashCode was already kept. Rows with ids of
     * zero or below are checked only through equals; for example, ids [5, 5, 0, 0] keep the first
     * 5 and both 0 rows unless those rows are equal. Copying back into items keeps the same list
     * object.
     */
    private void removeDuplicates(List<ChatModel> chats) {
        try {
            Set<ChatModel> s = new HashSet<ChatModel>();
            List<ChatModel> newList = new ArrayList<ChatModel>();
            Set<Long> idSet = new HashSet<Long>();

            for (ChatModel element : items) {
                long _id = element.getId();

                // 只对id大于0的消息按id去重
                if ((_id > 0 && !idSet.add(_id)) || !s.add(element)) {
                    continue;
                }

                newList.add(element);
            }

            items.clear();
            items.addAll(newList);

            newList.clear();
        } catch (Throwable e) {
        }

    }

    /**
     * Does nothing while items is null.
     */
    public void clearChats() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void setVoicePlayListener(VoicePlayView.PlayListener l) {
        voicePlayListener = l;
    }

    /**
     * Builds or reuses a row. Messages still being sent get chat status 2 before binding.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatModel chatModel = items.get(position);

        if (ReadStatusManager.getInstance().isPending(chatModel.getDataId())) {
            chatModel.setChatStatus(2);
        }

        // ListView recycles a row only within its view type, so the tag binder matches viewType.
        // The reused binder hides its created-time view first, so an earlier row's timestamp does
        // not linger.
        int viewType = getItemViewType(position);
        ChatItemBinder viewHolder = null;
        if (convertView == null) {
            viewHolder = ChatViewHolderFactory.createViewHolder(viewType);
            convertView = viewHolder.createView(activity, chatModel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatItemBinder) convertView.getTag();
            viewHolder.hideCreatedTime();
        }

        // The first row always shows the time. Each later row shows it when its lstModify differs
        // from the previous row's by at least 300000 in either direction, or when the model forces
        // it; for example, a gap of 299999 hides it and 300000 shows it.
        boolean isShowCreateTime = false;
        Long currentLong = chatModel.getLstModify();

        if (position - 1 >= 0) {
            Long preLong = currentLong - items.get(position - 1).getLstModify();

            // 只有当两条消息间隔达到300s才显示时间
            if (Math.abs(preLong.longValue()) >= 300000) {
                isShowCreateTime = true;
            }

            //有可能需要强制显示出来
            if (chatModel.isForceShowCreateTime()) {
                isShowCreateTime = true;
            }
        } else {
            isShowCreateTime = true;
        }

        // Only the first matching subtype in this chain gets its extra setup. After the chain,
        // every BaseChatViewHolder gets the chat type, the sender-name visibility and the avatar
        // long-click listener.
        if (viewHolder instanceof BaseChatViewHolder) {
            if (viewHolder instanceof VoiceChatHolder) {
                VoiceChatHolder tempViewHolder = (VoiceChatHolder) viewHolder;
                tempViewHolder.setPlayListener(voicePlayListener);
                tempViewHolder.setConversationId(conversationId);
                tempViewHolder.setMessage(messageVO);
                tempViewHolder.setPosition(selectedPosition);
            } else if (viewHolder instanceof MagicEmoiMessageHolder) {
                MagicEmoiMessageHolder tempViewHolder = (MagicEmoiMessageHolder) viewHolder;
                tempViewHolder.setLoader(imageLoader, emojiLoader, judger);
            } else if (viewHolder instanceof EmoiMessageHolder) {
                EmoiMessageHolder tempViewHolder = (EmoiMessageHolder) viewHolder;
                tempViewHolder.setLoader(imageLoader, emojiLoader);
            } else if (viewHolder instanceof UserMsgVipHolder) {
                UserMsgVipHolder tempViewHolder = (UserMsgVipHolder) viewHolder;
                tempViewHolder.setConversationId(conversationId);
                tempViewHolder.setMessage(messageVO);
                tempViewHolder.setPosition(selectedPosition);
                tempViewHolder.setVoicePlayListener(voicePlayListener);
            } else if (viewHolder instanceof BurnVoiceViewHolder) {
                ((BurnVoiceViewHolder) viewHolder).setExternalListener(voicePlayListener);
            } else if (viewHolder instanceof BurnTextViewHolder) {
                ((BurnTextViewHolder) viewHolder).cancelCountdown();
            } else if (viewHolder instanceof ImageBurnHolder) {
                ((ImageBurnHolder) viewHolder).unregisterTimer();
            }

            // Refreshable binders are refreshed whichever branch above matched.
            if (viewHolder instanceof Refreshable) {
                ((Refreshable) viewHolder).refresh();
            }

            ((BaseChatViewHolder) viewHolder).setChatType(chatType);
            ((BaseChatViewHolder) viewHolder).setSenderNameVisible(showSelection);
            ((BaseChatViewHolder) viewHolder).setAvatarLongClickListener(userAvatarLongClickListener);
        }

        // Binding comes after all the setters, so the binder works with the current listeners and
        // state.
        viewHolder.bindView(activity, position, chatModel, isShowCreateTime);

        // Only ViewGroup rows receive the item click listener, and only when one has been set.
        if (convertView instanceof ViewGroup) {
            if (itemClickListener != null) { // 需要单击事件
                convertView.setOnClickListener(itemClickListener);
            }
        }

        viewHolder.setContextMenuListener(menuListener);
        convertView.setOnCreateContextMenuListener(menuListener);

        handleBurnedMessage(chatModel);

        return convertView;
    }

    /**
     * 处理阅后即焚消息
     */
    private void handleBurnedMessage(final ChatModel chatModel) {
        // Applies only to models where isto() is true whose content is flagged exit_burned and
        // whose store status is non-empty. Such a model gets chat status 4, and a task on the DB
        // write pool calls deleteChatsBeforeTime for its conversation and time.
        if (chatModel.isto()) {
            MessageVO messageVO = (MessageVO) chatModel.getContent();

            if (messageVO != null && "exit_burned".equals(messageVO.getFlag()) &&
                    !TextUtils.isEmpty(chatModel.getStoreStatus())) {
                // The conversation id and time are copied into finals, so the background task
                // never reads the model later.
                final String conversationId = chatModel.getConversationId();
                final long time = chatModel.getLstModify();

                chatModel.setChatStatus(4);

                ThreadPools.getDbWritePool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessageDao.deleteChatsBeforeTime(conversationId, time,
                                "exit_burned", true, "0");
                    }
                });
            }
        }
    }


    public void setItemClickListener(View.OnClickListener click) {
        itemClickListener = click;
    }

    /**
     * A linear scan that returns the first index whose dataId matches. Returns -1 for a null
     * dataId, a null or empty list, or no match.
     */
    public int indexOfDataId(String dataId) {
        if (dataId == null || items == null || items.size() == 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (dataId.equals(items.get(i).getDataId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares pos against getCount() only.
     */
    public boolean hasPosition(int pos) {
        return pos < getCount();
    }

    private VoicePlayView.PlayListener voicePlayListener;
    private int selectedPosition; // 播放语音所需的position
    private MessageVO messageVO; // 播放语音的message

    private EmoiLoader imageLoader;
    private EmoiImageView.GifAnimationListener emojiLoader;
    private View.OnClickListener itemClickListener;
    private MagicEmoiMessageHolder.PlaybackJudger judger;
    private View.OnCreateContextMenuListener menuListener;
    private String conversationId;
    private View.OnLongClickListener userAvatarLongClickListener;

    /**
     * Returns at the first shared-music message, whether sent or received, and skips null rows and
     * null contents. It fills typeCache on misses, so later getItemViewType calls reuse the
     * result.
     */
    public boolean hasShareSdkMusic() {
        if (items == null || items.size() == 0) {
            return false;
        }

        for (int i = 0; i < items.size(); i++) {
            ChatModel chatModel = items.get(i);

            if (chatModel == null) {
                continue;
            }

            MessageVO messageVO = (MessageVO) chatModel.getContent();

            if (messageVO == null) {
                continue;
            }

            ChatMessageType.TypeEnum messageType = typeCache.get(messageVO.getId());

            if (null == messageType) {
                messageType = ChatMessageType.getType(messageVO);
                typeCache.put(messageVO.getId(), messageType);
            }

            if (messageType.ordinal() == ChatMessageType.TypeEnum.ToShareSdkMusic.ordinal() ||
                    messageType.ordinal() == ChatMessageType.TypeEnum.FromShareSdkMusic.ordinal()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Child index i is adapter position first + i, and the loop covers every visible child.
     * Music-share holders get a new play status and video holders get new progress from the same
     * attachment map.
     */
    public void refreshVisibleParams(Map<String, Object> attachment) {
        int first = getListView().getFirstVisiblePosition();
        int last = getListView().getLastVisiblePosition();
        int count = last - first;
        for (int i = 0; i <= count; i++) {
            View v = getListView().getChildAt(i);
            if (v != null) {
                Object obj = v.getTag();
                if (obj != null) {
                    if (obj instanceof MusicShareHolder) {
                        MusicShareHolder viewHolder = (MusicShareHolder) obj;
                        viewHolder.updatePlayStatus(attachment);
                    } else if (obj instanceof VideoMessageHolder) {
                        VideoMessageHolder viewHolder = (VideoMessageHolder) obj;
                        viewHolder.updateProgress(attachment);
                    }
                }
            }
        }
    }

    /**
     * A blank dataId does nothing. Only a visible image-text holder whose dataId matches gets the
     * percent, and the second argument passed is the inverse of finished.
     */
    public void updateProgress(int percent, boolean finished, String dataId) {
        if (!StringUtils.isBlank(dataId)) {
            int first = getListView().getFirstVisiblePosition();
            int last = getListView().getLastVisiblePosition();
            int count = last - first;
            for (int i = 0; i <= count; i++) {
                View v = getListView().getChildAt(i);

                if (v != null) {
                    Object obj = v.getTag();

                    if (obj != null && obj instanceof ImageTextMessageViewHolder) {
                        ImageTextMessageViewHolder userMsgImageTextHolder = (ImageTextMessageViewHolder) obj;

                        if (dataId.equals(userMsgImageTextHolder.getDataId())) {
                            userMsgImageTextHolder.setUploadProgress(percent, !finished);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when dataId is null or nothing matches; any exception, such as a null items
     * list, also yields null.
     */
    public ChatModel findChatModel(String dataId) {
        ChatModel chatModel = null;

        try {
            for (ChatModel tmp : items) {
                if (dataId != null && dataId.equals(tmp.getDataId())) {
                    chatModel = tmp;
                    break;
                }
            }
        } catch (Throwable e) {

        }

        return chatModel;
    }

    /**
     * Every visible holder whose sender id matches gets the new user, so several rows from the
     * same sender update together. A null user or an empty id does nothing.
     */
    public void updateUserInfo(UserVO userVO) {
        if (null == userVO || TextUtils.isEmpty(userVO.getId())) {
            return;
        }

        // 刷新getView
        int first = getListView().getFirstVisiblePosition();
        int last = getListView().getLastVisiblePosition();
        int count = last - first;

        for (int i = 0; i <= count; i++) {
            View v = getListView().getChildAt(i);

            if (v != null) {
                Object obj = v.getTag();

                if (obj != null && obj instanceof BaseChatViewHolder) {
                    BaseChatViewHolder baseHolder = (BaseChatViewHolder) obj;
                    String uid = userVO.getId();

                    if (uid.equals(baseHolder.getSenderId())) {
                        baseHolder.setSender(userVO);
                    }
                }
            }
        }
    }
}
