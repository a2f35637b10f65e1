/*
 * A controller that adds a launch action for opening native screens from a page. "event" with an
 * id records a click and then opens the event post list. "xiaoqu_join" with two non-empty values
 * opens an event-detail deep link through an ACTION_VIEW intent. Any other input does nothing.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.web.bridge.action.ActionResult;

import unnamed.StatsTracker;

public class LaunchController extends Controller {

	public LaunchController(Activity context) {
		super(context);
	}
	
	@ActionAnnotation(isAsyn=false)
	public ActionResult launch(String... args) {
		ActionResult result;
		// Every branch returns null, which BaseController turns into an empty result.
		if (args != null && args.length >= 2) {
			String target = args[0];
			if ("event".equals(target)) {
				launchEvent(args[1]);
			} else if ("xiaoqu_join".equals(target) && args.length >= 3 && !TextUtils.isEmpty(args[1]) && !TextUtils.isEmpty(args[2])) {
				joinEvent(args[1], args[2]);
			}
			result = emptyActionResult();
		} else {
			result = emptyActionResult();
		}
		return result;
	}

	private void launchEvent(String eventId) {
		StatsTracker.clickButtonWithArgs("event_square_recommd_event", new String[] { "event_id=" + eventId });
		EventPostListActivity.start(mContext, eventId);
	}
	
	private void joinEvent(String mId, String eventCode) {
		// Both values are placed into the query exactly as given.
		String eventDetailUrl = String.format("selrovel://go/event_detail?eventId=%s&code=%s", mId, eventCode);
		Uri uri = Uri.parse(eventDetailUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);	
		mContext.startActivity(it);
	}

}
