/*
 * Opens an event action whose behaviour depends on a numeric enter type parsed from a string. It
 * logs stats clicks, then closes the hosting activity after a delay.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.android.babylon.biz.event.activity.XiaoquWebViewActivity;

public class XiaoquEnterAction extends EventCheckinAction {

	private int enterType = -1;
	private String extra;
	
	public XiaoquEnterAction(String id, String code, String enterType, String extraString, CommandListener listner) {
		super(id, code, listner);
		try{
			if ("0".equals(enterType)){
				StatsTracker.clickButton("xiaoqu_join_event_click");
			}
			// A missing or non-numeric enterType falls back to -1, which opens nothing but still
			// finishes the activity.
			this.enterType = Integer.parseInt(enterType);
		} catch (Exception e){
			e.printStackTrace();
			this.enterType = -1;
		}
		this.extra = extraString;
	}
	
	@Override
	public void open(Activity activity) {
		if(enterType == 0){
			StatsTracker.clickButton("");
			String url = "" + this.itemId +
	            "&nwstatus=" + NetworkUtils3.getNetworkTypeName(activity);
			XiaoquWebViewActivity.start(activity, url, false);
		} else if( enterType == 1){	// send message to xiaoqu
			super.open(activity);
			StatsTracker.clickButton("xiaoqu_send_message_click");

		} else if( enterType == 2) { // xiaoqu guide
			super.open(activity);
			StatsTracker.clickButton("xiaoqu_guide_jump_click");
		}

		// Runs for every enter type, including unknown ones.
		finishAfterDelay(activity);
	}

	private void finishAfterDelay(final Activity activity) {
		// A main-looper handler finishes the activity with RESULT_CANCELED 1800 ms after this
		// call, whatever open did.
		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
		}.sendEmptyMessageDelayed(0, 1800);
	}
}
