/*
 * Collects device identifiers: the IMSI and IMEI through PhoneInfo, and a security token through
 * SecBody. Each lookup runs through queryOrEmpty, so any Throwable is printed and turned into an
 * empty string. The constructor caches several system services and the context for these lookups.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.taobao.securityjni.SecBody;
import com.taobao.securityjni.tools.PhoneInfo;

public class PhoneInfoCollector {
    private TelephonyManager telephonyManager;
    private SecBody secBody;
    private WifiManager wifiManager;
    private int progress = 0;
    private int progressMax = 100;
    private DisplayMetrics displayMetrics;
    private ContentResolver contentResolver;
    private ConnectivityManager connectivityManager;
    private ActivityManager activityManager;
    private LocationManager locationManager;
    private Context context;

    public PhoneInfoCollector(Context ctx) {
        try {
            // Fails if the context isn't a ContextWrapper or SecBody can't start. The error is
            // swallowed and secBody stays null, so getSecData then returns an empty string.
            secBody = new SecBody((ContextWrapper) ctx);
        } catch (Exception e) {
        }
        telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        displayMetrics = ctx.getResources().getDisplayMetrics();
        contentResolver = ctx.getContentResolver();
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        context = ctx;
    }

    /**
     * One lookup that may throw; queryOrEmpty runs it.
     */
    interface Query {
        String fetch();
    }

    /**
     * Returns the fetched value as is, so a null result from fetch comes back null; only a thrown
     * Throwable yields the empty string.
     */
    private String queryOrEmpty(Query func) {
        String result = "";
        try {
            result = func.fetch();
        } catch (Throwable ioe) {
            ioe.printStackTrace();
        }
        return result;
    }

    public String getImsi() {
        return queryOrEmpty(new Query() {
            public String fetch() {
                return PhoneInfo.getImsi(context);
            }
        });
    }

    public String getImei() {
        return queryOrEmpty(new Query() {
            public String fetch() {
                return PhoneInfo.getImei(context);
            }
        });
    }

    /**
     * time is handed unchanged to getSecBodyData.
     */
    public String getSecData(final String time) {
        return queryOrEmpty(new Query() {
            public String fetch() {
                return secBody.getSecBodyData(time);
            }
        });
    }
}
