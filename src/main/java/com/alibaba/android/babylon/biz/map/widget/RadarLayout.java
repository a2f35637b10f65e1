/*
 * Lays RadarItemView cells out in a grid of three or five columns and keeps them in step with a
 * list of RadarItemBean entries. addItem and addItems grow the list and the child views, then
 * refreshChildren binds child i to bean i and gives it a fresh ItemClickListener. A click either
 * toggles the check box or opens a dialog whose confirm button calls handleItemAction. That method
 * sends a friend request, accepts one, or passes the user to the host Handler. Request results
 * come back through updateItem, which swaps in the changed bean and rebinds the cells and any open
 * dialog. The host must set the Handler and LayoutInflater first.
 */
package com.alibaba.android.babylon.biz.map.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.map.widget.RadarItemView.RadarItemBean;
import com.alibaba.android.babylon.biz.map.widget.RadarItemView.RadarItemStatus;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;

import unnamed.CommandRequest;
import unnamed.FriendsCache;
import unnamed.SelrovelApiCallback;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SourceLabels;
import unnamed.StatsTracker;

public class RadarLayout extends ViewGroup {
    protected LayoutInflater inflater = null;
    /**
     * Host handler. addItem and addItems post empty message 5 to it, a check box toggle posts 4,
     * and a Friend action posts 2 carrying a UserVO. handleItemAction does nothing while it is
     * null.
     */
    protected Handler handler = null;
    /**
     * Sorted by descending priority when filled through addItem. The bean at index i is bound to
     * child view i.
     */
    protected ArrayList<RadarItemBean> beans = new ArrayList<RadarItemBean>();
    /**
     * Vertical stretch of each row: a row is cellWidth tall times this ratio, so a 200 px cell
     * gives a 240 px row.
     */
    protected float heightRatio = 1.2f;
    /**
     * Recomputed on every onMeasure, then read by onLayout and computeChildPosition.
     */
    protected int columnCount = 3;
    /**
     * Dialog and view of the most recently opened item. updateItem rebinds dialogView when the
     * matching bean's status changes.
     */
    private Dialog dialog = null;
    private View dialogView = null;
    protected ItemClickListener itemClickListener;
    /**
     * The same limit that addItem enforces when it accepts new beans.
     */
    public int getMaxItemCount() {
        return 499;
    }

    public int getItemSize() {
        return beans.size();
    }

