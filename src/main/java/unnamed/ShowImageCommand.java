/*
 * Treats itemId as one image URL and shows it in the picture viewer at index 0; run always returns
 * true.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.image.PicViewWithWebviewActivity;

public class ShowImageCommand extends BaseAction {

	public ShowImageCommand(String id, CommandListener listner) {
		super(id, listner);
	}

	@Override
	public void open(Activity activity) {
		PicViewWithWebviewActivity.start(activity, new String[] {itemId}, 0);
	}
	
	@Override
	public boolean run(Activity activity) {
		return true;
	}
}
