/*
 * Base row binder for chat messages, where each subclass supplies the layouts, content views and
 * content binding for one message kind. createView picks a sent or received frame from
 * chatModel.isto(), inflates the subclass layout into it and lets the subclass look up its views.
 * The final bindContent then fills the shared parts: the sender avatar and its click routing, the
 * store status icon, the retry and progress state, and the bubble gravity and background. It then
 * hands the MessageVO to the abstract bindContent. createView must run before any bind or setter,
 * because almost every method dereferences contentView; conversationId is static, so all holders
 * share the last bound value.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.biz.im.chat.viewholder.ChatItemFrameFromView;
import com.alibaba.android.babylon.biz.im.chat.viewholder.ChatItemFrameToView;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.UserVO;

/**
 * 消息数据处理基类
 */
public abstract class BaseChatViewHolder extends ChatItemBinder {

	/**
	 * 根容器视图
	 */
	protected AbsChatItemFrameView contentView;
	/**
	 * Reassigned on every bind; bindRetryState uses it to find the upload job for this row, and
	 * getDataId returns it.
	 */
	protected String dataId;
	/**
	 * Static, so it holds the conversation of whichever row was bound last, across every holder
	 * instance.
	 */
	protected static String conversationId;
	public Activity activity;
	/**
	 * Only the exact value "OTO" selects the one-to-one source code in the avatar click handler;
	 * any other value takes the group branch.
	 */
	protected String chatType = "OTO";
	protected boolean pendingFlag = false;
    /**
     * Taken from the frame in createView; bindContent shows it only on the row whose data id
     * matches the current page id.
     */
    protected View unreadDividerView;

	public void setChatType(String type) {
		chatType=type;
	}

	/**
	 * 创建视图
	 */
	@Override
	public final View createView(Activity activity, ChatModel chatModel) {
        // Kept so the avatar click listener and subclasses can reach the hosting activity after
        // creation.
        this.activity=activity;
		int resLayout = 0;

		// isto() true means a message this user sent; it picks the frame type, the content layout
		// and the subclass's sent-side resources.
		if (chatModel.isto()) {
			contentView = new ChatItemFrameToView(activity);
			resLayout = getToLayoutRes();
            // The cast matches the frame type constructed just above, so it always holds here.
            unreadDividerView = ((ChatItemFrameToView) contentView).getUnreadMsgDividerView();
		} else {
			contentView = new ChatItemFrameFromView(activity);
			resLayout = getFromLayoutRes();
            unreadDividerView = ((ChatItemFrameFromView) contentView).getUnreadMsgDividerView();
		}

		// Set before bindFrameViews so the subclass's findViewById calls can find views from the
		// content layout.
		contentView.setContentLayoutResource(resLayout);
		// 绑定相应的消息的公用视图
		bindFrameViews(contentView);

		return contentView;
	}

	/**
	 * 绑定帧布局视图
	 * 
	 * @param frameView
	 */
	protected abstract void bindFrameViews(AbsChatItemFrameView frameView);

