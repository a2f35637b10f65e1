/*
 * Frame for a sent message. Like the received frame, the base constructor inflates its layout and
 * it caches child views by id. It adds a send progress bar, returns no user name view, and ignores
 * avatar long-click listeners, so bindUser on this frame updates only the avatar.
 */
package com.alibaba.android.babylon.biz.im.chat.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

/**
 * 聊天界面列表项外层布局(消息为发出时)
 */
public class ChatItemFrameToView extends AbsChatItemFrameView {
    private TextView createTimeView;

    private ViewStub contentStub;
    private LWUserAvatarImage avatarView;
    /**
     * Field initializers run after the base constructor returns, so the layout is already inflated
     * and this finds the bar; initView then looks it up again.
     */
    private ProgressBar sendProgressBar = (ProgressBar) this.findViewById(R.id.a7);
    private RelativeLayout unreadDividerView;

    private ImageView storeStatusView;



    /**
     * This path reads no attributes, so any content layout has to be set later through
     * setContentLayoutResource.
     */
    public ChatItemFrameToView(Context context) {
        super(context);

        initView();
    }

    /**
     * Private, so the base initView is not overridden; both run, the base one first from the super
     * constructor.
     */
    private void initView(){
        contentStub = (ViewStub)this.findViewById(R.id.pt);
        avatarView = (LWUserAvatarImage)this.findViewById(R.id.oe);
        createTimeView = (TextView)this.findViewById(R.id.pq);
        sendProgressBar = (ProgressBar)this.findViewById(R.id.a7);
        unreadDividerView = (RelativeLayout)this.findViewById(R.id.pp);
        storeStatusView = (ImageView)this.findViewById(R.id.pu);
    }
    public ChatItemFrameToView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();

    }
    public RelativeLayout getUnreadMsgDividerView(){
        return unreadDividerView;
    }



    @Override
    public TextView getCreateTimeTextView(){
        return createTimeView;
    }


    @Override
    protected ViewStub getContentStubView() {
        // The base constructor asks before initView has set the field, so it is looked up then.
        return contentStub != null ? contentStub : (ViewStub) this.findViewById(R.id.pt);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cx;
    }

    @Override
    public LWUserAvatarImage getDefaultUserAvatarView() {
        return avatarView;
    }


    @Override
    public ProgressBar getSendProgressBar() {
        return sendProgressBar;
    }

    @Override
    public ImageView getStoreStatus() {
        return storeStatusView;
    }

    @Override
    public TextView getUserNameView() {
        // With no name view, the base setUserName skips this frame, so sent rows never show the
        // sender's name.
        return null;
    }

    @Override
    public void setUserAvatarLongClickListener(View.OnLongClickListener longClickListener){
        ;
    }
}