    /**
     * Finds the stored bean with the same uid; a null uid matches nothing. When the status
     * differs, the incoming bean replaces the stored one but takes over its avatar URL and name,
     * so a copy carrying only a new status is enough. The old object's status is also updated,
     * which matters for any listener still holding it.
     */
    public void updateItem(RadarItemBean bean) {
        try {
            int count = beans.size();
            for (int i = 0; i < count; i++) {
                RadarItemBean b = beans.get(i);
                if (bean.uid != null && bean.uid.equals(b.uid)) {
                    RadarItemStatus tmp = b.status;
                    if (bean.status != b.status) {
                        bean.imgUrl = b.imgUrl;
                        bean.name = b.name;
                        b.status = bean.status;
                        beans.set(i, bean);
                        refreshChildren();
                        // Only the listener registered through setOnItemClickListener is checked
                        // here, not the per-child listeners that refreshChildren creates.
                        if (itemClickListener != null && itemClickListener.bean != null) {
                            if (bean.uid.equals(itemClickListener.bean.uid)) {
                                bindDialog(dialogView, bean);
                            }
                        }
                    }
                    // tmp holds the status before the update, so this fires only on a change from
                    // Sent to Hi, and it then runs the Hi action for the new bean.
                    if (tmp == RadarItemStatus.Sent && b.status == RadarItemStatus.Hi) {
                        handleItemAction(bean);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addItems(final ArrayList<RadarItemBean> beans, boolean isNeedCheck,
            final boolean isClearCheckState) {
        // Null or empty input leaves the layout unchanged.
        if (beans == null || beans.size() == 0) {
            return;
        }

        int count = beans.size();

        // With isNeedCheck, every bean is appended in the given order with one new child each, and
        // there is no uid check, priority ordering or item cap. Without it, each bean goes through
        // addItem.
        if (isNeedCheck) {
            for (int i = 0; i < count; i++) {
                RadarItemBean bean = beans.get(i);
                // isClearCheckState turns the check box off on the incoming bean itself, which
                // changes the caller's object.
                if (isClearCheckState) {
                    bean.isNeedCheckBox = false;
                }
                this.beans.add(bean);
                RadarItemView v = new RadarItemView(getContext());
                addView(v);
            }
            // The handler must already be set, because this path is not inside a try block.
            handler.sendEmptyMessage(5);
            refreshChildren();
            requestLayout();
        } else {
            for (int i = 0; i < count; i++) {
                addItem(beans.get(i));
            }
        }

    }

    public void addItem(RadarItemBean bean) {
        try {
            int count = beans.size();
            for (int i = 0; i < count; i++) {
                RadarItemBean b = beans.get(i);
                // A bean whose uid is already present is ignored; a null uid is never treated as a
                // duplicate.
                if (bean.uid != null && bean.uid.equals(b.uid)) {
                    return;
                }
            }

            // Once 499 entries are stored, further beans are dropped without notice.
            if (count < 499) {
                int pos = count;
                for (int i = 0; i < count; i++) {
                    RadarItemBean b = beans.get(i);
                    // The new bean is inserted before the first lower-priority bean, so equal
                    // priorities keep arrival order. For priorities [5,3] plus 4 this gives
                    // [5,4,3].
                    if (bean.priority > b.priority) {
                        // The new bean is inserted before the first lower-priority bean, so equal
                        // priorities keep arrival order. For priorities [5,3] plus 4 this gives
                        // [5,4,3].
                        pos = i;
                        break;
                    }
                }

                beans.add(pos, bean);
                // Children are only added here, never removed, so a child exists for every bean
                // before refreshChildren indexes them.
                while (getChildCount() < beans.size()) {

                    RadarItemView v = new RadarItemView(getContext());

                    addView(v);
                }
                // If the handler is unset, the exception is caught and printed below, and the
                // refresh and relayout do not run even though the bean and view were already
                // added.
                handler.sendEmptyMessage(5);
                refreshChildren();
                requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<RadarItemView.RadarItemBean> getNearbyFriends() {
        ArrayList<RadarItemView.RadarItemBean> tmpBeans = new ArrayList<RadarItemView.RadarItemBean>();
        // With fewer than two entries an empty list is returned; otherwise a new list that holds
        // the same bean objects.
        if (beans == null || beans.size() < 2) {
            return tmpBeans;
        }
        int count = beans.size();
        for (int i = 0; i < count; i++) {
            tmpBeans.add(beans.get(i));
        }
        return tmpBeans;
    }

    public void setOnItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Binds child i to bean i, so there must be at least as many children as beans.
     */
    public void refreshChildren() {
        int count = beans.size();
        for (int i = 0; i < count; i++) {
            RadarItemView child = (RadarItemView) getChildAt(i);
            RadarItemBean b = beans.get(i);
            if (b.isNeedAnimation) {
                // A child already showing the same uid is rebound in place, so a status change
                // does not cause a cross-fade. A different uid, as when an insertion shifts
                // positions, fades.
                if (child.getItemBean() != null && TextUtils.equals(child.getItemBean().uid, b.uid)) {
                    child.setBeanWithoutAnimate(b);

                } else {
                    child.setBeanWithAnimate(b);
                }
            } else {
                child.setBeanWithoutAnimate(b);
            }
            // Each refresh makes a new listener per child, holding that child's current bean and
            // this layout's handler.
            ItemClickListener clickListener = new ItemClickListener();
            clickListener.setBean(b);
            clickListener.setItemView(child);
            clickListener.setHandler2(handler);
            child.setOnClickListener(clickListener);
        }

    }

    /**
     * An inner class, so it can read the layout's beans, the dialog fields, the inflater and
     * handleItemAction.
     */
    public class ItemClickListener implements OnClickListener {
        private RadarItemBean bean = null;
        private RadarItemView itemView = null;
        private Handler handler = null;

        public void setHandler2(Handler h) {
            handler = h;
        }

        public void setBean(RadarItemBean Bean) {
            bean = Bean;
        }

        public void setItemView(RadarItemView view) {
            itemView = view;
        }

        @Override
        public void onClick(View v) {
            // In check box mode a click only flips the selection and reports it with message 4; no
            // dialog opens.
            if (bean.isNeedCheckBox) {
                bean.isChecked = !bean.isChecked;
                if (itemView != null) {
                    itemView.setCheckState(bean.isChecked);
                    String uid = bean.uid;
                    int size = beans.size();
                    // Copies the new state to the first listed bean whose uid matches
                    // case-insensitively, which is often the same object.
                    for (int i = 0; i < size; ++i) {
                        if (uid != null && uid.equalsIgnoreCase(beans.get(i).uid)) {
                            beans.get(i).isChecked = bean.isChecked;
                            break;
                        }
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                    }
                }
            } else {
                try {
                    // Needs the inflater from setViewInflater. The dialog and its view go into the
                    // layout's fields so updateItem can rebind them while the dialog is open.
                    dialogView = inflater.inflate(R.layout.ky, null);
                    dialog = new Dialog(getContext(), R.style.fb);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    dialog.show();
                    dialogView.findViewById(R.id.aag).setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialog.dismiss();
                                        // Closes the dialog first, then performs the action that
                                        // fits the bean's current status.
                                        handleItemAction(bean);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    dialogView.findViewById(R.id.aah).setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    CircularRemoteImageView userAvatarView = (CircularRemoteImageView) dialogView
                            .findViewById(R.id.aad);
                    if (!TextUtils.isEmpty(bean.imgUrl)) {
                        userAvatarView.loadImage(bean.imgUrl);
                    } else {
                        userAvatarView.setImageResource(R.drawable.rz);
                    }

                    userAvatarView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // 去详情页面
                            Intent intent = new Intent(getContext(), FriendsInforActivity.class);
                            // Opens the person's detail screen, passing the uid and a
                            // fromNewFriend flag.
                            intent.putExtra("uid", bean.uid);
                            intent.putExtra("fromNewFriend", true);
                            getContext().startActivity(intent);
                        }
                    });

                    // Fills the name, gender icon, tip text and button label from the bean's
                    // status.
                    bindDialog(dialogView, bean);
                    StatsTracker.clickButton("friend_radar_addfriend");// 点击雷达界面添加好友
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public RadarLayout(Context context) {
        super(context);
        init();
    }

    public RadarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    /**
     * Returns the live list, not a copy, so the caller's changes act on the layout directly.
     */
    public ArrayList<RadarItemBean> getPriorityBeanList() {
        return beans;
    }

    /**
     * Empties both the beans and the child views so indices stay matched.
     */
    public void clearItems() {
        this.beans.clear();
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // With no children the default measurement is used. Otherwise the first child's width
        // picks the column count.
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            // Takes the full spec sizes first. Example: width 1080 and a first child 200 px wide
            // gives 1080/200 = 5, so five columns of 216 px. Seven children then need 2 rows, so
            // the height is 2 × 216 × 1.2 = 518 plus the top and bottom padding.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            int newWidth = MeasureSpec.getSize(widthMeasureSpec);
            int newHeight = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(newWidth, newHeight);

            int width = getMeasuredWidth();
            int w = getChildAt(0).getMeasuredWidth();
            if (width / w >= 5) {
                this.columnCount = 5;
            } else {
                this.columnCount = 3;
            }
            int cellWidth = width / columnCount;

            int rowCount = count / columnCount;
            if (count % columnCount > 0) {
                ++rowCount;
            }

            // Rows start as square cells before heightRatio stretches them.
            int height = rowCount * cellWidth;
            setMeasuredDimension(getMeasuredWidth(),
                    (int) (height * this.heightRatio) + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int count = getChildCount();

        int paddingTop = getPaddingTop();

        // Uses columnCount from the last measure pass.
        int cellw = (right - left) / columnCount;

        int rowCount = count / columnCount;
        if (count % columnCount > 0) {
            ++rowCount;
        }

        for (int i = 0; i < count; i++) {
            RadarItemView child = (RadarItemView) getChildAt(i);

            int childw = child.getMeasuredWidth();

            Point p = computeChildPosition(i, rowCount, cellw, childw);

            // computeChildPosition leaves out the padding, so the top padding is added here.
            int ctop = p.y + paddingTop;
            child.layout(p.x, ctop, p.x + childw, ctop + child.getMeasuredHeight());
        }

    }

    /**
     * 计算每个View所在的位置
     * 
     * @param index 当前在第几个参与布局
     * @param rowCount 一共有几行View
     * @param cellWidth 每个单格的宽度
     * @param childW 每个子View本身的宽度
     * @return 子View左上角的位置
     */
    protected Point computeChildPosition(int index, int rowCount, int cellWidth, int childW) {
        // Row-major order. Example: index 4 with 3 columns, 300 px cells and a 200 px child is row
        // 1, column 1. The top is 300 and the left is 300 + (300 − 200)/2 = 350, and y becomes 300
        // × 1.2 = 360.
        int row = index / columnCount;
        int col = index % columnCount;
        int ctop = row * cellWidth;
        int cleft = col * cellWidth;

        cleft += (cellWidth - childW) / 2;
        return new Point(cleft, (int) (ctop * heightRatio));
    }

    /**
     * Must be called before any item dialog opens.
     */
    public void setViewInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Can run again on a dialog that is already showing, so the OK button is made visible before
     * the status decides whether to hide it.
     */
    public void bindDialog(View v, RadarItemBean bean) {

        TextView nameText = (TextView) v.findViewById(R.id.aae);
        TextView tipsText = (TextView) v.findViewById(R.id.aaf);
        Button okButton = (Button) v.findViewById(R.id.aag);
        okButton.setVisibility(View.VISIBLE);
        Drawable sexpic;
        nameText.setText(bean.name);
        // sex 1 and sex 0 each get their own icon to the right of the name. Any other value,
        // including the default -1, removes the icon.
        if (bean.sex == 1) {
            sexpic = getResources().getDrawable(R.drawable.s0);
            sexpic.setBounds(0, 0, sexpic.getMinimumWidth(), sexpic.getMinimumHeight());
            nameText.setCompoundDrawables(null, null, sexpic, null);
        } else if (bean.sex == 0) {
            sexpic = getResources().getDrawable(R.drawable.s4);
            sexpic.setBounds(0, 0, sexpic.getMinimumWidth(), sexpic.getMinimumHeight());
            nameText.setCompoundDrawables(null, null, sexpic, null);
        } else {
            sexpic = getResources().getDrawable(R.drawable.s4);
            sexpic.setBounds(0, 0, sexpic.getMinimumWidth(), sexpic.getMinimumHeight());
            nameText.setCompoundDrawables(null, null, null, null);
        }
        // Sent hides the button; the other statuses relabel it.
        if (bean.status == RadarItemStatus.Sent) {
            tipsText.setText("好友请求已发送");
            okButton.setVisibility(View.GONE);
        } else if (bean.status == RadarItemStatus.Friend) {
            tipsText.setText("你们已经是好友了");
            okButton.setText("聊天");
        } else if (bean.status == RadarItemStatus.Add) {
            tipsText.setText("");
            okButton.setText("加为好友");
        } else if (bean.status == RadarItemStatus.Hi) {
            tipsText.setText("请求加你为好友");
            okButton.setText("接受");
        }

    }

    /**
     * Does nothing while handler is null. Add sends a friend request, Friend passes a UserVO built
     * from the bean to the handler as message 2, and Hi accepts the request. Sent does nothing.
     */
    public void handleItemAction(final RadarItemBean bean) {
        if (this.handler != null) {
            try {
                if (bean.status == RadarItemStatus.Add) {
                    StatsTracker.clickButton("friend_radar_addfriend");
                    Selrovel.getInternalService().requestFriend(bean.uid,
                            SourceLabels.sourceCode12, "", new SelrovelApiCallback(getContext()) {
                                @Override
                                public void onSuccess(Object o) {
                                    handleSuccess((Callback.Void) o);
                                }

                                public void handleSuccess(Callback.Void result) {
                                    try {
                                        // Checks the captured bean once the reply arrives. If it
                                        // is still Add, a clone marked Sent goes through
                                        // updateItem, which replaces the stored bean rather than
                                        // editing it.
                                        if (bean.status == RadarItemStatus.Add) {
                                            RadarItemBean cloneBean = bean.clone();
                                            cloneBean.status = RadarItemStatus.Sent;
                                            updateItem(cloneBean);
                                        } else if (bean.status == RadarItemStatus.Sent) {
                                            RadarItemBean cloneBean = bean.clone();
                                            cloneBean.status = RadarItemStatus.Hi;
                                            updateItem(cloneBean);
                                        } else if (bean.status == RadarItemStatus.Hi) {
                                            handleItemAction(bean);
                                        }
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else if (bean.status == RadarItemStatus.Friend) {
                    UserVO userLogin = new UserVO();
                    userLogin.setId(bean.uid);
                    userLogin.setName(bean.name);
                    userLogin.setAvatar(bean.imgUrl);
                    Message msg = handler.obtainMessage(2, userLogin);
                    handler.sendMessage(msg);
                } else if (bean.status == RadarItemStatus.Hi) {
                    Selrovel.getInternalService().acceptFriend(bean.uid,
                            new SelrovelApiCallback(getContext()) {

                                @Override
                                public void onSuccess(Object o) {
                                    handleSuccess((Callback.Void) o);
                                }

                                public void handleSuccess(Callback.Void result) {
                                    // Once acceptance succeeds, the friend notification is cleared
                                    // and a friend_accept command with status build goes to the
                                    // main handler. Only then does the cell become Friend.
                                    FriendsCache.removeFriendNotification(RadarLayout.this.getContext(), bean.uid);
                                    MessageSender.send(
                                            MainHandler.getInstance(),
                                            new CommandRequest("friend_accept", MapTool
                                                    .create().put("uid", bean.uid)
                                                    .put("status", "build").value()));
                                    try {
                                        if (bean.status != RadarItemStatus.Friend) {
                                            RadarItemBean cloneBean = bean.clone();
                                            cloneBean.status = RadarItemStatus.Friend;
                                            updateItem(cloneBean);
                                        }
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