	/**
	 * 是否显示发送者名字
	 * 
	 * @param isShowSenderName
	 *            true 显示；false 隐藏
	 */
	public final void setSenderNameVisible(boolean isShowSenderName) {
		// Does nothing before createView has run or when the frame has no name view.
		if(contentView!=null&&contentView.getUserNameView()!=null){
			if (isShowSenderName) {
				contentView.getUserNameView().setVisibility(View.VISIBLE);
			} else {
				contentView.getUserNameView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a separate UserVO so that setting a live avatar never alters the message's own
	 * sender; a null sender yields an empty UserVO, so bindUser always receives a non-null user.
	 */
	private UserVO copySender(UserVO oldSender) {
		UserVO user = new UserVO();
		if(oldSender != null) {
			user.setAvatar(oldSender.getAvatar());
			user.setAvatarBig(oldSender.getAvatarBig());
			user.setId(oldSender.getId());
			user.setName(oldSender.getName());
			user.setNick(oldSender.getNick());
			user.setPinyin(oldSender.getPinyin());
			user.setScode(oldSender.getScode());
		}
		return user;
	}

	protected String senderId;
	public String getSenderId() {
		return senderId;
	}

	/**
	 * 设置头像区域显示的用户数据
	 */
	public final void setSender(UserVO sender) {
		// Passes the given user straight to the frame, unlike bindContent, which binds a copy; it
		// is ignored before createView.
		if (contentView != null) {
			contentView.bindUser(sender);

		}
	}

	/**
	 * 绑定消息数据，处理公用部分，具体消息类型消息由子类来处理
	 * 
	 * @param activity
	 * @param chatModel
	 *            消息对象
	 */
	@SuppressLint("NewApi")
    @Override
	protected final void bindContent(final Activity activity,
									  final ChatModel chatModel, final int position) {
		// The model's content must be a MessageVO, or this cast throws.
		final MessageVO messageVO = (MessageVO) chatModel.getContent();
		// Writes the shared static field, not a per-holder one.
		conversationId = chatModel.getConversationId();
		dataId = chatModel.getDataId();

		UserVO sender = messageVO.getSender();

		if(sender != null) {
			senderId = sender.getId();
		} else {
			// An empty string rather than null, so after a bind getSenderId never returns null.
			senderId = "";
		}

		UserVO copySender = copySender(sender);
		// Only the copy's avatar is replaced; a blank live avatar keeps the sender's own.
		if(!TextUtils.isEmpty(chatModel.getLiveAvatar())) {
			copySender.setAvatar(chatModel.getLiveAvatar());
		}
		contentView.bindUser(copySender);
		final boolean isFromMessage = !chatModel.isto();

		contentView
				.setUserAvatarClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int intType = chatModel.getDataType();
						// The click is ignored only when the message was received and its data
						// type is 1; for example, a sent message of type 1 still opens the
						// profile.
						if (!isFromMessage || !"1".equals(String.valueOf(intType))) {
							// Stops every voice clip before leaving the chat; a null sender ends
							// here with no navigation.
							VoicePlayView.stopAll();
							if (sender == null) {
								return;
							}
							String senderId = sender.getId();
							// Type 2 opens the profile with the post id; every other type passes
							// the conversation id with a source code chosen by chatType.
							if ("2".equals(String.valueOf(intType))) {
								FriendsInforActivity.launchFromEvent
										(BaseChatViewHolder.this.activity,
												senderId,SourceLabels.sourceCode6,chatModel.getPostId());
							} else {
								if (!"OTO".equals(chatType)) {
									FriendsInforActivity.launchWithSourceId(activity,
											senderId,SourceLabels.sourceCode11,chatModel.getConversationId());
								} else {
									FriendsInforActivity.launchWithSourceId(activity,
											senderId,SourceLabels.sourceCode15,chatModel.getConversationId());
								}
							}
						}
					}
				});

		// Tags the store status view with this row's data id so it can be found later by message.
		contentView.getStoreStatus().setTag(
				"burn#tag#" + chatModel.getDataId());

		// 绑定其他数据
		onBindExtra(activity, chatModel, position);
		// 绑定消息内容
		bindContent(activity, chatModel.isto(), messageVO, position);
		bindSendState(activity, chatModel);
		View container = getContainerView();
		// Subclasses that return null skip both the gravity change and the background change.
		if (null != container) {
			 boolean isto = chatModel.isto();
			

			// adjust gravity of content
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container
					.getLayoutParams();
			// Sent bubbles sit on the right and received bubbles on the left.
			params.gravity = isto ? Gravity.RIGHT : Gravity.LEFT;
			container.setLayoutParams(params);

			int bg = isto ? getToBackgroundRes()
					: getFromBackgroundRes();

			// Any failure while loading or applying the drawable is ignored, and the container
			// keeps its earlier background.
			try {
				Drawable drawable = DrawableCache.getInstance().getDrawable(
						activity.getApplicationContext(), bg);
				// setBackground exists only from API 16; older systems use setBackgroundDrawable.
				if (DisplayUtils.isApiAtLeast(16)) {
					container.setBackground(drawable);
				} else {
					container.setBackgroundDrawable(drawable);
				}

			} catch (Throwable t) {
			}

		}

		// 绑定“收到消息” 分割栏 视图
        if (unreadDividerView != null && ConversationState.getInstance().getPageId().equals(chatModel.getDataId())) {
            // Rows are reused, so every row not matching the page id is explicitly hidden rather
            // than left in whatever state it had before.
            unreadDividerView.setVisibility(View.VISIBLE);
        } else if (unreadDividerView != null) {
            unreadDividerView.setVisibility(View.GONE);
        }
	}

