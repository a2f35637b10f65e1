/*
 * Static helpers for an Android client that do not depend on each other. They check whether a
 * service class is running, classify strings as letters-only or digits-only, format byte counts,
 * hand out view IDs, test Gson elements for emptiness and read a whole stream into one string. The
 * only shared state is the view-ID counter, which any thread may advance.
 */
package com.selvanix.xiamisdk.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonUtil {

    public static <T extends Service> boolean isServiceRunning(Class<T> service, Context context) {
        boolean ret = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningServiceInfo> serviceList = am
                    .getRunningServices(Integer.MAX_VALUE);
            // Compares the service's fully qualified class name with each running service the
            // ActivityManager reports; if the system service is unavailable the result is false.
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                if (service.getName().equals(serviceInfo.service.getClassName())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public static boolean isAllEnglish(String text) {
        if (text == null) {
            return true;
        }
        // Null counts as English, but an empty string does not, because the pattern needs at least
        // one ASCII letter or whitespace character; any digit or punctuation makes the result
        // false.
        return text.matches("[a-zA-Z\\s]+");
    }

    /**
     * 格式化字节数为可读字符串。
     * 
     * @param v 字节数
     * @return 可读字符串
     */
    public static String toReadableSize(long v) {
        String result;
        if (v < 1024) {
            result = v + " B";
        } else {
            // z is the whole power of 1024 at or below v. For example, v = 1536 gives
            // log(1536)/log(1024) ≈ 1.06, so z = 1, the unit is 'K' and the output is "1.5 KB".
            int z = (int) (Math.log(v) / Math.log(1024));
            String unit = String.valueOf("KMGTPE".charAt(z - 1));
            result = String.format(Locale.ENGLISH, "%.1f %sB", v / Math.pow(1024, z), unit);
        }
        return result;
    }

    /**
     * Shared by every caller of generateViewId; it starts at 1 and rolls over to 1, so 0 is never
     * handed out.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link android.view.View#setId(int)}. This value
     * will not collide with ID values generated at build time by aapt for R.id.
     * 
     * @return a generated ID value
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the
            // range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            // If another thread advanced the counter between get and compareAndSet, the set fails
            // and the loop retries with the fresh value, so concurrent callers get distinct IDs.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static boolean isNull(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return true;
        }
        String temp = data.toString();
        // Besides JSON null, an empty array or object counts as null; for example, a JsonArray
        // with no elements serializes to "[]" and returns true.
        if ("null".equals(temp) || "".equals(temp) || "[]".equals(temp) || "{}".equals(temp)) {
            return true;
        }
        return false;
    }

    public static String convertStreamToString(InputStream is) {

        if (is == null)
            return null;
        // 逐行读取并拼接（不保留换行符）
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // A read error is only printed; whatever was appended before it is still returned, and
            // the reader and stream are closed either way.
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static boolean isDigits(String str) {
        boolean bDigits = false;
        // Null or empty input gives false; Character.isDigit also accepts non-ASCII Unicode
        // digits, so those pass too.
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return bDigits;
                }
            }
            bDigits = true;
        }
        return bDigits;

    }
}
