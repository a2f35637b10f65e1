package android.taobao.apirequest;

import unnamed.Logger4;

/**
 * Logs the API calls that failed.
 */
public class ApiResMonitor {

    private ApiResMonitor() {
    }

    public static void report(ApiResult result, String apiName) {
        Logger4.warn("ApiResMonitor", apiName + " failed: " + result.errCode + " " + result.errDescription);
    }
}
