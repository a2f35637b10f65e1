package android.taobao.common.i;

import android.content.Context;

import java.util.concurrent.Future;

/**
 * Gives the device id of an app key: the one kept locally, or one fetched when none is kept.
 */
public interface IDeviceIDManager {

    Future<String> getDeviceID(Context context, String appKey);

    String getLocalDeviceID(Context context, String appKey);

    void clear(Context context, String appKey);
}
