/*
 * Opens a screen by routing a string-resource path. It has no item ID or listener, and run always
 * returns true.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.R;

public class MessageAction extends BaseAction {

    public MessageAction() {
        super(null, null);
    }

    @Override
    public boolean run(Activity context) {
        return true;
    }

    @Override
    public void open(Activity activity) {
        UriRouter.openPath(activity, R.string.wh);
    }
}
