package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrovel.openapi.model.UserVO;

import java.io.Serializable;
import java.util.List;

/**
 * 页面路由
 */
public class ActivityLauncher {

    /**
     * 打开Profile Activity
     * @param ctx
     * @param uid
     */
    public static void openProfile(final Context ctx, final String uid) {
        // Implicit intent resolved by its action string. If no activity handles it, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent("com.alibaba.android.selrovel.profile");
        intent.putExtra("uid", uid);
        ctx.startActivity(intent);
    }

    /**
     * openNewMainTab
     * @param context
     */
    public static void openNewMainTab(final Context context) {
        Intent intent = new Intent("com.alibaba.android.selrovel.newmaintab");
        context.startActivity(intent);
    }

    /**
     * 选择成员
     * @param activity
     * @param showGroup 是否显示群组
     * @param requestCode
     * @param filterUsers 需要过滤的用户
     */
    public static void chooseMembers(Activity activity,final Boolean showGroup, final int requestCode,final List<UserVO> filterUsers ){
        Intent intent = new Intent("com.alibaba.android.choosemembers.privatemessage");
        Bundle filterBundle =new Bundle();
        // The cast throws ClassCastException when the list type is not Serializable. A null list
        // is stored as null.
        filterBundle.putSerializable("filterUsers",(Serializable)filterUsers);
        intent.putExtra("filterUsersBundle",filterBundle);
        // the chosen members come back (GlobalCache) rather than a chat with them opening
        intent.putExtra("launchForResult", true);
        // Left out when null, so the receiving screen keeps its own default.
        if (showGroup != null){
            intent.putExtra("showGroup",showGroup);
        }
        activity.startActivityForResult(intent,requestCode);
    }
}
