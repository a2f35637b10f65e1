/*
 * Binds a news message from a public account into a card: title, abstract, cover image, relative
 * time, and tap handlers on the image and the whole card. initViews must run before bindMessage or
 * bindContextMenu, since it is the only place the view fields are set. All content comes from the
 * message's first attachment map. A tap opens EventDetailActivity when that attachment has a
 * postId and the sender has an id, and NewsDetailActivity with the message's fields otherwise.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.im.pp.presenter.NewsDetailActivity;
import com.alibaba.android.babylon.biz.im.pp.viewholder.AbsNewsFrameView;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.MessageVO;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class PubAccountNewsItem extends NewsMessageHolder {
	private TextView titleView;
	private TextView timeView;
	private TextView descriptionView;
	private TextView allView;
	private RemoteImageView imageView;
	private LinearLayout layoutView;

	@Override
	protected void bindMessage(Activity context, boolean isLeftUI,
			MessageVO message, int position) {
		// Delegates to the static overload with the views found in initViews; the side and
		// position arguments are not used.
		bindMessage(context, titleView, timeView, imageView, descriptionView,
				allView, layoutView, message);
	}

	@Override
	protected void initViews(AbsNewsFrameView theMsgView) {
		titleView = (TextView) theMsgView.findViewById(R.id.q0);
		timeView = (TextView) theMsgView.findViewById(R.id.acr);
		descriptionView = (TextView) theMsgView.findViewById(R.id.acs);
		allView = (TextView) theMsgView.findViewById(R.id.act);
		imageView = (RemoteImageView) theMsgView.findViewById(R.id.pw);
		layoutView = (LinearLayout) theMsgView.findViewById(R.id.pj);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.lr;
	}

	/**
	 * Writes the views only when the message has at least one attachment; with none, every view
	 * and listener keeps what it had.
	 */
	private static void bindMessage(final Activity context,
			final TextView messageTitle, final TextView messageTime,
			final RemoteImageView imageShare,
			final TextView messageDescription,
			final TextView messageAll,
			final LinearLayout messageLayout,
			final MessageVO messageVO) {

		List<Map<String, Object>> attachments = messageVO.getAttachments();
		if (attachments != null && !attachments.isEmpty()) {
			Map<String, Object> item = attachments.get(0);

			final String title = (String) item.get("title");
			// A missing title leaves the previous title text in place.
			if (item.get("title") != null) {
				messageTitle.setText(title);
			}

			final String description = (String) item.get("abs");
			if (!TextUtils.isEmpty(description)) {
				messageDescription.setVisibility(View.VISIBLE);
				messageDescription.setText(description);
			} else {
				messageDescription.setVisibility(View.GONE);
			}

			// An absent detailUrl key gives an empty string; a key mapped to null gives null.
			String detailUrl = item.containsKey("detailUrl") ? (String) item
					.get("detailUrl") : "";

			final String picUrl = (String) item.get("coverThumbnail");
			if (picUrl != null && !TextUtils.isEmpty(picUrl)) {

				// A cover URL is resized to 320 by 320, normalized by NetworkUtils3 and turned
				// into a WebP URL by WebpUtils before loading.
				String pictureUrl = ImageUtils
						.getSizedImageUrl(picUrl, 320, 320);
				String imageUri = WebpUtils
						.toWebpUrl(NetworkUtils3.normalizeUrl(pictureUrl));

				imageShare.loadImage(imageUri);

				final String finalDetailUrl = detailUrl;
				imageShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 如果postId 与SenderId不为空,跳转到postDetail
						String postId = null;
						String senderId = null;
						// The attachment is read again at tap time rather than using the map
						// captured at bind time.
						if (messageVO.getAttachments() != null
								&& messageVO.getAttachments().size() > 0) {
							Map<String, Object> rs = messageVO.getAttachments().get(0);
							postId = (String) rs.get("postId");
							senderId = messageVO.getSender().getId();
						}

						// If either id is empty, the tap goes to the news detail screen with the
						// bundle below; if both are present, it logs the post id and opens the
						// event detail.
						if (TextUtils.isEmpty(postId)
								|| TextUtils.isEmpty(senderId)) {
							Bundle bundle = new Bundle();
							bundle.putString("messageId", messageVO.getId());
							bundle.putString("title", title);
							bundle.putString("description", description);
							bundle.putString("picUrl", picUrl);
							bundle.putString("detailUrl", finalDetailUrl);
							bundle.putString("newsDetail", description);
							bundle.putString("newsOwner",
									messageVO.getSender().getName());
							bundle.putString("newsIcon", messageVO.getSender()
									.getAvatar());
							bundle.putString("conversationId", conversationId);
							NewsDetailActivity.start(context, bundle);
						} else {
							StatsTracker.clickButtonWithArgs(
									"pub_account_pub_detail",
									new String[]{"post_id=" + postId});
							EventDetailActivity.start(context, postId, senderId);
						}

					}
				});
			} else {
				// Without a cover, the image shows the fixed drawable i8 and its listener is
				// cleared, so a recycled view does not keep the old tap action.
				imageShare.setImageResourceSafely(R.drawable.i8);
				imageShare.setOnClickListener(null);
			}

			final Date createAt = messageVO.getCreatedAt();
			// A missing creation time shows the literal text unknown.
			if (createAt == null) {
				messageTime.setText("unknown");
			} else {
				messageTime.setText(DateFormatter.formatRelativeDate(createAt
						.getTime()));
			}

			final String finalDetailUrl = detailUrl;
			messageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如果postId 与SenderId不为空,跳转到postDetail
					String postId = null;
					String senderId = null;
					if (messageVO.getAttachments() != null
							&& messageVO.getAttachments().size() > 0) {
						Map<String, Object> rs = messageVO.getAttachments().get(0);
						postId = (String) rs.get("postId");
						senderId = messageVO.getSender().getId();
					}

					if (TextUtils.isEmpty(postId)
							|| TextUtils.isEmpty(senderId)) {
						String messageId = messageVO.getId();
						Bundle bundle = new Bundle();
						bundle.putString("messageId", messageId);
						bundle.putString("title", title);
						bundle.putString("description", description);
						bundle.putString("newsDetail", description);
						bundle.putString("newsOwner",
								messageVO.getSender().getName());
						bundle.putString("newsIcon", messageVO.getSender()
								.getAvatar());
						bundle.putString("picUrl", picUrl);
						bundle.putString("detailUrl", finalDetailUrl);
						bundle.putString("conversationId", conversationId);

						// Unlike the image tap, a card tap records the open through trackOpen
						// before starting the detail screen.
						NewsDetailActivity.trackOpen(conversationId,
								messageId, String.valueOf(1));

						NewsDetailActivity.start(context, bundle);
					} else {
						StatsTracker.clickButtonWithArgs(
								"pub_account_pub_detail",
								new String[]{"post_id=" + postId});
						EventDetailActivity.start(context, postId, senderId);
					}
				}
			});
		}

	}

	@Override
	protected void bindContextMenu(View.OnCreateContextMenuListener listener) {
		// The same context menu listener goes on the title, image and card layout; the time,
		// abstract and all views get none.
		titleView.setOnCreateContextMenuListener(listener);
		imageView.setOnCreateContextMenuListener(listener);
		layoutView.setOnCreateContextMenuListener(listener);
	}

}
