/*
 * Acts on the result Intent of a QR scan. It reads an integer type extra, opens the matching
 * screen (event check-in, user profile, web login confirmation or group join) with that type's
 * extras, and reports whether it acted. handleResultWithCallback can also hand the type and the
 * extras it used to a ResultCallback. handleMenuResult tries that path first and then treats type
 * 6 as a menu-button event sent through the SDK's public platform service.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.scan.WebLoginConfimActivity;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.HashMap;
import java.util.Map;

public final class QrResultHandler {
    /**
     * QRCode 解析结果类型，也就是解析后得到直接打开的内容
     */
    public static final String INTENTKEY_QR_RESULT_TYPE = "QR_CODE_RESULT_TYPE"; // 结果类型
    /**
     * Used as the default when the Intent has no type extra, so such results match no case.
     */
    public static final int QR_CODE_TYPE_USELESS = -1; //无意义

    /**
     * 打开Event页面时传入的参数
     */
    public static final String INTENTKEY_QR_RESULT_EVNET_ID = "QR_CODE_RESULT_EVNET_ID";
    public static final String INTENTKEY_QR_RESULT_EVNET_CODE = "QR_CODE_RESULT_EVNET_CODE";
    public static final int QR_CODE_TYPE_EVENT = 1; //微圈Event

    /**
     * 打开用户页面时传入的参数
     */
    public static final int QR_CODE_TYPE_USER = 2; //微圈用户
    public static final String INTENTKEY_QR_RESULT_USER_ID = "QR_CODE_RESULT_USER_ID";
    public static final String INTENTKEY_QR_RESULT_SCODE = "QR_CODE_RESULT_SCODE";

    /**
     * Web登录界面打开时传入的参数
     */
    public static final int QR_CODE_TYPE_WEB = 3; //网页版登录
    public static final String INTENTKEY_QR_RESULT_WEB = "qrcode";

    /**
     * 群conversation打开时传入的参数
     */
    public static final int QR_CODE_TYPE_JOINGROUP = 4; //群加入
    public static final String INTENTHKEY_QR_JOIN_GROUP_ID = "chatId";
    public static final String INTENTHKEY_QR_JOIN_GROUP_CODE = "code";

    /**
     * Only handleMenuResult acts on this type; handleResultWithCallback passes over it.
     */
    private static final int QR_CODE_TYPE_MENU_BUTTON = 6;

    public static final String MENU_BUTTON_NAME = "MENU_BUTTON_NAME";
    public static final String MENU_BUTTON_TYPE = "MENU_BUTTON_TYPE";
    public static final String QR_CODE_RESULT_PP = "QR_CODE_RESULT_PP";

    /**
     * The handled flag is dropped; callers that need it call handleResultWithCallback directly.
     */
    public static final void handleResult(Activity context, int resultCode, Intent data){
        handleResultWithCallback(context, resultCode, data, null);
    }

    public static final boolean handleMenuResult(Activity context, String ppid, int resultCode, Intent data, Callback<Map<String, Object>> cb){
        boolean isResult = false;
        if(resultCode == Activity.RESULT_OK && data != null && context != null){
            // handled as a plain QR result, so it is not reported as a menu result
            if(handleResultWithCallback(context, resultCode, data, null)){
                return isResult;
            }
            // This point is reached only when the plain handler matched none of its types, so the
            // type is read again for the menu case.
            int qrType = data.getIntExtra(INTENTKEY_QR_RESULT_TYPE, QR_CODE_TYPE_USELESS);
            switch (qrType) {
                case QR_CODE_TYPE_MENU_BUTTON:
                    String buttonName = data.getStringExtra(MENU_BUTTON_NAME);
                    String buttonType = data.getStringExtra(MENU_BUTTON_TYPE);
                    String pp = data.getStringExtra(QR_CODE_RESULT_PP);
                    // All four values must be non-empty; otherwise nothing is sent and false is
                    // returned.
                    if(TextUtils.isEmpty(ppid) || TextUtils.isEmpty(buttonName) || TextUtils.isEmpty(buttonType) || TextUtils.isEmpty(pp)){
                        break;
                    }
                    // cb is handed to the service call, and true here only means that call was
                    // made.
                    Selrovel.getPublicPlatformService().sendEventButtonMessage(ppid, buttonName, buttonType, pp, cb);
                    isResult = true;
                    break;
                default:
                    break;
            }
        }
        return isResult;
    }

    /**
     * Returns true for types 1 to 4, each of which starts a screen from hostActivity. A non-OK
     * result code, a null Intent or a null activity returns false without calling cb.
     */
    public static final boolean handleResultWithCallback(Activity hostActivity, int resultCode, Intent data, ResultCallback cb){
        boolean isResult = false;
        if(resultCode == Activity.RESULT_OK && data != null && hostActivity != null) {
            int qrType = data.getIntExtra(INTENTKEY_QR_RESULT_TYPE, QR_CODE_TYPE_USELESS);
            // The map is built only when there is a receiver, so cb always gets a non-null map.
            HashMap<String, Object> datas = null;
            if(cb != null){
                datas = new HashMap<String, Object>();
            }
            switch (qrType) {
                case QR_CODE_TYPE_EVENT:
                    String id = data.getStringExtra(INTENTKEY_QR_RESULT_EVNET_ID);
                    String sCode = data.getStringExtra(INTENTKEY_QR_RESULT_EVNET_CODE);
                    EventPostListActivity.checkinAndStart(hostActivity, sCode, id);
                    if(datas != null){
                        datas.put(INTENTKEY_QR_RESULT_EVNET_CODE, sCode);
                    }
                    isResult = true;
                    break;
                case QR_CODE_TYPE_JOINGROUP:
                    String groupId = data.getStringExtra(INTENTHKEY_QR_JOIN_GROUP_ID);
                    String code = data.getStringExtra(INTENTHKEY_QR_JOIN_GROUP_CODE);
                    ChatListLauncher.joinGroupConversation(hostActivity, groupId, code);
                    if(datas != null){
                        datas.put(INTENTHKEY_QR_JOIN_GROUP_ID, groupId);
                        datas.put(INTENTHKEY_QR_JOIN_GROUP_CODE, code);
                    }
                    isResult = true;
                    break;
                case QR_CODE_TYPE_USER:
                    String userId = data.getStringExtra(INTENTKEY_QR_RESULT_USER_ID);
                    String uCode = data.getStringExtra(INTENTKEY_QR_RESULT_SCODE);
                    // Only the user ID is used to open the profile; the scanned code is just
                    // passed on to cb.
                    FriendsInforActivity.launchWithSource(hostActivity, userId, SourceLabels.sourceCode2);
                    if(datas != null){
                        datas.put(INTENTKEY_QR_RESULT_USER_ID, userId);
                        datas.put(INTENTKEY_QR_RESULT_SCODE, uCode);
                    }
                    isResult = true;
                    break;
                case QR_CODE_TYPE_WEB:
                    String weblogin = data.getStringExtra(INTENTKEY_QR_RESULT_WEB);
                    // The web case puts nothing in the map, so cb receives it empty.
                    WebLoginConfimActivity.start(hostActivity, weblogin);
                    isResult = true;
                    break;
            }
            // cb runs for every type read, including unmatched ones such as -1 or 6, which arrive
            // with an empty map.
            if(cb != null){
                cb.onResult(qrType, datas);
            }
        }
        return isResult;
    }


    public interface ResultCallback{
        public void onResult(int codeType, HashMap<String, Object> data);
    }

}
