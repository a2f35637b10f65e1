/*
 * Renders one article of a multi-article public-account message as a cover image with a title, in
 * either a large style (type 1) or a compact style with a footer (type 2). The layout is chosen
 * once, at construction. bindData reads the cover, title, summary and URL from one attachment map,
 * loads a resized WebP cover, and makes the item, title and cover open the article. openDetail
 * opens an event detail screen when the message's attachment at that index has a postId. Otherwise
 * it builds the Bundle that NewsDetailActivity reads and logs the open with the id set through
 * setConversationId.
 */
package com.alibaba.android.babylon.biz.im.pp.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.im.pp.presenter.NewsDetailActivity;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.MessageVO;

import java.util.Map;

import unnamed.StatsTracker;
import unnamed.WebpUtils;

public class MutiNewsItemView extends RelativeLayout {
    private TextView                     titleView;
    private RemoteImageView              coverView;
    private View                         footerView;
    private String                       conversationId;

    /**
     * Any value other than 2 selects the large layout, but only exactly 1 also darkens the title
     * background.
     */
    private int                          itemType = 1;

    public MutiNewsItemView(Context context, int itemType) {
        super(context);
        inflateLayout(itemType);
    }

    public MutiNewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items inflated from XML always use the large type-1 layout.
        inflateLayout(1);
    }

    private void inflateLayout(int itemType) {
        this.itemType = itemType;

        if (this.itemType == 2) {
            inflate(getContext(), R.layout.lt, this);
            // footerView exists only for type 2 and stays null otherwise, which is why
            // setOnCreateContextMenuListener checks it.
            footerView = findViewById(R.id.zi);
        } else {
            inflate(getContext(), R.layout.lv, this);
        }

        titleView = (TextView) findViewById(R.id.q0);
        coverView = (RemoteImageView) findViewById(R.id.pw);

        if (this.itemType == 1) {
            // Alpha 155 of 255 gives a semi-transparent black backing, about 61% opaque.
            titleView.setBackgroundColor(Color.argb(155, 0, 0, 0));
        }
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        // The same listener is also set on each child, so a context menu can be raised from the
        // title, cover or footer as well as from the item itself.
        super.setOnCreateContextMenuListener(l);
        coverView.setOnCreateContextMenuListener(l);
        titleView.setOnCreateContextMenuListener(l);
        if (footerView != null) {
            footerView.setOnCreateContextMenuListener(l);
        }
    }

    public void setConversationId(String converstionId) {
        this.conversationId = converstionId;
    }

    public void bindData(final Activity activity, final int index, final MessageVO messageVO, Map<String, Object> attachment) {
        // Each value is cast to String, so a non-string value in the map throws
        // ClassCastException, while a missing key gives null.
        final String picUrl = (String) attachment.get("coverThumbnail");
        final String title = (String) attachment.get("title");
        final String newsDetail = (String) attachment.get("abs");
        final String detailUrl = (String) attachment.get("detailUrl");
        String imgUrl;
        // Compact items request a 200x200 cover and all others 320x320, before the URL is
        // converted to WebP.
        if (itemType == 2) {
            imgUrl = ImageUtils.getResizedUrl(picUrl, 200, 200);
        } else {

            imgUrl = ImageUtils.getResizedUrl(picUrl, 320, 320);
        }
        imgUrl = WebpUtils.toWebpUrl(imgUrl);
        coverView.loadImage(imgUrl);
        titleView.setText(title);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(activity, title, picUrl, detailUrl, newsDetail, messageVO, index);
            }
        };
        // One listener instance is shared by the item, title and cover, so a click on any of them
        // opens the same article.
        setOnClickListener(listener);
        titleView.setOnClickListener(listener);
        coverView.setOnClickListener(listener);
    }

    private void openDetail(Activity activity, String title, String picUrl, String detailUrl, String newsDetail, MessageVO messageVO, int index) {
        String postId = null;
        String publicAccountId = null;
        // index is the article's position in the message's attachments. The postId is read only
        // when that position exists, and the public account id is the message sender's id.
        if (messageVO.getAttachments() != null && messageVO.getAttachments().size() > index) {
            postId = (String) messageVO.getAttachments().get(index).get("postId");
           publicAccountId = messageVO.getSender().getId();
        }
        // Both ids are required for the event screen. For example, an attachment with postId "42"
        // from a sender with an id opens EventDetailActivity, while a missing postId falls through
        // to the web article path.
        if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(publicAccountId)) {
            StatsTracker.clickButtonWithArgs("pub_account_pub_detail", new String[]{"post_id="+postId});
            EventDetailActivity.start(activity, postId, publicAccountId);
        } else {
            String messageId = messageVO.getId();
            Bundle bundle = new Bundle();
            bundle.putString("messageId", messageVO.getId());
            bundle.putString("title", title);
            bundle.putString("picUrl", picUrl);
            bundle.putInt("index", index);
            bundle.putString("detailUrl", detailUrl);
            bundle.putString("newsDetail", newsDetail);
            bundle.putString("newsOwner", messageVO.getSender().getName());
            bundle.putString("newsIcon", messageVO.getSender().getAvatar());
            // The conversation id is passed as trackOpen's public account id and stays null unless
            // setConversationId was called.
            NewsDetailActivity.trackOpen(conversationId, messageId, String.valueOf(index));
            NewsDetailActivity.start(activity, bundle);
        }
    }

}
