/*
 * Opens the user's event flow screen directly. run performs no request and returns true, and the
 * empty item ID is never read.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.event.activity.MyEventFlowActivity;

public class MyEventFlowAction extends BaseAction {

    public MyEventFlowAction(final CommandListener listener) {
        super("", listener);
    }

    @Override
    public boolean run(Activity context) {
        return true;
    }

    @Override
    public void open(Activity context) {
        MyEventFlowActivity.start(context);
    }
}
