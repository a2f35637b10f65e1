/*
 * Frame for a received message. The base constructor inflates its row layout, and it then caches
 * the name, time, content stub, avatar, unread divider and store-status views by id. It has no
 * send progress bar, and its user name view lets the base class show the sender's nick or name.
 */
package com.alibaba.android.babylon.biz.im.chat.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

/**
 * 聊天界面列表项外层布局(消息为收到时)
 */
public class ChatItemFrameFromView extends AbsChatItemFrameView {

    private TextView userNameView;
    private TextView createTimeView;
    /**
     * 聊天内容布局容器
     */
    private ViewStub contentStub;


    private RelativeLayout unreadDividerView;


    private LWUserAvatarImage avatarView;
    private ImageView storeStatusView;

    public ChatItemFrameFromView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs after the base constructor has inflated the layout and possibly filled the content
        // stub, so the lookups see the finished tree.
        initView();

    }

    /**
     * Private, so it does not override the base initView; both run, the base one first.
     */
    private void initView() {
        userNameView = (TextView) this.findViewById(R.id.ps);

        // If the base constructor already inflated the stub from an XML attribute, the stub is no
        // longer in the tree and this lookup may come back null.
        contentStub = (ViewStub) this.findViewById(R.id.pt);
        avatarView = (LWUserAvatarImage) this.findViewById(R.id.oe);
        createTimeView = (TextView) this.findViewById(R.id.pq);
        unreadDividerView = (RelativeLayout)this.findViewById(R.id.pp);
        storeStatusView = (ImageView) this.findViewById(R.id.pu);
    }

    /**
     * This path reads no attributes, so no content layout is inflated during construction.
     */
    public ChatItemFrameFromView(Context context) {
        super(context);

        initView();
    }

    @Override
    public TextView getCreateTimeTextView() {
        return createTimeView;
    }

    public RelativeLayout getUnreadMsgDividerView(){
        return unreadDividerView;
    }

    @Override
    public LWUserAvatarImage getDefaultUserAvatarView() {
        return avatarView;
    }




    @Override
    protected ViewStub getContentStubView() {
        // The base constructor asks before initView has set the field, so it is looked up then.
        return contentStub != null ? contentStub : (ViewStub) this.findViewById(R.id.pt);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cw;
    }

    @Override
    public ImageView getStoreStatus() {
        return storeStatusView;
    }

    @Override
    public ProgressBar getSendProgressBar() {
        // Received rows have no send progress bar, so callers must handle null.
        return null;
    }

    @Override
    public TextView getUserNameView() {
        return userNameView;
    }
}
