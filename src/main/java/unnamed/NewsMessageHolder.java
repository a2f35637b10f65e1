/*
 * Base binder for news-style chat items. createView builds a NewsFrameView, loads the subclass
 * layout into it and lets the subclass look up its views. bindContent then takes the chat model's
 * MessageVO and hands it to the subclass's bindMessage, and subclasses supply the layout, view
 * lookup, binding and any extra context-menu wiring.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.biz.im.pp.viewholder.AbsNewsFrameView;
import com.alibaba.android.babylon.biz.im.pp.viewholder.NewsFrameView;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

/**
 * News 组合Widgets
 */
public abstract class NewsMessageHolder extends ChatItemBinder {


	protected AbsNewsFrameView newsFrame;
	/**
	 * Static, so every instance shares it: after binding an item of conversation A and then one of
	 * B, all holders read B.
	 */
	protected static String conversationId;

	@Override
	public final View createView(Activity activity, ChatModel chatModel) {
		newsFrame = new NewsFrameView(activity);
		int layoutRes =getLayoutResId();
		newsFrame.setContentLayoutResource(layoutRes);
		initViews(newsFrame);
		return newsFrame;
	}

	@Override
	protected final void bindContent(Activity activity, ChatModel chatModel, int postion) {
		// The chat model's content must be a MessageVO; anything else throws ClassCastException.
		MessageVO pubMessageVO = (MessageVO) chatModel.getContent();

		// Stored before bindMessage so subclasses read the current item's conversation.
		conversationId = chatModel.getConversationId();

		bindMessage(activity, chatModel.isto(), pubMessageVO, postion);
	}

	@Override
	protected TextView getCreatedView() {
		// Valid only after createView, which assigns newsFrame.
		return newsFrame.getCreateTimeTextView();
	}

	@Override
	public void setContextMenuListener(View.OnCreateContextMenuListener listener) {
		// The frame always gets the listener; bindContextMenu then lets a subclass add it to inner
		// views too.
		newsFrame.setOnCreateContextMenuListener(listener);
		bindContextMenu(listener);
	}

	protected abstract void initViews(AbsNewsFrameView newsFrame);
	protected abstract void bindContextMenu(View.OnCreateContextMenuListener listener);
	protected abstract void bindMessage(Activity activity, boolean isToMessage, MessageVO messageVO, int position);

	protected abstract int getLayoutResId();
}
