/*
 * Gets a device id and caches it in memory and in private SharedPreferences, with the network as a
 * fallback. getDeviceID runs a background lookup in this order: in-memory field, then stored JSON,
 * then a synchronous MTOP request whose id is saved back. getLocalDeviceID checks only memory and
 * storage. clear erases the memory value and the stored JSON.
 */
package android.taobao.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MTOPConnectorHelper;
import android.taobao.common.i.IDeviceIDManager;
import android.text.TextUtils;

import com.taobao.statistic.core.Device;
import com.taobao.statistic.core.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import mtop.sys.newDeviceId.Data;
import mtop.sys.newDeviceId.Request;
import mtop.sys.newDeviceId.Response;

import org.json.JSONObject;

import unnamed.DeviceUtils;
import unnamed.Logger;

public class DeviceIDManager implements IDeviceIDManager {

	private static final String DEVICEID_STORE = "deviceId_store";
	private static final String DEVICEID_JSONINFO = "deviceId_jsoniInfo";
	private static final String DEVICEID_CREATED = "deviceId_created";
	/**
	 * Volatile because the background task writes it and callers' threads read it.
	 */
	private volatile String mDeviceId;
	/**
	 * Becomes true only when storage holds created "1". The remote request sends its inverse as
	 * new_device.
	 */
	private boolean mCreated;
	private static final String DEVICEID = "deviceId";
	private static final String TAG = "DeviceIdManager";
	private static DeviceIDManager sInstance;
	private Future<String> mLastFuture;

	/**
	 * Synchronized, so concurrent first calls still share one instance.
	 */
	public static synchronized DeviceIDManager getInstance() {
		if (sInstance == null) {
			sInstance = new DeviceIDManager();
		}
		return sInstance;
	}

	private DeviceIDManager() {

	}

	@Override
	public void clear(Context context, String appKey) {
		// The created flag stays "1" after clearing, so the next remote request reports new_device
		// as false.
		mDeviceId = null;
		deleteDeviceID(context);
	}

	private String getRemoteDeviceID(Context context) {
		Request request = new Request();
		Device d = DeviceInfo.getDevice(context);
		
		// The request is only sent when this combined string is non-empty; otherwise the method
		// returns null.
		String device_global_id = d.getUdid()+d.getImei()+d.getImsi();
		if (!TextUtils.isEmpty(device_global_id)) {
			request.setDevice_global_id(device_global_id);
			request.setNew_device(!mCreated);
			
			request.setC0(Build.BRAND);
			request.setC1(Build.MODEL);
			request.setC2(DeviceUtils.getResolution(context));// 分辨率
			request.setC3(DeviceUtils.getBasebandVersion(context));// 基带版本
			request.setC4(DeviceUtils.getOsVersion(context));// 系统版本
			request.setC5(DeviceUtils.getWifiMac());// 无线mac地址
			request.setC6(DeviceUtils.getEthernetMac(context));// 以太网mac地址
			
			MTOPConnectorHelper ch = new MTOPConnectorHelper(Response.class);
			ch.setInputObj(request);

			Object obj = ApiRequestMgr.getInstance().syncConnect(ch, null);
			// A null or non-ApiResult reply, or a transport or API failure, yields null with
			// nothing saved.
			if (obj != null && obj instanceof ApiResult) {
				ApiResult result = (ApiResult) obj;
				if (result.isSuccess() && result.isApiSuccess()) {
					Response response = (Response) ((ApiResult) obj).data;
					Data data = (Data) response.getData();
					String deviceid = data.getDevice_id();
					saveDeviceID(context, deviceid);
					return deviceid;
				}

			}
		}
		return null;
	}

	/**
	 * Also loads mCreated as a side effect. Returns null when context is null, nothing is stored,
	 * or the JSON does not parse.
	 */
	private String getSharePreferenceDeviceID(Context context) {
		String deviceInfo = null;
		if(context!=null){
			SharedPreferences deviceIdInfo = context.getSharedPreferences(DEVICEID_STORE, Context.MODE_PRIVATE);
			deviceInfo = deviceIdInfo.getString(DEVICEID_JSONINFO, "");
			String created = deviceIdInfo.getString(DEVICEID_CREATED, "0");
			if(TextUtils.equals(created, "1")){
				mCreated = true;
			}
			Logger.info(TAG, "mydeviceId  getSharedPreferences  deviceInfo:" + deviceInfo);
		}
		String deviceid = null;
		if (!TextUtils.isEmpty(deviceInfo)) {
			try {
				JSONObject json = new JSONObject(deviceInfo);
				deviceid = json.optString(DEVICEID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deviceid;
	}

	private void saveDeviceID(Context context, String deviceid) {
		// An empty id is ignored. Otherwise it stores {"deviceId": id} with created "1", and
		// commit writes synchronously.
		if (!TextUtils.isEmpty(deviceid)) {
			mDeviceId = deviceid;
			Map<String,String> deviceIdInfo = new  HashMap<String, String>();
			deviceIdInfo.put(DEVICEID, deviceid);
			SharedPreferences spf = context.getSharedPreferences(DEVICEID_STORE, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = spf.edit();
			JSONObject json = new JSONObject(deviceIdInfo);
			Logger.info(TAG, "mydeviceId savejson:" + json.toString());

			String deviceinfo = json.toString();
			edit.putString(DEVICEID_JSONINFO, deviceinfo);
			edit.putString(DEVICEID_CREATED, "1");
			edit.commit();
		}
	}

	private void deleteDeviceID(Context context) {
		Logger.info(TAG, "deleteSharePreferenceId");
		SharedPreferences spf = context.getSharedPreferences(DEVICEID_STORE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putString(DEVICEID_JSONINFO, "");
		edit.commit();
	}

	@Override
	public synchronized Future<String> getDeviceID(final Context context, String appKey) {
		// While a lookup is still running, callers get the same Future instead of starting another
		// request.
		if (mLastFuture != null && !mLastFuture.isDone()) {
			Logger.info(TAG, "getDeviceID return last");
		} else {
			Logger.info(TAG, "getDeviceID work");
			FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

				@Override
				public String call() {
					// The storage read must come before the network call, since it sets mCreated
					// for the request.
					if (TextUtils.isEmpty(mDeviceId)) {
						mDeviceId = getSharePreferenceDeviceID(context);
					}
					if (TextUtils.isEmpty(mDeviceId)) {
						mDeviceId = getRemoteDeviceID(context);
					}
					return mDeviceId;
				}
			});
			mLastFuture = task;
			// Each task gets its own executor; shutdown lets the task finish before the thread
			// ends.
			ExecutorService  executor = Executors.newSingleThreadExecutor();
			executor.execute(task);
			executor.shutdown();
		}

		return mLastFuture;
	}

	@Override
	public String getLocalDeviceID(Context context, String appKey) {
		if (TextUtils.isEmpty(mDeviceId)) {
			mDeviceId = getSharePreferenceDeviceID(context);
		}
		return mDeviceId;
	}
}
