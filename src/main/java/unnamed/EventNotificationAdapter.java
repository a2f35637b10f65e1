/*
 * Specializes the notification list for event notifications. Binding reads the item's extension
 * map for post details and a numeric emotion, and the action button answers invites or
 * sub-applications through the SDK's event service. On success the extension is marked accepted,
 * the button switches to its accepted look, a stored count goes up by one and a command is posted
 * on the main handler. isAccepted reads that same extension flag, so a row bound again after
 * success keeps its accepted state.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventTabActivity;
import com.alibaba.android.babylon.biz.notification.common.EventNotificationTypeEnum;
import com.alibaba.android.babylon.biz.notification.common.NotificationVOExtensionKeyEnum;
import com.selrovel.openapi.model.EventNotificationVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Map;

public class EventNotificationAdapter extends NotificationBaseAdapter<EventNotificationVO> {
    public EventNotificationAdapter(Activity context){
        super(context);
    }
    
  
	@Override
    protected void bindItem(final int position, final NotificationViewHolder holder) {
        final EventNotificationVO notification = items.get(position);
        
        // avatar
        bindAvatar(holder, notification.getSender());
        // time
        bindTime(holder, notification.getCreatedAt());
        
        // nick name
        bindTitle(holder, notification.getSender(), notification.getTitle());
        Map<String, Object> extension = notification.getExtension();
        // Each looked-up value is cast straight to String, so it must be a String or null.
        if(extension != null){
       	 String postType = (String)extension.get("postType");
            String thumbnail = (String)extension.get("thumbnail");
        	  String postContent = (String)extension.get("postcontent");
        	  // bindPost also decides between the action button, thumbnail, text area or nothing
        	  // on the right side, before the content line and icon are bound.
        	  bindPost(position, holder,postType, notification.getResourceType(), thumbnail, postContent);
        	  
        	 String _emotion = (String)extension.get("emotion");
       	  // -1 means no emotion. A missing or non-numeric value keeps -1: for example, "3" yields
       	  // 3 and "x" yields -1.
       	  int emotion = -1;
       	  if(!TextUtils.isEmpty(_emotion)){
       		  try{
       	  emotion = Integer.parseInt(_emotion);
       		  } catch (NumberFormatException e) {}
       	  }
       	bindContentText(holder, notification.getContent(), emotion, notification.getResourceType());
       	// Passing 1 as the notification type makes a positive emotion show one fixed drawable
       	// rather than an indexed quick-action icon.
       	bindEmotionIcon(holder, notification.getContent(), notification.getResourceType(), notification.getSender(), emotion, 1);
       	  
       } else {
       	 // With no extension, -1 makes bindContentText show the text. bindEmotionIcon then hides
       	 // the icon, except for invite, deputy and sub-application types with non-empty content.
       	 bindContentText(holder, notification.getContent(), -1, notification.getResourceType());
       	 bindEmotionIcon(holder, notification.getContent(), notification.getResourceType(), notification.getSender(), -1, 1);
       }
    }

    @Override
    protected void onActionClick(final int position, final View v) {
        super.onActionClick(position, v);
        
        final EventNotificationVO notification = items.get(position);
        
        // A null item ends the click with no request. Past this point, the sender and the
        // extension map are used without checks, so both must be present.
        if(notification == null) {
            return;
        }
        
        final String uid = notification.getSender().getId();
        // String.valueOf turns a missing event id into the text "null" rather than a null
        // reference.
        final String eventId = String.valueOf(notification.getExtension().get(NotificationVOExtensionKeyEnum.EVENTID.getValue()));
        final String resourceType = notification.getResourceType();
        
        // The clicked view is the action button, whose plain tag getView and bindActions set to
        // the row holder.
        final NotificationViewHolder holder = (NotificationViewHolder) v.getTag();
        
        // An invite is answered through invitePass with the event id only. A sub-application is
        // answered through approve with the event id, the sender id, the value 1 and the item's
        // start key. Any other resource type sends nothing.
        if(EventNotificationTypeEnum.INVITE.getValue().equals(resourceType)){
            // 回应活动邀请
            Selrovel.getEventService().invitePass(
                    eventId,
                    new SelrovelApiCallback<Callback.Void>(activity, v, true,
                            getActivity2().getString(R.string.a5p), getActivity2().getString(R.string.a5t)) {
                @Override
                public void onSuccess(Callback.Void data) {
                    // Success is forwarded to onApproved, so the flag, button, counter and command
                    // updates run in one place.
                    onApproved(data);
                }
                
                public void onApproved(Callback.Void data){
                    // Storing "true" is what isNotificationAccepted later parses. The button then
                    // shows accepted, the count stored under
                    // EventTabActivity.getFavoriteCountKey() rises by one, and an
                    // event_invite_pass command carrying the event id is sent.
                    notification.getExtension().put(NotificationVOExtensionKeyEnum.ACCEPTED.getValue(), "true");
                    
                    // 切换同意邀请按钮的状态
                    showAccepted(holder);
                    // 增加计数
                    PreferenceUtils.getInstance().putLong2(EventTabActivity.getFavoriteCountKey(),
                            PreferenceUtils.getInstance().getLong(EventTabActivity.getFavoriteCountKey(), 0L) + 1);
                    // 发送邀请通过消息
                    MessageSender.send(MainHandler.getInstance(),
                            new CommandRequest("event_invite_pass",
                                    MapTool.create().put("eventId", eventId).value()));
                }
            });
        } else if (EventNotificationTypeEnum.APPLY_FOR_SUB.getValue().equals(resourceType)) {
            // 回应代理人申请
            Selrovel.getEventService().approve(
                    eventId,
                    uid,
                    1,
                    notification.getStartKey(),
                    new SelrovelApiCallback<Callback.Void>(activity, v, true, 
                            getActivity2().getString(R.string.a5p), getActivity2().getString(R.string.a5t)) {
                
                @Override
                public void onSuccess(Callback.Void data) {
                    // Same success path as the invite branch, except that the counter is written
                    // with put instead of putLong2.
                    onApproved(data);
                }
                
                public void onApproved(Callback.Void data){
                    // Adds one to the stored count, starting from 0 when it is absent, so 4
                    // becomes 5 and a missing value becomes 1.
                    notification.getExtension().put(NotificationVOExtensionKeyEnum.ACCEPTED.getValue(), "true");
                    
                    // 切换“已接受”按钮的状态
                    showAccepted(holder);
                    // 增加计数
                    PreferenceUtils.getInstance().put(
                            EventTabActivity.getFavoriteCountKey(),
                            PreferenceUtils.getInstance().getLong(
                                    EventTabActivity.getFavoriteCountKey(), 0l) + 1);
                    
                    // 发送邀请通过消息
                    MessageSender.send(MainHandler.getInstance(),
                            new CommandRequest("event_invite_pass",
                                    MapTool.create().put("eventId",
                                            eventId).value()));
                }
            });
        }
    }


    @Override
    protected boolean isAccepted(final int position) {
        // Answers from the item's own extension flag, so the result follows whatever onApproved
        // stored.
        final EventNotificationVO notification = items.get(position);
        return isNotificationAccepted(notification);
    }
    
    /**
     * 判断活动邀请是否已接受
     * @param notification
     */
    private boolean isNotificationAccepted(final EventNotificationVO notification){
        boolean accepted = false;
        
        try {
            // Boolean.valueOf is true only for "true", in any letter case. A missing flag becomes
            // "null" and so false, and a null item or extension throws, which leaves false.
            accepted = Boolean.valueOf(String.valueOf(
                    notification.getExtension().get(NotificationVOExtensionKeyEnum.ACCEPTED.getValue())));
        } catch(Exception e){}
        
        return accepted;
    }
}
