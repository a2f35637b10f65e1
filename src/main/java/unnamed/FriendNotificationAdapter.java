/*
 * Shows friend notifications as rows whose buttons and labels follow the notification status:
 * recommend offers a send-request button, receive offers accept and ignore, send shows a disabled
 * sent marker, and build shows the added icon. The ignore button calls the notification service
 * and, on success, removes the item, refreshes and saves the remaining list to the cache.
 * sendFriendRequest opens an input dialog held in the dialog field and sends the typed message;
 * acceptFriendRequest accepts, updates the friend in FriendContactDao and posts a friend_accept
 * command. Both change the row's views directly and set the item's status, so a later rebind shows
 * the same state.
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
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

/**
 * 记录好友通知列表适配器
 * 
 */
public class FriendNotificationAdapter extends ListItemAdapter<FriendNotificationVO> {
    /**
     * Set by sendFriendRequest and dismissed by its two listeners; only the most recently opened
     * dialog is reachable.
     */
    private Dialog dialog = null;

    public FriendNotificationAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        NotificationViewHolder vh = null;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.ha, null);
            vh = new NotificationViewHolder();
            vh.avatarImage = (LWUserAvatarImage) view.findViewById(R.id.yj);
            vh.nameText = (TextView) view.findViewById(R.id.qp);
            vh.sourceText = (TextView) view.findViewById(R.id.a1v);
            vh.actionButton = (Button) view.findViewById(R.id.a1w);
            vh.ignoreButton = (Button) view.findViewById(R.id.a1x);
            vh.addSuccessIcon = (ImageView) view.findViewById(R.id.a1y);
            vh.arrowIcon = (ImageView) view.findViewById(R.id.jl);
            view.setTag(vh);
        } else {
            vh = (NotificationViewHolder) view.getTag();
        }

        FriendNotificationVO friendNotification = items.get(position);
        vh.avatarImage.loadAvatar(friendNotification.getAvatar());
        vh.nameText.setText(StringUtils.truncateWithDots(14, friendNotification.getName()));

        final String memberId = friendNotification.getId();
        final Button ignore = vh.ignoreButton;
        final ImageView addSuccess = vh.addSuccessIcon;
        final FriendNotificationVO notificationVo = friendNotification;
        // Set on every bind, whatever the status, so a recycled view targets this row's
        // notification.
        vh.ignoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Selrovel.getNotificationService().disableFriendNotification(memberId, 
						new SelrovelApiCallback(activity, view) {

							@Override
							public void onSuccess(Object o) {
								handleSuccess((Callback.Void) o);
							}

							public void handleSuccess(Callback.Void result) {
								// 请求成功，删除邀请列表消息
								items.remove(notificationVo);
								// The captured notification is removed from items by equals, and
								// the whole remaining list is then saved.
								notifyDataSetChanged();
								SelrovelCacheHelper.getInstance().saveFriendNotifications(items);
							}
                	
                });
			}
        	
        });
        
        // Builds the source line from the remark and the label for the source code. When both
        // exist, any text from the last 来源 marker on is cut and a fresh one appended: remark "hi
        // 来源:x" with label "Y" becomes "hi   来源:Y". Source code 4 is rewritten only for receive
        // items and otherwise keeps the remark as is; with no remark the line is 来源: plus the
        // label, and with no label the remark stands.
        String source = friendNotification.getRemark();  
        String sourceLabel = SourceLabels.sourceLabel(friendNotification.getSource());
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(sourceLabel)) {
        	if (friendNotification.getSource() == 4) {
        		if ("receive".equals(friendNotification.getStatus())) {
            		if (source.indexOf("来源") != -1) {
            			source = source.substring(0, source.lastIndexOf("来源"));
        			}
            		source = source + "  来源:" + sourceLabel;
        		}
        	} else {
        		if (source.indexOf("来源") != -1) {
        			source = source.substring(0, source.lastIndexOf("来源"));
        		}
        		source = source + "  来源:" + sourceLabel;
			}
		} else if (!TextUtils.isEmpty(sourceLabel)) {
			source = "来源:" + sourceLabel;
		}
        
        // Every branch sets the visibility of the source text, both buttons and both icons, since
        // a recycled row may carry another status's layout.
        if ("recommend".equals(friendNotification.getStatus())) {
        	vh.actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
            		sendFriendRequest(notificationVo, v, addSuccess, ignore);
				}
        		
        	});
        	
        	if (!TextUtils.isEmpty(source)) {
        		vh.sourceText.setText(source);
			} else {
				// Recommend rows with no source show a fixed fallback text; send rows do the same.
				vh.sourceText.setText("通讯录好友");
			}    	
            vh.sourceText.setVisibility(View.VISIBLE);
            vh.ignoreButton.setVisibility(View.GONE);
            vh.addSuccessIcon.setVisibility(View.GONE);
            vh.actionButton.setText(activity.getString(R.string.h7));
            vh.actionButton.setVisibility(View.VISIBLE);
            vh.arrowIcon.setVisibility(View.GONE);
        } else if ("receive".equals(friendNotification.getStatus())) {
        	if (!TextUtils.isEmpty(source)) {
        		vh.sourceText.setText(source);
        		vh.sourceText.setVisibility(View.VISIBLE);
        	} else {
        		vh.sourceText.setText("");
        		vh.sourceText.setVisibility(View.GONE);
        	}
            vh.actionButton.setText(activity.getString(R.string.cj));
            vh.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	acceptFriendRequest(notificationVo, v, addSuccess, ignore);
                }
            });
            
            vh.actionButton.setVisibility(View.VISIBLE);
            vh.ignoreButton.setVisibility(View.VISIBLE);
            // Restores clickability and text, which a recycled send row leaves disabled and
            // showing the sent marker.
            vh.ignoreButton.setClickable(true);
            vh.ignoreButton.setText("忽略");
            vh.addSuccessIcon.setVisibility(View.GONE);
            vh.arrowIcon.setVisibility(View.GONE);
        } else if ("build".equals(friendNotification.getStatus())) {
        	if (!TextUtils.isEmpty(source)) {
        		vh.sourceText.setText(source);
        		vh.sourceText.setVisibility(View.VISIBLE);
        	} else {
        		vh.sourceText.setText("");
        		vh.sourceText.setVisibility(View.GONE);
        	}
            vh.addSuccessIcon.setVisibility(View.VISIBLE);
            vh.actionButton.setVisibility(View.GONE);
            vh.ignoreButton.setVisibility(View.GONE);
            vh.arrowIcon.setVisibility(View.GONE);
        } else if ("send".equals(friendNotification.getStatus())) {
        	if (!TextUtils.isEmpty(source)) {
        		vh.sourceText.setText(source);
        		vh.sourceText.setVisibility(View.VISIBLE);
        	} else {
        		vh.sourceText.setText("通讯录好友");
        		vh.sourceText.setVisibility(View.VISIBLE);
        	}
            vh.addSuccessIcon.setVisibility(View.GONE);
        	vh.actionButton.setVisibility(View.GONE);
            vh.ignoreButton.setVisibility(View.VISIBLE);
            vh.ignoreButton.setText("已发送");
            vh.ignoreButton.setClickable(false);
            vh.arrowIcon.setVisibility(View.GONE);
        }
        
        return view;
    }
    
    /**
     * Shown after an accept: only the added icon remains.
     */
    private void showAdded(ImageView addSuccess, Button addButton, Button ignoreButton){
        addSuccess.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        ignoreButton.setVisibility(View.GONE);
    }

    /**
     * Shown after a request: the action button hides and the ignore button becomes a disabled sent
     * marker.
     */
    private void showRequested(ImageView addSuccess, Button addButton, Button ignoreButton){
        addSuccess.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        ignoreButton.setVisibility(View.VISIBLE);
        ignoreButton.setText("已发送");
        ignoreButton.setClickable(false);        
    }    
    
    private void sendFriendRequest(final FriendNotificationVO friendNotification, final View view, final ImageView addSuccess, final Button ignoreButton){
    	// A new dialog is created and shown on each tap and stored in the field so its listeners
    	// can dismiss it.
    	dialog = DialogHelper.createInputDialog(activity, 
        		activity.getString(R.string.gb), 
        		activity.getString(R.string.cu), 
        		activity.getString(R.string.a29), 
        		25, 
        		new DialogHelper.InputDialogListener() {
					@Override
					public void onInput(String message) {
						// 发送请求
						activity.getResources().getString(R.string.o_);
						// Sends the typed message with SourceLabels.sourceCode4; the dialog is
						// dismissed right after the call, without waiting for the reply.
						Selrovel.getInternalService().requestFriend(friendNotification.getId(),
		                        SourceLabels.sourceCode4,message, new SelrovelApiCallback(activity, view) {
		                    @Override
		                    public void onSuccess(Object o) {
		                        handleSuccess((Callback.Void) o);
		                    }

		                    public void handleSuccess(Callback.Void result) {
		                        // 好友请求已发送, 更新按钮状态
			                	Button rightButton = (Button)getView();
			                	showRequested(addSuccess, rightButton, ignoreButton);		                			                	
		                        // Setting the status keeps the row in the sent state when it is
		                        // bound again.
		                        friendNotification.setStatus("send");		                        
		                    }
		                });						
						dialog.dismiss();
					}
        		}, 
        		new DialogHelper.InputDialogListener() {
					@Override
					public void onInput(String message) {
						// Cancel only closes the dialog.
						dialog.dismiss();
					}
        		});
        dialog.show();              
    	
    }

    private void acceptFriendRequest(final FriendNotificationVO friendNotification, final View view, final ImageView addSuccess, final Button ignoreButton){
        // The tap is recorded before the request is sent.
        StatsTracker.clickButton("accept_friend_request_newfriend_page");

        final String uid = friendNotification.getId();
        Selrovel.getInternalService().acceptFriend(uid,
                new SelrovelApiCallback(activity, view, true, getActivity2().getString(R.string.a5p), getActivity2().getString(R.string.a5t)) {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((Callback.Void) o);
                    }

                    public void handleSuccess(Callback.Void result) {
                    	Button rightButton = (Button)getView();
                    	showAdded(addSuccess, rightButton, ignoreButton);
                		friendNotification.setStatus("build");
                		
                        // Builds the local friend record from the notification's id, avatar and
                        // name only.
                        ConnectionVO vo = new ConnectionVO();
                        vo.setId(friendNotification.getId());
                        vo.setAvatar(friendNotification.getAvatar());
                        vo.setName(friendNotification.getName());
                        FriendContactDao.updateFriend(uid, vo);
                        // Posts a friend_accept command with no payload to the main handler after
                        // the local update.
                        MessageSender.send(MainHandler.getInstance(), new CommandRequest("friend_accept", null));                        
                    }
                });         
            
    }

   
    static class NotificationViewHolder {
        LWUserAvatarImage avatarImage;
        TextView nameText;
        TextView sourceText;
        Button actionButton;
        Button ignoreButton;
        ImageView addSuccessIcon;
        ImageView arrowIcon;
    }
}
