/*
 * Carries no id; run always returns true, and open routes through UriRouter to the path resolved
 * from a string resource.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.R;

public class SharedRankCommand extends BaseAction {

    public SharedRankCommand(CommandListener listener) {
        super("", listener);
    }

    @Override
    public void open(Activity activity) {
        UriRouter.openPath(activity, R.string.bc);
    }

    @Override
    public boolean run(Activity activity) {
        return true;
    }
}
