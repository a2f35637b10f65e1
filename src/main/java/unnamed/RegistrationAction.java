/*
 * Opens a registration web page whose URL carries the session's access token as a query parameter.
 * No request runs first, so run returns true.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.web.WhiteLinkLoadActivity;

public class RegistrationAction extends BaseAction {

    public RegistrationAction(final CommandListener listener) {
        super("", listener);
    }

    @Override
    public void open(Activity context) {
        final String url = "https://www.social-app.example/registration/index.htm?token=".
                concat(UserSession.getInstance().getAccessToken());
        WhiteLinkLoadActivity.start(context, url);
    }

    @Override
    public boolean run(Activity context) {
        return true;
    }
}
