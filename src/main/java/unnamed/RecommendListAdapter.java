/*
 * Binds recommended-friend items to rows whose controls depend on the item's status string.
 * "noncontact" offers an add button. "receive" offers accept plus a clickable ignore button.
 * "build" shows a success icon. "send" turns the ignore button into a non-clickable sent label.
 * Adding opens a greeting dialog and sends a friend request; accepting sends an acceptance. On
 * success, each callback switches the clicked row's views to the new state and updates the item's
 * status so later binds draw the same state. A sent request also rewrites the cached
 * recommendation list.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.SystemRecommendFriendVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

public class RecommendListAdapter extends ListItemAdapter<SystemRecommendFriendVO> {

    /**
     * Caches a row's child views; the holder is stored on the row's tag and reused when the row is
     * recycled.
     */
    static class RecommendHolder {
        LWUserAvatarImage avatarImage;
        TextView nameText;
        TextView remarkText;
        Button actionButton;
        Button ignoreButton;
        ImageView successIcon;
        ImageView moreIcon;
    }

    /**
     * Holds the dialog opened by showRequestDialog so its listeners can dismiss it.
     */
    private Dialog dialog = null;

    public RecommendListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        RecommendHolder holder;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.nh, null);

            holder = new RecommendHolder();
            holder.avatarImage = (LWUserAvatarImage) row.findViewById(R.id.yj);
            holder.nameText = (TextView) row.findViewById(R.id.qp);
            holder.remarkText = (TextView) row.findViewById(R.id.a1v);
            holder.actionButton = (Button) row.findViewById(R.id.a1w);
            holder.ignoreButton = (Button) row.findViewById(R.id.a1x);
            holder.successIcon = (ImageView) row.findViewById(R.id.a1y);
            holder.moreIcon = (ImageView) row.findViewById(R.id.jl);

            row.setTag(holder);
        } else {
            holder = (RecommendHolder) row.getTag();
        }

        final SystemRecommendFriendVO systemRecommendFriendVO = items.get(position);
        holder.avatarImage.loadAvatar(systemRecommendFriendVO.getAvatar());
        holder.nameText.setText(systemRecommendFriendVO.getName());
        // These views are captured by the click listeners so the request callbacks can update this
        // row directly.
        final Button ignoreButton = holder.ignoreButton;
        final ImageView addSuccess = holder.successIcon;
        final String title =  systemRecommendFriendVO.getRemark();

        // The add dialog is the default action. "receive" replaces it with accept, and for "build"
        // and "send" the button is hidden, so this listener is never reached.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRequestDialog(systemRecommendFriendVO, v, addSuccess, ignoreButton);
            }
        });

        // Every branch sets each view's visibility because a recycled row arrives in whatever
        // state its last item left it. A status outside these four leaves that state untouched.
        if ( "noncontact".equals(systemRecommendFriendVO.getStatus())) {

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRequestDialog(systemRecommendFriendVO, v, addSuccess, ignoreButton);
                }
            });

            // With no remark, "noncontact" and "send" show a fixed fallback text, while "receive"
            // and "build" hide the remark view.
            if (!TextUtils.isEmpty(title)) {
                holder.remarkText.setText(title);
            } else {
                holder.remarkText.setText("马上加好友查看");
            }

            holder.remarkText.setVisibility(View.VISIBLE);
            holder.ignoreButton.setVisibility(View.GONE);
            holder.successIcon.setVisibility(View.GONE);
            holder.actionButton.setText(activity.getString(R.string.h7));
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);

        } else if ( "receive".equals(systemRecommendFriendVO.getStatus())) {
            //我方收到邀请
            if (!TextUtils.isEmpty(title)) {
                holder.remarkText.setText(title);
                holder.remarkText.setVisibility(View.VISIBLE);
            } else {
                holder.remarkText.setText("");
                holder.remarkText.setVisibility(View.GONE);
            }

            holder.actionButton.setText(activity.getString(R.string.cj));
            holder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    acceptRequest(systemRecommendFriendVO, v, addSuccess, ignoreButton);
                }
            });

            holder.actionButton.setVisibility(View.VISIBLE);
            holder.ignoreButton.setVisibility(View.VISIBLE);
            // Clickability is restored here because a row last bound to "send" had it turned off.
            holder.ignoreButton.setClickable(true);
            holder.ignoreButton.setText("忽略");
            holder.successIcon.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.GONE);

        } else if ( "build".equals(systemRecommendFriendVO.getStatus())) {
            if (!TextUtils.isEmpty(title)) {
                holder.remarkText.setText(title);
                holder.remarkText.setVisibility(View.VISIBLE);
            } else {
                holder.remarkText.setText("");
                holder.remarkText.setVisibility(View.GONE);
            }

            holder.successIcon.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.ignoreButton.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.GONE);

        } else if ("send".equals(systemRecommendFriendVO.getStatus())) {
            if (!TextUtils.isEmpty(title)) {
                holder.remarkText.setText(title);
                holder.remarkText.setVisibility(View.VISIBLE);
            } else {
                holder.remarkText.setText("可能认识的人");
                holder.remarkText.setVisibility(View.VISIBLE);
            }
            holder.successIcon.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.ignoreButton.setVisibility(View.VISIBLE);
            // The ignore button doubles as a status label here and is made non-clickable, so
            // tapping it does nothing.
            holder.ignoreButton.setText("已发送好友请求");
            holder.ignoreButton.setClickable(false);
            holder.moreIcon.setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Shows the accepted state: success icon on, both buttons off.
     */
    private void showAddedState(ImageView addSuccess, Button addButton,
            Button ignoreButton) {
        addSuccess.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        ignoreButton.setVisibility(View.GONE);
    }

    /**
     * Shows the request-sent state: the add button is hidden and the ignore button becomes a
     * non-clickable label.
     */
    private void showRequestSentState(ImageView addSuccess, Button addButton, Button ignoreButton) {
        addSuccess.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        ignoreButton.setVisibility(View.VISIBLE);
        ignoreButton.setText("已发送好友请求");
        ignoreButton.setClickable(false);
    }

    /**
     * Shows a greeting dialog. The first listener sends a friend request tagged sourceCode10 with
     * the typed text and dismisses immediately; the second only dismisses.
     */
    private void showRequestDialog(final SystemRecommendFriendVO connectionVO, final View view,
                                   final ImageView addSuccess, final Button ignoreButton) {
        dialog = DialogHelper.showInputDialog(
                activity,
                activity.getString(R.string.gb),
                activity.getString(R.string.cu),
                activity.getString(R.string.a29),
                25,
                new DialogHelper.InputDialogListener() {
                    @Override
                    public void onInput(String hello) {
                        Selrovel.getInternalService().requestFriend(connectionVO.getId(), SourceLabels.sourceCode10, hello, new SelrovelApiCallback<Callback.Void>(activity, view) {
                            @Override
                            public void onSuccess(Callback.Void result) {
                                // The callback's getView() result is cast to Button and hidden as
                                // the add button, together with the captured icon and ignore
                                // button.
                                Button actionButton = (Button) getView();
                                showRequestSentState(addSuccess, actionButton, ignoreButton);
                                // The status is set first, so the saved list already records
                                // "send" when the cache is cleared and refilled with the adapter's
                                // full item list.
                                connectionVO.setStatus("send");
                                SelrovelCacheHelper.getInstance().clearSystemRecommendFriends();
                                SelrovelCacheHelper.getInstance().saveSystemRecommendFriends(getItems());
                            }
                        });
                        dialog.dismiss();
                    }
                },
                new DialogHelper.InputDialogListener() {
                    @Override
                    public void onInput(String msg) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Records a stats event, then accepts the request. On success the row shows the success icon,
     * the item becomes "build", and a "friend_accept" command with no payload is sent through the
     * main handler.
     */
    private void acceptRequest(final SystemRecommendFriendVO friendNotification,
                               final View view, final ImageView addSuccess, final Button ignoreButton) {
        StatsTracker.clickButton("accept_friend_request_newfriend_page");
        final String uid = friendNotification.getId();
        Selrovel.getInternalService().acceptFriend(uid, new SelrovelApiCallback<Callback.Void>(activity, view, true, getActivity2().getString(R.string.a5p), getActivity2().getString(R.string.a5t)) {
            @Override
            public void onSuccess(Callback.Void result) {
                Button actionButton = (Button) getView();
                showAddedState(addSuccess, actionButton, ignoreButton);
                friendNotification.setStatus("build");
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("friend_accept", null));
            }
        });

    }
}
