/*
 * Binds general notifications with the shared row layout but with the action button turned off, so
 * bindPost shows only post thumbnails, icons or text. Extension parsing matches the event adapter,
 * but notification type 2 makes a positive emotion show a quick-action icon.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.selrovel.openapi.model.NotificationVO;

import java.util.Map;

public class GeneralNotificationAdapter extends NotificationBaseAdapter<NotificationVO> {
    public GeneralNotificationAdapter(Activity context) {
        super(context);
    }
    
    @Override
    protected boolean isActionEnabled() {
        // With actions off, bindActions returns false for every resource type, so no button or
        // event area is shown.
        return false;
    }
    
    @Override
    protected void bindItem(int position, NotificationViewHolder holder) {
        NotificationVO notification = items.get(position);
        
        // avatar
        bindAvatar(holder, notification.getSender());
        
        // time
        bindTime(holder, notification.getCreatedAt());
        
        // nick name
        bindTitle(holder, notification.getSender(), notification.getTitle());
        Map<String, Object> extension = notification.getExtension();
        if(extension != null){
        	 String postType = (String)extension.get("postType");
             String thumbnail = (String)extension.get("thumbnail");
         	  String postContent = (String)extension.get("postcontent");
         	  bindPost(position, holder,postType, notification.getResourceType(), thumbnail, postContent);
         	 String _emotion = (String)extension.get("emotion");
        	  int emotion = -1;
        	  // "2" picks the quick-action item at index 1. An empty or non-numeric value keeps
        	  // -1, which shows the content text and hides the icon for non-invite types.
        	  if(!TextUtils.isEmpty(_emotion)){
        		  try{
        	  emotion = Integer.parseInt(_emotion);
        		  } catch (NumberFormatException e) {}
        	  }
        	  bindContentText(holder, notification.getContent(), emotion, notification.getResourceType());
        	  bindEmotionIcon(holder, notification.getContent(), notification.getResourceType(), notification.getSender(),emotion, 2);
        } else {
        	 bindContentText(holder, notification.getContent(), -1, notification.getResourceType());
        	 bindEmotionIcon(holder, notification.getContent(), notification.getResourceType(), notification.getSender(),-1,2);
        }
    }
}
