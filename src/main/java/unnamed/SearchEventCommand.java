/*
 * Opens the event search screen with no hot words; run returns true without doing anything, so all
 * the work happens in open.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.search.activity.event.SearchEventActivity;

import java.util.ArrayList;

public class SearchEventCommand extends BaseAction {

	public SearchEventCommand(CommandListener listner) {
		super("", listner);
	}

	@Override
	public boolean run(Activity activity) {
		return true;
	}
	
	@Override
	public void open(Activity activity) {
		SearchEventActivity.startWithHotWords(activity, (ArrayList) null);
	}

}
