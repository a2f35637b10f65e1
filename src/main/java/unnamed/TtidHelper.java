/*
 * Resolves the channel id once and caches it in a static field, using double-checked locking so
 * only the first caller builds it. The config ttid, or a fixed default, is used unless the channel
 * reader returns a non-empty, purely alphanumeric value, which then wins.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class TtidHelper {
    public static String ttid = null;

    public final static String getTtid(Context context) {
        if (ttid == null) {
            synchronized (TtidHelper.class) {
                if (ttid == null) {
                    ttid = ConfigProperties.getProperty("ttid");
                    if (TextUtils.isEmpty(ttid)) {
                        ttid = "YOUR_DEFAULT_TTID";
                    }
                    //是否开启 大航海 渠道号
                    boolean supportTtidV2 = ConfigProperties.getBooleanProperty("use_greatvoyage_ttid", true);
                    if (supportTtidV2) {
                        try {
                            String tempttid = ChannelTtidReader.read(context);

                            if (!TextUtils.isEmpty(tempttid)) {
                                if (isAlphanumeric(tempttid)) {
                                    // 数字和字母组成，无乱码
                                    ttid = tempttid;
                                } else {//存在非数字字母的乱码
                                    Logger2.debug("TtidTools", "ttid非数字和字母，乱码异常");
                                }
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    Logger2.debug("TtidTools", "TtidTools use ttid: " + ttid);
                }
            }
        }
        return ttid;
    }

    /**
     * 是否是数字和字母
     */
    public static boolean isAlphanumeric(String str) {
        for (int i = 0; i < str.length(); i++){
            char c = str.charAt(i);
            if(!Character.isDigit(c) &&  !Character.isLetter(c)){
                return false;
            }
        }
        return true;
    }
}
