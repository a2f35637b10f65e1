/*
 * Answers permission questions about a feed and its comments. It reads the feed's operation map,
 * its extension map and the signed-in uid held by UserSession. Kick checks combine an allowed
 * operation with a test that the target is not the current user. Role checks compare a stored role
 * with 0 or 10.
 */
package unnamed;

import android.text.TextUtils;

import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.UserVO;

import java.util.Map;

public class FeedPermissions {

    /**
     * A key that is absent counts as neither denied nor allowed, so this method and
     * isOperationAllowed can both return false.
     */
    public static boolean isOperationDenied(Map<String, Boolean> operationMap, String operation) {
        return operationMap != null && operationMap.containsKey(operation) && !operationMap.get(operation);
    }

    public static boolean isOperationAllowed(Map<String, Boolean> operationMap, String operation) {
        return operationMap != null && operationMap.containsKey(operation) && operationMap.get(operation);
    }
    public static boolean hasExtension(FeedVO feedVO, String extensionName) {
        return feedVO != null && feedVO.getExtension() != null && feedVO.getExtension().containsKey(extensionName);
    }

    public static boolean canKickMember(FeedVO feedVO) {

        boolean canKickMember = false;
        // A feed with no publisher, or with an empty publisher id, counts as someone else's.
        if (feedVO != null && !isCurrentUser(feedVO.getPublisher())) {
            // The full kickMembers right decides alone. Otherwise kickBelowAdminMembers applies
            // only when the feed's role extension is neither 0 nor 10, and a missing role
            // extension passes that test.
            if (isOperationAllowed(feedVO.getOperationMap(), "kickMembers")) {
                canKickMember = true;
            } else if (isOperationAllowed(feedVO.getOperationMap(), "kickBelowAdminMembers") &&
                    !isMemberRole(feedVO) && !isAdminRole(feedVO)) {
                canKickMember = true;
            }
        }
        return canKickMember;
    }
    public static boolean hasKickPermission(FeedVO feedVO){
            return (feedVO != null && !isCurrentUser(feedVO.getPublisher())) && (isOperationAllowed(feedVO.getOperationMap(), "kickMembers") || isOperationAllowed(feedVO.getOperationMap(), "kickBelowAdminMembers"));
    }
    /**
     * Unlike canKickMember, the target here is the given uid, and no role is checked.
     */
    public static boolean canKickOthers(FeedVO feedVO,String uid){
        boolean canKickOthers = false;
        if(feedVO != null && !(UserSession.getInstance().getUid().equals(uid))) {
            if (isOperationAllowed(feedVO.getOperationMap(), "kickMembers")) {
                canKickOthers = true;
            }else if(isOperationAllowed(feedVO.getOperationMap(), "kickBelowAdminMembers")){
                canKickOthers = true;
            }
        }
        return canKickOthers;
    }

    private static boolean isCurrentUser(UserVO publisher) {
        return publisher != null && !TextUtils.isEmpty(publisher.getId()) && UserSession.getInstance().getUid().equals(publisher.getId());
    }

    public static boolean isMemberRole(FeedVO feedVO) {
        // The stored value is cast to Integer, so a role held in any other type throws
        // ClassCastException.
        return hasExtension(feedVO, "role") && Integer.valueOf(0).equals((Integer) feedVO.getExtension().get("role"));
    }

    public static boolean hasSetAdminRight(Map<String,Boolean> map){
        return isOperationAllowed(map,"setAdminRight");
    }

    public static boolean hasKickBelowAdmin(Map<String,Boolean> map){
        return isOperationAllowed(map,"kickBelowAdminMembers");
    }

    public static boolean isAdminRole(FeedVO feedVO) {
        return hasExtension(feedVO, "role") && Integer.valueOf(10).equals((Integer) feedVO.getExtension().get("role"));
    }

    public static boolean isMemberComment(CommentVO commentVO) {
        // A null role equals neither 0 nor 10, so such a comment is neither a member nor an admin
        // comment.
        return Integer.valueOf(0).equals(commentVO.getRole());
    }

    public static boolean isAdminComment(CommentVO commentVO) {
        return Integer.valueOf(10).equals(commentVO.getRole());
    }
}
