package unnamed;

import android.content.Context;

import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.sdk.android.common.MapTool;

/**
 * Brings the local copy of a contact up to date after a profile was read or changed, and tells
 * the screens that show it ("alias_modified", "profile_modified").
 */
public class ContactProfileUpdater {

    /**
     * Stores the name, alias and avatar of a friend's profile in the local contact table (when
     * the user is a friend) and announces the alias change.
     */
    public static void updateUserProfile(Context context, String uid, UserProfileVO profile) {
        if (uid == null || profile == null) {
            return;
        }
        String currentUid = UserSession.getInstance().getUid();
        ConnectionVO friend = FriendContactDao.queryFriend(currentUid, uid);
        if (friend != null) {
            if (profile.getName() != null) {
                friend.setName(profile.getName());
            }
            friend.setAliasName(profile.getAliasName());
            if (profile.getAvatar() != null) {
                friend.setAvatar(profile.getAvatar());
            }
            FriendContactDao.updateFriend(currentUid, friend);
        }
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("alias_modified",
                MapTool.create().put("uid", uid).put("name", profile.getName())
                        .put("nameAlias", profile.getAliasName()).value()));
    }

    /**
     * Stores a user's new avatar in the local contact table (when the user is a friend) and
     * announces the profile change.
     */
    public static void updateAvatar(String uid, String avatar) {
        if (uid == null) {
            return;
        }
        String currentUid = UserSession.getInstance().getUid();
        ConnectionVO friend = FriendContactDao.queryFriend(currentUid, uid);
        if (friend != null) {
            friend.setAvatar(avatar);
            FriendContactDao.updateFriend(currentUid, friend);
        }
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("profile_modified",
                MapTool.create().put("uid", uid).put("avatar", avatar).value()));
    }
}
