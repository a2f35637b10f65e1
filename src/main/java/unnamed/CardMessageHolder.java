/*
 * Renders a chat item for a shared card message. bindFrameViews looks up the views from the
 * inflated frame, and bindContent passes them with the message to renderCardAttachment. Only the
 * first attachment is read, and its "data" map supplies the card type, id, icon and title. An
 * "event" card shows its icon, title and type label and opens the event post list when tapped. Any
 * other card type collapses to a placeholder text and its click listeners are removed.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.MessageVO;

import java.util.List;
import java.util.Map;

public class CardMessageHolder extends BaseChatViewHolder {

	private TextView messageContent;
	private RelativeLayout messageLayout;
	private LWUserAvatarImage userAvatar;
	private View avatarFrame;
	private View cutLine;
	private TextView messageType;

	/**
	 * Static, so it works only on the views passed in, and bindFrameViews must have run first. It
	 * returns without touching the views when there is no attachment or the first one has no
	 * "type" value, so the views keep what they showed before. Any exception while reading or
	 * casting the data, such as a missing title, ends the method with the views only partly
	 * updated.
	 */
	private static void renderCardAttachment(Activity activity, RelativeLayout messageLayout, TextView messageContent,
			LWUserAvatarImage userAvatar, TextView messageType, View cutLine, View avatarFrame, MessageVO msg) {
		List<Map<String, Object>> attachments = msg.getAttachments();
		if (attachments == null || attachments.isEmpty()) {
			return;
		}
		Map<String, Object> map = attachments.get(0);
		if (map == null || map.get("type") == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> infoMap = (Map<String, Object>) map.get("data");
		try {
			String cardType = (String) infoMap.get("cardType");
			final String cardId = (String) infoMap.get("cardId");
			String cardIcon = (String) infoMap.get("cardIcon");
			String cardTitle = (String) infoMap.get("cardTitle");
			// Titles longer than five chars are cut to five plus an ellipsis, so "Weekend Hike"
			// (12 chars) becomes "Weeke...".
			if (cardTitle.length() > 5) {
				String s = cardTitle.substring(0, 5) + "...";
				messageContent.setText(s);
			} else {
				messageContent.setText(cardTitle);

			}

			LWUserAvatarImage.loadAvatarInto(userAvatar, cardIcon);
			// Visibility is set back explicitly because showCardPlaceholder hides these same views
			// for non-event cards.
			userAvatar.setVisibility(View.VISIBLE);
			cutLine.setVisibility(View.VISIBLE);
			avatarFrame.setVisibility(View.VISIBLE);
			messageType.setVisibility(View.VISIBLE);
			messageContent.setVisibility(View.VISIBLE);
			if ("event".equals(cardType)) {
				messageType.setText("名片-扎堆");
				// The layout, the title and the type label all get the same action, so a tap
				// anywhere on the card records the click and opens the post list for cardId.
				messageLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatsTracker.clickButton("chat_zhaduicard_click");
						EventPostListActivity.start(activity, cardId);
					}
				});
				messageContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatsTracker.clickButton("chat_zhaduicard_click");
						EventPostListActivity.start(activity, cardId);
					}
				});
				messageType.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatsTracker.clickButton("chat_zhaduicard_click");
						EventPostListActivity.start(activity, cardId);
					}
				});
			} else {
				showCardPlaceholder(activity, messageContent, userAvatar, messageType, cutLine, avatarFrame);
				// Clearing the listeners keeps a view that earlier showed an event card from still
				// opening that card's post list.
				messageLayout.setOnClickListener(null);
				messageContent.setOnClickListener(null);
				messageType.setOnClickListener(null);
			}

		} catch (Exception e) {
		}
	}

	private static void showCardPlaceholder(Activity activity, TextView messageContent, LWUserAvatarImage userAvatar,
			TextView messageType, View cutLine, View avatarFrame) {
		messageContent.setText(activity.getString(R.string.fh));
		userAvatar.setVisibility(View.GONE);
		cutLine.setVisibility(View.GONE);
		avatarFrame.setVisibility(View.GONE);
		messageType.setVisibility(View.GONE);
	}

	@Override
	protected void bindContent(final Activity activity, boolean isTo, MessageVO msg, int pos) {
		renderCardAttachment(activity, messageLayout, messageContent, userAvatar, messageType, cutLine, avatarFrame, msg);
	}

	@Override
	protected void bindFrameViews(AbsChatItemFrameView frameView) {
		messageContent = (TextView) frameView.findViewById(R.id.pm);
		messageLayout = (RelativeLayout) frameView.findViewById(R.id.pj);
		messageType = (TextView) frameView.findViewById(R.id.pk);
		userAvatar = (LWUserAvatarImage) frameView.findViewById(R.id.ha);
		cutLine = frameView.findViewById(R.id.pl);
		avatarFrame = frameView.findViewById(R.id.ed);
	}

	@Override
	protected View getContainerView() {
		return null;
	}

	@Override
	protected int getFromLayoutRes() {
		return R.layout.ct;
	}

	@Override
	protected int getToLayoutRes() {
		return R.layout.cu;
	}

	@Override
	protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
		messageContent.setOnCreateContextMenuListener(listener);
		// The listener goes on both the title and the whole layout, so a long press on either
		// opens the same menu.
		messageLayout.setOnCreateContextMenuListener(listener);
	}
}