	/**
	 * 绑定消息内容
	 * 
	 * @param activity
	 * @param isToMessage
	 *            是否是发出消息（发送方消息）
	 * @param messageVO
	 *            消息对象
	 * @param position
	 *            消息在消息页面中的相对位置
	 */
	protected abstract void bindContent(final Activity activity,
			boolean isToMessage, MessageVO messageVO, int position);

	/**
	 * 绑定发送状态视图
	 * 
	 * @param activity
	 * @param chatModel
	 *            消息对象
	 */
	protected void bindSendState(Activity activity, ChatModel chatModel) {
		// The store status is bound for both directions, but the retry and progress controls apply
		// only to sent messages.
		bindStoreStatus(activity, chatModel);
		if (chatModel.isto()) {
			bindRetryState(activity, chatModel);
		} else {
			bindReceiveState(activity, chatModel);
		}
	}

	/**
	 * 绑定接收增加状态视图 用于之类扩展 默认没有实现。
	 * 
	 * @param activity
	 * @param chatModel
	 *            消息对象
	 */
	protected void bindReceiveState(Activity activity, ChatModel chatModel) {
	}

	/**
	 * 绑定失败重试视图
	 * 
	 * @param activity
	 * @param chatModel
	 *            消息对象
	 */
	protected void bindRetryState(Activity activity, ChatModel chatModel) {
		int status = chatModel.getChatStatus();
		ImageView image_retry = (ImageView) contentView.findViewById(R.id.s);
		ProgressBar bar = (ProgressBar) contentView.findViewById(R.id.a7);

		// Layouts without both the retry icon and the progress bar skip send-state binding
		// entirely.
		if (image_retry == null || bar == null) {
			return;
		}
		// Everything is hidden first so that a reused row never keeps the state of the message
		// bound to it earlier.
		image_retry.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);
		setUploadProgress(-1, false);

		switch (status) {
			case 2: // 发送中
				bar.setVisibility(View.VISIBLE);
				// Progress comes from the upload job keyed by this row's dataId; with no job, -1
				// leaves the bar showing but the percentage hidden.
				AbsSendJob job = SliceUploadHelper.getJob(dataId);
				if (null != job) {
					int progress = job.getProgress();
					setUploadProgress(progress,true);
				} else {
					setUploadProgress(-1,true);
				}
				break;
			case 3: // 发送失败

				// The tags key both views to the message so they can be located when a retry
				// starts.
				image_retry.setTag("error_retry_" + chatModel.getDataId());
				bar.setTag("ProgressBar_" + chatModel.getDataId());
				try {

					image_retry.setImageResource(R.drawable.a6x);
				} catch (Throwable t) {
				}
				image_retry.setVisibility(View.VISIBLE);
				image_retry.setOnClickListener(new RetryClickListener(chatModel.getDataId(),chatModel.getDataType()));
				// Returns so that the tags set above survive; the sending and other statuses fall
				// through and clear them.
				return;
			default:
				break;
		}

