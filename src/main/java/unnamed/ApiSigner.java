package unnamed;

import android.content.ContextWrapper;

import com.taobao.securityjni.SecretUtil;
import com.taobao.securityjni.tools.DataContext;

import java.util.LinkedHashMap;

/**
 * Signs a gateway API call (device id, hot patch queries) through the security library: the app
 * key, the API name and version, the device's IMEI and IMSI, the JSON data and the timestamp, in
 * that order.
 */
public final class ApiSigner {

    private ApiSigner() {
    }

    public static String sign(ContextWrapper context, String api, String version, String imei, String imsi,
                              String data, String timestamp) {
        String appKey = AppIdentity.getAppKey(context);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("appKey", appKey);
        params.put("api", api);
        params.put("v", version);
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("data", data);
        params.put("t", timestamp);
        DataContext dataContext = new DataContext();
        dataContext.extData = appKey.getBytes();
        return new SecretUtil(context).getExternalSign(params, dataContext);
    }
}
