package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.dp.DeviceSecuritySDK;
import com.ut.device.UTDevice;

/**
 * The device's security data sent with sign-in, registration and code requests, and with the
 * push link's registration.
 */
public class SecurityTokenProvider {

    /**
     * The device security SDK's token for this device (set up by AppInitializer.initSecurity).
     */
    public static String getSecurityToken(Context context) {
        return DeviceSecuritySDK.getInstance(context).getSecurityToken();
    }

    /**
     * The id the server gave this device (kept by DeviceIdManager); until it has given one, the
     * installation's utdid.
     */
    public static String getDeviceId(Context context) {
        String deviceId = DeviceIdManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UTDevice.getUtdid(context);
        }
        return deviceId;
    }
}
