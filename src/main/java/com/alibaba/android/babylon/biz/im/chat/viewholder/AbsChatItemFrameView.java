/*
 * Base frame for one chat list row. The constructor inflates the subclass's frame layout as a
 * child of this view, applies shared padding and a minimum height, and blocks focus for all
 * children. It may then inflate a message-content layout into the subclass's content stub, taken
 * from an XML attribute. Subclasses supply the layout id and child views through the abstract
 * getters, which may return null. bindUser and the avatar setters fill those views and skip any
 * view the subclass does not provide.
 */
package com.alibaba.android.babylon.biz.im.chat.viewholder;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.UserVO;

import unnamed.DisplayUtils;
import unnamed.ResourceIds4;

/**
 * 聊天界面列表项外层布局
 * 功能: 1. 处理一些和头像，用户信息等相关的公共的布局信息。
 * 2. 提供一些API获取相关View实现相关功能
 */
public abstract class AbsChatItemFrameView extends RelativeLayout {
    /**
     * Shared by every frame instance. The value -1 means not yet computed, and initView converts
     * the dp values once, using the context of the first instance built.
     */
    protected static int framePadding = -1;
    protected static int framePaddingTop = -1;
    protected static int minFrameHeight = -1;



    /**
     * Last user passed to bindUser; it is stored even when null.
     */
    public UserVO sender = null;

    /**
     * This runs before any subclass field or initializer is set. Subclass getters called from
     * here, such as getLayoutId and getContentStubView, must not rely on fields assigned in the
     * subclass constructor.
     */
    public AbsChatItemFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        readStyleAttributes(context, attrs);

    }

    public AbsChatItemFrameView(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        if (framePadding <= 0) {
            framePadding = DisplayUtils.dipToPx(getContext(), 7.0F);
            framePaddingTop = DisplayUtils.dipToPx(getContext(), 5.0F);
            minFrameHeight = DisplayUtils.dipToPx(getContext(), 60.0F);
        }

        // The padding getters can be overridden to change one side, but they run during
        // construction, before subclass fields exist. Example at density 2.0: about 14 px on the
        // left, right and bottom, about 10 px on top, and a minimum height of about 120 px.
        setPadding(getFramePaddingLeft(), getFramePaddingTop(),
                getFramePaddingRight(), getFramePaddingBottom());
        setMinimumHeight(minFrameHeight);


        // 完全屏蔽焦点
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);


        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this frame adds the inflated layout as a child, so subclasses can find its
        // views by id once super returns.
        inflater.inflate(getLayoutId(), this);
    }

    protected int getFramePaddingLeft(){
        return framePadding;
    }
    protected int getFramePaddingRight(){
        return framePadding;
    }
    protected int getFramePaddingTop(){
        return framePaddingTop;
    }
    protected int getFramePaddingBottom(){
        return framePadding;
    }
    private void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceIds4.EmotionPanelStyleable.BottomToolbarLayout);
        // Only attributes set in XML are visited. Index 0 carries a content layout resource, and
        // -1 (unset) leaves the stub untouched.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    int resId = a.getResourceId(attr, -1);
                    if (resId != -1) {
                        setContentLayoutResource(resId);
                    }
                    break;
            }
        }
        try {
            // Any error thrown by recycle is ignored.
            a.recycle();
        } catch (Throwable t) {
        }
    }

    /**
     * Inflates the layout in place of the content stub, and because of NO_ID the inflated view
     * keeps the id from its own layout. A ViewStub leaves its parent when it inflates, so one stub
     * serves only one call. Without a stub this does nothing.
     */
    public void setContentLayoutResource(int resource) {
        final ViewStub stub = getContentStubView();

        if (stub != null) {
            stub.setLayoutResource(resource);
            stub.setInflatedId(ViewStub.NO_ID);
            stub.inflate();
        }
    }

    /**
     * A null user is stored, but the name and avatar keep whatever was bound before, and the
     * avatar's click listener is not touched.
     */
    public final void bindUser(UserVO u) {

        this.sender = u;

        if (u != null) {
            setUserName(u);
            setAvatar(u.getAvatar(), null);
        }
    }

    /**
     * Requires a non-null user. The nick is preferred, and the name is used when the nick is null
     * or empty; for example, nick "" and name "A" shows "A".
     */
    public final void setUserName(UserVO u) {
        TextView v = this.getUserNameView();
        if (v != null) {
            if (TextUtils.isEmpty(u.getNick())) {
                v.setText(u.getName());
            } else {
                v.setText(u.getNick());
            }
        }
    }

    /**
     * A null listener keeps any listener set earlier; setUserAvatarClickListener is the way to
     * replace it.
     */
    public final void setAvatar(String avatar, View.OnClickListener clickListener) {
        LWUserAvatarImage v = this.getDefaultUserAvatarView();

        if (v != null) {
            v.loadAvatar(avatar);
            if (clickListener != null) {
                v.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * 功能: 设置 用户头像点击事件
     */
    public final void setUserAvatarClickListener(View.OnClickListener clickListener) {
        LWUserAvatarImage v = this.getDefaultUserAvatarView();
        if (v != null) {
            v.setOnClickListener(clickListener);
        }
    }

    /**
     * 功能: 设置用户头像长按事件
     */
    public void setUserAvatarLongClickListener(View.OnLongClickListener longClickListener) {
        LWUserAvatarImage v = this.getDefaultUserAvatarView();
        if (v != null) {
            v.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * 功能: 获取消息内容View的容器
     */
    protected abstract ViewStub getContentStubView();

    /**
     * 获取ItemFrame布局文件
     */
    protected abstract int getLayoutId();

    /**
     * 获取用户名视图
     */
    public abstract TextView getUserNameView();


    public abstract ImageView getStoreStatus();

    /**
     * 消息创建时间
     */
    public abstract TextView getCreateTimeTextView();

    /**
     * 头像
     */
    public abstract LWUserAvatarImage getDefaultUserAvatarView();

    /**
     * May return null when the frame has no send progress bar.
     */
    public abstract ProgressBar getSendProgressBar();


}
