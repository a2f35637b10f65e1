/*
 * Opens the contact info screen for the user whose ID is the item ID, passing along the caller's
 * source type. run needs no request and returns true.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;

public class FriendInfoAction extends BaseAction {

    private String sourceType;
    public FriendInfoAction(final String uid, String sourceType, final CommandListener listener) {
        super(uid, listener);
        this.sourceType = sourceType;
    }

    @Override
    public boolean run(Activity context) {
        return true;
    }

    @Override
    public void open(Activity context) {
        FriendsInforActivity.launchWithSource(context, itemId, sourceType);
    }
}
