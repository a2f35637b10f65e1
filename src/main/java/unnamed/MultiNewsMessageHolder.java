/*
 * Shows up to five news entries from a message's attachments inside one LinearLayout, reusing the
 * entry views across binds. Each slot's view carries a fixed tag from tagKeys, so a later bind
 * finds it with findViewWithTag instead of creating it again. Slots beyond the current attachment
 * count are hidden. initViews must run before bindAttachments, since the latter reads the
 * container it sets.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.pp.viewholder.AbsNewsFrameView;
import com.alibaba.android.babylon.biz.im.pp.viewholder.MutiNewsItemView;
import com.selrovel.openapi.model.MessageVO;

import java.util.List;
import java.util.Map;

public class MultiNewsMessageHolder extends NewsMessageHolder {

	private LinearLayout container;

	@Override
	protected void bindMessage(Activity activity, boolean isToMessage, MessageVO messageVO, int position) {
		bindAttachments(activity, messageVO);
	}

	/**
	 * Adds nothing; the base class already puts the listener on the whole news frame.
	 */
	@Override
	protected void bindContextMenu(View.OnCreateContextMenuListener listener) {

	}

	@Override
	protected void initViews(AbsNewsFrameView newsFrame) {
		container = (LinearLayout) newsFrame.findViewById(R.id.pj);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.lu;
	}

	/**
	 * One tag per slot index, shared by all instances; slot 0 uses "TagPrefix0".
	 */
	private static String[] tagKeys = new String[5];

	static {
		for (int i = 0; i < 5; i++) {
			tagKeys[i] = "TagPrefix" + i;
		}
	}

	public void bindAttachments(Activity activity, MessageVO messageVO) {
		List<Map<String, Object>> attachments = messageVO.getAttachments();
		// A null list counts as zero, so no entry is bound and all five slots are hidden.
		int count = attachments == null ? 0 : attachments.size();
		int i = 0;
		// At most five entries are bound. With 7 attachments, slots 0 to 4 are shown and the rest
		// are ignored; with 2, slots 0 and 1 are bound and slots 2 to 4 are hidden.
		for (; i < count && i < 5; i++) {
			MutiNewsItemView mutiNewsItemView = getOrCreateItemView(activity, i);
			Map<String, Object> attachment = attachments.get(i);
			// Uses the static id that NewsMessageHolder sets just before bindMessage.
			mutiNewsItemView.setConversationId(conversationId);
			mutiNewsItemView.bindData(activity, i, messageVO, attachment);
			mutiNewsItemView.setVisibility(View.VISIBLE);
		}
		for (; i < 5; i++) {
			View v = container.findViewWithTag(tagKeys[i]);
			// A slot that was never created has no view, hence the null check.
			if (v != null)
				v.setVisibility(View.GONE);
		}
	}

	private MutiNewsItemView getOrCreateItemView(Activity activity, int index) {
		MutiNewsItemView mutiNewsItemView;
		View v = container.findViewWithTag(tagKeys[index]);
		// bindAttachments requests slots in ascending order, so lower slots are already in the
		// container when a new view is inserted at its index.
		if (v == null) {
			// the first item uses a different item type from the rest
			int type = index == 0 ? 1 : 2;
			mutiNewsItemView = new MutiNewsItemView(activity, type);
			container.addView(mutiNewsItemView, index);
		} else {
			mutiNewsItemView = (MutiNewsItemView) v;
		}

		mutiNewsItemView.setTag(tagKeys[index]);
		return mutiNewsItemView;
	}
}
