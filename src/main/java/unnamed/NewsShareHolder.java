/*
 * Renders a chat bubble for a shared news item and opens its detail screen on tap. bindContent
 * passes the looked-up views to the static bindNews. bindNews clears them, reads the first
 * attachment for title, abstract, id, detail link and pictures, and sets listeners on the
 * thumbnail and the whole row. Both listeners call openNewsDetail, which packs the values into a
 * Bundle for NewsDetailActivity. bindFrameViews must run first, because its views are used without
 * null checks.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.biz.im.pp.presenter.NewsDetailActivity;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.MessageVO;

import java.util.List;
import java.util.Map;

public class NewsShareHolder extends BaseChatViewHolder {
    private TextView titleView;
    private TextView descriptionView;
    private RemoteImageView imageView;
    private RelativeLayout containerLayout;

    @Override
    protected void bindContent(Activity activity, boolean toMessage, MessageVO message, int position) {
        bindNews(activity, titleView, imageView, descriptionView, containerLayout, message);
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        titleView = (TextView) frameView.findViewById(R.id.q0);
        descriptionView = (TextView) frameView.findViewById(R.id.pm);
        imageView = (RemoteImageView) frameView.findViewById(R.id.pw);
        containerLayout = (RelativeLayout) frameView.findViewById(R.id.pj);
    }

    @Override
    protected View getContainerView() {
        return containerLayout;
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.d8;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.d9;
    }

    private static void bindNews(final Activity activity, final TextView messageTitle, RemoteImageView imageShare,
                                 final TextView messageDescription, final RelativeLayout messageLayout, final MessageVO messageVO) {
        // Every view is reset first, so a reused row never keeps the previous message's text,
        // picture or listeners.
        messageTitle.setText("");
        messageDescription.setText("");
        imageShare.setVisibility(View.INVISIBLE);
        imageShare.setOnClickListener(null);
        messageLayout.setOnClickListener(null);
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        // With no attachments, the row stays cleared and no click listener is set.
        if (attachments != null && !attachments.isEmpty()) {
            Map<String, Object> attachment = attachments.get(0);

            final String id;
            final String title = (String) attachment.get("title");
            // A missing title leaves the cleared empty text, but the null title is still passed on
            // to the detail screen.
            if (attachment.get("title") != null) {
                messageTitle.setText(title);
            }
            final String description = (String) attachment.get("abs");
            if (description != null) {
                // The bubble shows the abstract shortened by StringUtils.truncateWithDots at a
                // limit of 50, while the detail screen gets the full text.
                messageDescription.setText(StringUtils.truncateWithDots(50, description));
            }
            // The item id falls back to the chat message's own id when the attachment has none.
            if (attachment.get("id") != null) {
                id = (String) attachment.get("id");
            } else {
                id = messageVO.getId();
            }
            final String detailUrl;
            // detailUrl is the empty string only when the key is absent. A key mapped to null
            // yields null.
            if (attachment.containsKey("detailUrl")) {
                detailUrl = (String) attachment.get("detailUrl");
            } else {
                detailUrl = "";
            }

            final String bigPicUrl;
            // The detail screen gets coverPicUrl when present, and otherwise the unresized
            // coverThumbnail. Only the bubble uses the 180 by 180 resized thumbnail.
            String picUrl = (String) attachment.get("coverThumbnail");
            if (attachment.get("coverPicUrl") != null) {
                bigPicUrl = (String) attachment.get("coverPicUrl");
            } else {
                bigPicUrl = picUrl;
            }

            // With no thumbnail, the image stays INVISIBLE, so it keeps its space in the layout,
            // and it has no click listener.
            if (picUrl != null && !TextUtils.isEmpty(picUrl)) {
                String tmpPicUrl = ImageUtils.getResizedUrl(picUrl, 180, 180);
                picUrl = ImageUtils.toImageUri(tmpPicUrl);
                imageShare.loadImage(picUrl);
                imageShare.setVisibility(View.VISIBLE);
                imageShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sender's name and avatar are read from the message when tapped, not
                        // when bound.
                        openNewsDetail(activity, id, title, bigPicUrl, description, detailUrl, messageVO.getSender
                                ().getName(), messageVO.getSender().getAvatar());
                    }
                });
            }
            messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewsDetail(activity, id, title, bigPicUrl, description, detailUrl, messageVO.getSender().getName(), messageVO
                            .getSender().getAvatar());
                }
            });
        }
    }

    /**
     * The same description is stored under both the description and newsDetail keys.
     */
    private static void openNewsDetail(Activity activity, final String id, final String title, final String picUrl,
                                       final String description, final String detailUrl, String newsOwner,
                                       String newsIcon) {
        Bundle bundle = new Bundle();
        bundle.putString("messageId", id);
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("newsDetail", description);
        bundle.putString("newsOwner", newsOwner);
        bundle.putString("newsIcon", newsIcon);
        bundle.putString("picUrl", picUrl);
        bundle.putString("detailUrl", detailUrl);
        NewsDetailActivity.start(activity, bundle);
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        // The context menu is attached to the title, image and container, so a long press on any
        // of them opens it.
        titleView.setOnCreateContextMenuListener(listener);
        imageView.setOnCreateContextMenuListener(listener);
        containerLayout.setOnCreateContextMenuListener(listener);
    }
}
