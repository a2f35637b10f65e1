/*
 * Opens the user's event tab screen with no prior request. run returns true, and open starts the
 * activity using only the context.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.event.activity.MyEventTabActivity;

public class MyEventTabAction extends BaseAction {
    public MyEventTabAction(final CommandListener listener) {
        super("", listener);
    }

    @Override
    public boolean run(Activity context) {
        return true;
    }

    @Override
    public void open(Activity context) {
        MyEventTabActivity.start(context);
    }
}
