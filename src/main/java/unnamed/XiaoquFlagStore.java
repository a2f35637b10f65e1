/*
 * Looks up one string value in a per-user JSON object kept in preferences under the uid plus
 * "_xiaoqu_flag". Returns null when the stored text is missing or empty, when the key is absent,
 * or when reading or parsing throws.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class XiaoquFlagStore {
    public static String getXiaoquFlag(String type) {
        String resultType = null;
        try {
            String flagContent = PreferenceUtils.getInstance().getStringWithDefault(getFlagKey(), null);
            if (!TextUtils.isEmpty(flagContent)) {
                JSONObject flagType = JSONObject.parseObject(flagContent);
                if (flagType != null && flagType.containsKey(type)) {
                    resultType = flagType.getString(type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultType = null;
        }
        return resultType;
    }
    private static String getFlagKey() {
        return UserSession.getInstance().getUid() + "_xiaoqu_flag";
    }
}
