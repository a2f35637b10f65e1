/*
 * Opens a screen by resolving a URI from a string resource through the router. The router is
 * handed the menu extras setter, which writes the event-tab extras, and the resolved intent is
 * then started.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.babylon.R;

public class HomeTabAction extends BaseAction {

    public HomeTabAction(final CommandListener listener) {
        super("", listener);
    }

    @Override
    public boolean run(Activity context) {
        return true;
    }

    @Override
    public void open(Activity activity) {
        String uri = activity.getString(R.string.we);
        Intent intent = UriRouter.resolveIntent(activity, uri,
                MenuExtrasSetter.getInstance());
        activity.startActivity(intent);
    }
}
