/*
 * Binds ConnectionVO items to list rows with an avatar, a truncated name and one action picked
 * from the item's connection type: a status icon, an add button, an accept button or an SMS invite
 * button. The add button opens a greeting dialog that sends a friend request. The accept button
 * sends an acceptance. The SMS button hands a filled-in invitation to the SMS app. Request
 * callbacks update the item's connection type first and repaint the row only if its holder still
 * shows that item, so a recycled row is never drawn with another item's result.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

public class ConnectionListAdapter extends ListItemAdapter<ConnectionVO> {

    /**
     * Caches a row's child views. boundItem is the item last bound to the row, and request
     * callbacks compare it by reference before touching these views.
     */
    static class ConnectionHolder {
        LWUserAvatarImage avatarImage;
        TextView nameText;
        ImageView actionIcon;
        Button addButton;
        Button inviteButton;
        Button chatButton;
        Button ignoreButton;
        ConnectionVO boundItem;
    }

    /**
     * The signed-in user's id, or an empty string when the session has none, so the equals call in
     * getView never runs on null.
     */
    private String selfId = null;
    /**
     * Invitation text, read from resources when sendSms finds it blank and kept here afterwards.
     */
    private String smsTemplate = null;
    /**
     * Holds the dialog from showAddDialog so its listeners, which are built before the dialog
     * exists, can dismiss it.
     */
    private Dialog dialog = null;

    public ConnectionListAdapter(Activity activity) {
        super(activity);

        String id = UserSession.getInstance().getUid();
        selfId = id == null ? "" : id;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ConnectionHolder holder;

        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.jj, null);

            holder = new ConnectionHolder();
            holder.avatarImage = (LWUserAvatarImage) row.findViewById(R.id.yj);
            holder.nameText = (TextView) row.findViewById(R.id.qp);
            holder.actionIcon = (ImageView) row.findViewById(R.id.jl);
            holder.addButton = (Button) row.findViewById(R.id.a7o);
            holder.inviteButton = (Button) row.findViewById(R.id.a7p);
            holder.chatButton = (Button) row.findViewById(R.id.a7q);
            holder.ignoreButton = (Button) row.findViewById(R.id.a1x);
            row.setTag(holder);
        } else {
            holder = (ConnectionHolder) row.getTag();
        }

        final ConnectionVO connectionVO = items.get(position);
        holder.boundItem = connectionVO;

        // A recycled row keeps the previous item's visibility, so the action views are hidden
        // before the type check turns one back on.
        hideActions(holder);

        // Listeners are replaced on every bind so they act on this position's item and holder, not
        // on the item the row first showed.
        final ConnectionHolder finalHolder = holder;
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog(connectionVO, finalHolder);
            }
        });

        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptFriend2(connectionVO, finalHolder);
            }
        });

        holder.chatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendSms(connectionVO, finalHolder);
            }
        });

        // The self check wins over the type, so the user's own entry shows the same icon as a
        // "bilateral" one.
        final boolean isSearchSelf = selfId.equals(connectionVO.getId());
        if ("bilateral".equals(connectionVO.getConnectionType()) || isSearchSelf) {
            holder.actionIcon.setImageResource(R.drawable.k5);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else if ("followers".equals(connectionVO.getConnectionType())) {
            holder.inviteButton.setVisibility(View.VISIBLE);
        } else if ("following".equals(connectionVO.getConnectionType())) {
            holder.actionIcon.setImageResource(R.drawable.a3j);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else if ("noncontact".equals(connectionVO.getConnectionType())) {
            holder.addButton.setVisibility(View.VISIBLE);
        }

        //关闭菜单的显示
        holder.ignoreButton.setVisibility(View.GONE);

        final String displayName = !StringUtils.isBlank(connectionVO.getAliasName()) ?
                connectionVO.getAliasName() : connectionVO.getName();

        // The SMS button appears only for NOT_EXISTS entries that are not the user. Both branches
        // set the enabled state and text because a recycled row may carry the other state. If the
        // name equals the stored login id, the button is disabled under a fixed label and a long
        // toast is shown on every bind.
        if (!isSearchSelf && "NOT_EXISTS".equals(connectionVO.getConnectionType())) {
            String myPhoneNumber = PreferenceUtils.getInstance().getStringWithDefault("loginId", "");
            if (TextUtils.equals(connectionVO.getName(), myPhoneNumber)) {
                ToastUtils.showLongToast(activity, R.string.em);
                holder.chatButton.setEnabled(false);
                holder.chatButton.setText("我自己");
                holder.chatButton.setVisibility(View.VISIBLE);
            } else {
                holder.chatButton.setEnabled(true);
                holder.chatButton.setText("短信邀请");
                holder.chatButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.chatButton.setVisibility(View.GONE);
        }

        holder.avatarImage.loadAvatar(connectionVO.getAvatar());
        // The alias is used when it is not blank, otherwise the name; truncateWithDots gets a
        // limit of 14.
        holder.nameText.setText(StringUtils.truncateWithDots(14, displayName));
        return row;
    }


    /**
     * Opens the SMS app with an invitation text for the contact; the user sends it.
     *
     * @param connectionVO
     * @param holder
     */
    protected void sendSms(final ConnectionVO connectionVO, final ConnectionHolder holder) {
        // The contact's name is used as the SMS recipient. Any failure, such as no activity able
        // to handle ACTION_SENDTO, is only logged.
        try {
            Uri smsToUri = Uri.parse("smsto:" + connectionVO.getName());
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);

            if (StringUtils.isBlank(smsTemplate)) {
                smsTemplate = activity.getResources().getString(R.string.a41);
            }
            // Placeholders are replaced in the cached field itself: "_name_" with the user's name
            // and "_query_" with the stored login id.
            smsTemplate = smsTemplate.replace("_name_", UserSession.getInstance().getUserInfo().getName());
            String query = PreferenceUtils.getInstance().getStringWithDefault("loginId", "");

            // If "+86" occurs anywhere in the login id, the first four characters of the id are
            // dropped.
            if (query.indexOf("+86") != -1) {
                query = query.substring(4);
            }
            smsTemplate = smsTemplate.replace("_query_", query);
            mIntent.putExtra("sms_body", smsTemplate);
            StatsTracker.clickButton("friend_search_add_success");
            activity.startActivity(mIntent);
        } catch (Throwable e) {
            Logger2.error("Contact", "can't send sms");
        }
    }

    private void hideActions(ConnectionHolder holder) {
        holder.actionIcon.setVisibility(View.GONE);
        holder.addButton.setVisibility(View.GONE);
        holder.inviteButton.setVisibility(View.GONE);
    }

    /**
     * The first listener sends a friend request tagged sourceCode1 with the typed text and
     * dismisses at once, without waiting for the reply. The second listener only dismisses.
     */
    private void showAddDialog(final ConnectionVO connectionVO, final ConnectionHolder holder) {
        dialog = DialogHelper.showInputDialog(
                activity,
                activity.getString(R.string.gb),
                activity.getString(R.string.cu),
                activity.getString(R.string.a29),
                25, new DialogHelper.InputDialogListener() {
                    @Override
                    public void onInput(String hello) {
                        Selrovel.getInternalService().requestFriend(connectionVO.getId(), SourceLabels.sourceCode1, hello, new SelrovelApiCallback<Callback.Void>(activity) {
                            @Override
                            public void onSuccess(Callback.Void result) {
                                // The item changes even if its row has been recycled, so the next
                                // bind of this item shows the "following" state.
                                connectionVO.setConnectionType("following");
                                if (holder.boundItem == connectionVO) {
                                    hideActions(holder);
                                    holder.actionIcon.setImageResource(R.drawable.a3j);
                                    holder.actionIcon.setVisibility(View.VISIBLE);
                                }
                                StatsTracker.clickButton("friend_search_add_success");
                            }
                        });
                        dialog.dismiss();
                    }
                }, new DialogHelper.InputDialogListener() {
                    @Override
                    public void onInput(String msg) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Accepts the request. On success the item becomes "bilateral" and a still-bound row shows the
     * matching icon. A toast appears, the uid's friend notification is removed, and a
     * "friend_accept" command with the uid and status "build" is sent.
     */
    private void acceptFriend2(final ConnectionVO connectionVO, final ConnectionHolder holder) {
        final String uid = connectionVO.getId();
        Selrovel.getInternalService().acceptFriend(uid, new SelrovelApiCallback<Callback.Void>(activity) {
            @Override
            public void onSuccess(Callback.Void result) {
                connectionVO.setConnectionType("bilateral");
                if (holder.boundItem == connectionVO) {
                    hideActions(holder);
                    holder.actionIcon.setImageResource(R.drawable.k5);
                    holder.actionIcon.setVisibility(View.VISIBLE);
                }
                Toast.makeText(activity, activity.getString(R.string.hl), Toast.LENGTH_SHORT).show();
                FriendsCache.removeFriendNotification(activity,uid);
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("friend_accept", MapTool.create().put("uid", uid).put("status", "build").value()));

            }
        });
    }
}