		image_retry.setTag(null);
		bar.setTag(null);
	}

	/**
	 * 绑定阅后即焚状态视图
	 * 
	 * @param activity
	 * @param chatModel
	 *            消息对象
	 */
	protected void bindStoreStatus(Activity activity, ChatModel chatModel) {
		// The frame must provide a store status view, as it is used without a null check.
		ImageView statusView = contentView.getStoreStatus();
        String status = chatModel.getStoreStatus();
        // A blank or unknown value hides the icon; each of the three known values shows its own
        // icon.
        if(StringUtils.isBlank(status)){
            statusView.setVisibility(View.GONE);
        } else{
            switch(status){
                case "stored":
                    statusView.setImageResource(R.drawable.a13);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case "opp_stored":
                    statusView.setImageResource(R.drawable.a12);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case "both_stored":
                    statusView.setImageResource(R.drawable.a14);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                default:
                    statusView.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * 设置上传进度
	 * @param progress
	 * @param isUpload 是否显示进度
	 */
	public void setUploadProgress(int progress,boolean isUpload) {
		TextView tvProgress = (TextView) contentView.findViewById(R.id.ka);
		if (null != tvProgress) {
			if(isUpload){
				// The text is set even for negative values; for example, 45 shows "45%", while -1
				// writes "-1%" but keeps the view hidden.
				tvProgress.setText(progress + "%");
				if(progress >= 0) {
					tvProgress.setVisibility(View.VISIBLE);
				} else {
					tvProgress.setVisibility(View.GONE);
				}
			} else{
				tvProgress.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 头像和消息内容应该整体加入一个容器中，统一处理背景和间距等,该函数只是提供可以加入的容器
	 */
	protected abstract View getContainerView();

	/**
	 * 接收消息正文布局
	 */
	protected abstract int getFromLayoutRes();

	/**
	 * 发出消息正文布局
	 */
	protected abstract int getToLayoutRes();

	protected int getFromBackgroundRes() {
		return R.drawable.c3;

	}

	protected int getToBackgroundRes() {
		return R.drawable.ca;
	}

	/**
	 * Negative values become "0"; for example, -5 gives "0" and 12 gives "12".
	 */
	protected static String formatDuration(int duration) {
		return duration >= 0 ? String.valueOf(duration) : "0";
	}

	/***
	 *
	 * 如果子类对创建时间生成需求
	 * 可通过此方法绑定到具体的UI上
	 */
	@Override
	protected TextView getCreatedView() {
		return contentView.getCreateTimeTextView();
	}

	/**
	 * 设置消息内容的上下文操作
	 * 
	 * @param l
	 */
	@Override
	public void setContextMenuListener(
			View.OnCreateContextMenuListener l) {
		// The whole frame and the subclass's content view both receive the same listener.
		contentView.setOnCreateContextMenuListener(l);
		setContentContextMenu(l);
	}

	/**
	 * 设置消息内容上下文操作
	 */
	protected abstract void setContentContextMenu(
			View.OnCreateContextMenuListener l);

	/**
	 * 其他扩展的数据，默认为空操作，可在子类中实现
	 * 
	 * @param activity
	 * @param chatModel
	 *            消息对象
	 */
	protected void onBindExtra(Activity activity, ChatModel chatModel,
							int position) {
		// default empty
	}

	/**
	 * 重发消息
	 * 
	 * @param chatId
	 * @param show
	 *            是否先弹出确认对话框
	 */
	public static final void resendMessage(final Context context,
			final String chatId, final ImageView image_retry,
			final ProgressBar bar, boolean show,final TaskCategory category) {

		// With a confirmation, the positive button only dismisses the dialog; the resend is wired
		// to the negative button.
		if (show) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setPositiveButton(
					R.string.a, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.hi,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doResend(context, chatId, image_retry,
									bar,category);

						}
					});
			builder.setIcon(null);
			builder.setTitle(R.string.fu);
            builder.setMessage(R.string.ft);
			builder.create().show();
		} else {
			doResend(context, chatId, image_retry, bar,category);
		}
	}

	/**
	 * If either view is null, nothing is resent; otherwise the retry icon is hidden and the bar
	 * shown before the task is requeued under the category's name.
	 */
	private static final void doResend(Context context, String chatId,
			ImageView image_retry, ProgressBar bar,TaskCategory category) {
		if (image_retry == null || bar == null) {
			return;
		}
		image_retry.setVisibility(View.GONE);
		bar.setVisibility(View.VISIBLE);
		SendJobService.resendTask(context, category.name(), chatId);
	}

	public void setAvatarLongClickListener(View.OnLongClickListener listener) {

		contentView.setUserAvatarLongClickListener(listener);

	}

    public static void postMessageStatus(String converId, String msgId,
                                         int status, boolean isNotify) {
        // Passes an empty string and "0" together with the given conversation, message and status.
        ChatMessageDao.updateChatStatusByDataId("", converId, msgId, "0",
                status, isNotify);

    }
	/**
	 * An inner class, so it reads contentView when the click happens rather than when the listener
	 * is built.
	 */
	class RetryClickListener implements View.OnClickListener{
		private String chatId;
		private int dataType;

		public RetryClickListener(String chatId, int dataType){
			this.chatId = chatId;
			this.dataType = dataType;
		}

		@Override
		public void onClick(View v) {
			// Acts only on clicks on the retry view of a sent-message frame.
			if (v.getId() == R.id.s
					&& contentView instanceof ChatItemFrameToView) {
				ImageView image_retry = (ImageView) contentView
						.findViewById(R.id.s);

				ProgressBar bar = (ProgressBar) contentView.findViewById(R.id.a7);

				// Data type 1 resends under PUBSMS; every other type uses PSMS.
				TaskCategory category= TaskCategory.PSMS;
                if(dataType == 1){
                    category = TaskCategory.PUBSMS;
                }
				// Always asks for confirmation before resending.
				resendMessage(contentView.getContext(), chatId,
						image_retry, bar, true,category);

			}
		}
	}
	public String getDataId() {
		return dataId;
	}
}
