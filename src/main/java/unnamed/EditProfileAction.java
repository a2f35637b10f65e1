/*
 * Opens the profile editor for the logged-in user with no request beforehand. run always returns
 * true, and open reads the user ID and avatar from the current session.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.profile.activity.EditProfileActivity;

public class EditProfileAction extends BaseAction {

    public EditProfileAction(final CommandListener listener) {
        super("", listener);
    }

    @Override
    public void open(Activity context) {
        EditProfileActivity.start(
                context, UserSession.getInstance().getUid(),
                UserSession.getInstance().getAvatar()
        );
    }

    @Override
    public boolean run(Activity context) {
        return true;
    }
}
