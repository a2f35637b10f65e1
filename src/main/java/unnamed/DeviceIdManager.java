/*
 * Stores and reads a device id under the preference key deviceId, and builds a small JSON string
 * holding the UTDevice identifier under device_global_id.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ut.device.UTDevice;

/**
 * 设备id管理类.
 */
public class DeviceIdManager {

    private static DeviceIdManager instance = null;

    /**
     * Creates the single instance lazily; the whole method is synchronized, so concurrent first
     * calls get the same object.
     */
    public static synchronized DeviceIdManager getInstance(){
        if(null == instance)
            instance = new DeviceIdManager();

        return instance;
    }

    /**
     * 保存设备id.
     */
    public void saveDeviceId(String deviceId){
        PreferenceUtils.getInstance().putString2("deviceId",deviceId);
    }

    /**
     * 获取设备id.
     */
    public String getDeviceId(){
        // Returns an empty string when no id has been saved.
        return PreferenceUtils.getInstance().getStringWithDefault("deviceId", "");
    }



    public String buildDeviceJson(Context context){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("device_global_id", UTDevice.getUtdid(context)); //UTDID

        return jsonObject.toJSONString();
    }
}
