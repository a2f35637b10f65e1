/*
 * Binds a burn-type location chat message. bindFrameViews looks up four views and bindContent sets
 * a fixed icon. The state overrides set or clear click handling on clickArea and actionButton
 * together. In the normal state the two directions differ: one listener opens the map directly,
 * and the other marks the message read, opens the map for a result and then removes both
 * listeners. The countdown callbacks hide actionButton and show the remaining seconds in
 * countdownText.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.map.MapActivity;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

import java.util.List;
import java.util.Map;

public class BurnLocationMessageViewHolder extends BurnMessageBinder {

    /**
     * clickArea and actionButton always get the same kind of listener, built separately for each,
     * so every path that clears one also clears the other.
     */
    private View clickArea;
    private ImageView icon;
    private TextView countdownText;
    private TextView actionButton;
	
	@Override
	protected int getTimerType() {
		return 3000;
	}
	
    @Override
    protected void onCountDownFinish() {
		// When the countdown ends, the layout stays as bindCountingDown left it: the action button
		// hidden and the countdown text shown.
		actionButton.setVisibility(View.GONE);
		countdownText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onTick(int totalTimeInS, int timeIntervalInMS, int remainTimeInMS) {
        // Integer division drops the partial second, so 4500 ms remaining is formatted as 4
        // seconds.
        String remainTime = formatDuration(remainTimeInMS / 1000);
        countdownText.setText(remainTime);
    }

    @Override
    protected void onCountDownCancel() {
		// The burned event always carries the FromBurnLBSInfo type with false and 0, whatever
		// direction the message has.
		BurnMessageHelper.postBurnedEvent(conversationId, dataId, ChatMessageType.TypeEnum.FromBurnLBSInfo,
                    false, 0);
    }

    @Override
    protected void bindExpired(Activity activity, ChatModel chatModel) {
		// Clearing both listeners means a tap on an expired message no longer opens the map.
		clickArea.setOnClickListener(null);
		actionButton.setOnClickListener(null);
    }

    @Override
    protected void bindCountingDown(Activity activity, ChatModel chatModel) {
		// While counting down, taps do nothing and only the remaining time is visible.
		clickArea.setOnClickListener(null);
		actionButton.setOnClickListener(null);

		actionButton.setVisibility(View.GONE);
		countdownText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindNormal(Activity activity, ChatModel chatModel) {
		// If the first attachment or the activity is missing, both builders return null, and
		// passing null removes any listener the views already held.
		boolean isToMessage = chatModel.isto();
        if (isToMessage) {
        	MessageVO msgVO = (MessageVO) chatModel.getContent();
    		Map<String, Object> vo = getFirstAttachment(msgVO.getAttachments());
	        clickArea.setOnClickListener(buildMapClickListener(activity, vo));
	        actionButton.setOnClickListener(buildMapClickListener(activity, vo));
        } else {
	        clickArea.setOnClickListener(buildLocationClickListener(activity, chatModel));
	        actionButton.setOnClickListener(buildLocationClickListener(activity, chatModel));
			// Only this branch sets visibility, so the other direction keeps whatever visibility
			// the views already had.
			countdownText.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
		}
    }

    /**
     * Returns null for a null or empty list, otherwise the first map; any further attachments are
     * ignored.
     */
    private Map<String, Object> getFirstAttachment(List<Map<String, Object>> attachments) {
    	if (attachments == null || attachments.isEmpty()) {
            return null;
        }
    	
    	return attachments.get(0);
    }
    
    private View.OnClickListener buildMapClickListener(final Activity activity, final Map<String, Object> vo) {
    	View.OnClickListener l = null;
    	if (vo != null && activity != null) {
	        // Title and coordinates are read once, when the listener is built, so a click uses the
	        // values seen at bind time.
	        final String title = (String) vo.get("title");
	        final String lat = (String) vo.get("latitude");
	        final String log = (String) vo.get("longitude");

	        l = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MapActivity.startMapWithNaviFlag(activity, title, lat, log, true);
				}
			};
    	}
    	
		return l;
	}

    private View.OnClickListener buildLocationClickListener(final Activity activity, final ChatModel chatModel) {
		View.OnClickListener l = null;
        MessageVO msgVO = (MessageVO) chatModel.getContent();
		Map<String, Object> vo = getFirstAttachment(msgVO.getAttachments());
	    if (vo != null && activity != null) {
	        final String title = (String) vo.get("title");
	        final String lat = (String) vo.get("latitude");
	        final String log = (String) vo.get("longitude");
	
	        l = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The message is marked read before the map opens. Both listeners are removed
					// after launching, so a second tap cannot reopen it.
					BurnMessageHelper.markBurnRead(activity, chatModel, true);
					Intent intent = new Intent(activity, MapActivity.class);
	                intent.putExtra("title", title);
	                intent.putExtra("lat", lat);
	                intent.putExtra("log", log);
	                intent.putExtra("showNaviFlag", true);
                    intent.putExtra("conversationId", BaseChatViewHolder.conversationId);
                    intent.putExtra("messageId", chatModel.getDataId());
                    intent.putExtra("isShowShareBtn", false);
	                // Started for a result with request code 11; the extras carry the coordinates,
	                // the static conversation id and this message's data id.
	                activity.startActivityForResult(intent, 11);
	                clickArea.setOnClickListener(null);
		    		actionButton.setOnClickListener(null);
				}
			};
	    }
		
		return l;
	}

	@Override
	protected ChatMessageType.TypeEnum getMessageBurnType(ChatModel chatModel) {
		boolean isToMessage = chatModel.isto();
		// isto selects ToBurnLBSInfo, otherwise FromBurnLBSInfo.
		return isToMessage ? ChatMessageType.TypeEnum.ToBurnLBSInfo: ChatMessageType.TypeEnum.FromBurnLBSInfo;
	}

	@Override
	protected void bindContent(Activity activity, boolean isToMessage,
			MessageVO messageVO, int position) {
		icon.setImageResource(R.drawable.a4z);
	}

	@Override
	protected void bindFrameViews(AbsChatItemFrameView fl) {
		// This must run before any bind method or setContentContextMenu, since they all
		// dereference these fields.
		clickArea = fl.findViewById(R.id.pc);
    	icon = (ImageView) fl.findViewById(R.id.pd);
		countdownText = (TextView) fl.findViewById(R.id.pe);
    	actionButton = (TextView) fl.findViewById(R.id.pf);
	}

	@Override
	protected int getFromLayoutRes() {
		return R.layout.dd;
	}

	@Override
	protected int getToLayoutRes() {
		return R.layout.de;
	}

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener createContextMenuListener) {
        super.setContentContextMenu(createContextMenuListener);

        // The click area gets the same context-menu listener as the content passed to the base
        // class.
        clickArea.setOnCreateContextMenuListener(createContextMenuListener);

    }

}
