/*
 * Checks with a remote service whether a hot patch is available, and downloads and applies it.
 * queryHotPatch throttles requests to one per 7200000 ms (two hours), unless told to ask now. It
 * hands a new instance to HotPatchLoader, which calls query with the current main and patch
 * versions. If no device id is stored, one is requested and saved before the patch query.
 * Otherwise the patch query goes straight out. The response either turns support off and unhooks
 * every hooked method, or gives download details. The download callback loads and applies the
 * patch on a background pool.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.securityjni.tools.PhoneInfo;

import org.json.JSONException;

public class HotPatchManager implements HotPatchQuery{

    /** 主版本号 */
    private String mainVersion;
    /** 补丁版本号  */
    private String patchVersion;

    /**
     * 启动热修复相关
     */
    public static void queryHotPatch(boolean isRequestNow){
        // Defaults to 0 when no time has been stored, so the first call always passes the two-hour
        // check.
        long lastQueryTime = PreferenceUtils.getInstance().getLong("QUERY_FREQUENCY_KEY", 0L);
        long nowQueryTime = System.currentTimeMillis();
        // The logged boolean is true when the last query was under two hours ago, i.e. when no
        // request would be made on the time check alone.
        Log.d("hotpatch",String.format("lastQueryTime:%d ,nowTime:%d,is request %s",lastQueryTime,nowQueryTime,(nowQueryTime - lastQueryTime) < 7200000L));
        if((nowQueryTime - lastQueryTime) >= 7200000L || isRequestNow) {
            // Stores the time before the query is sent, so a failed request still counts toward
            // the two-hour throttle.
            PreferenceUtils.getInstance().putLong2("QUERY_FREQUENCY_KEY",nowQueryTime);
            HotPatchManager query = new HotPatchManager();
            HotPatchLoader.getInstance().queryPatch(query,"android_selrovel_hotpatch");
        }
    }

    @Override
    public void query(Application app,String mainVersion,String patchVersionCode) {
        // Stored on the instance because buildQueryParams reads them when the request body is
        // built.
        this.mainVersion = mainVersion;
        this.patchVersion = patchVersionCode;

        String imsi = PhoneInfo.getImsi(app);
        String imei = PhoneInfo.getImei(app);

        // An empty stored id sends control to requestDeviceId, which issues the patch query only
        // after a device id arrives and has been saved.
        String deviceId = DeviceIdManager.getInstance().getDeviceId();
        //如果deviceId不存在则先去申请一个
        if (TextUtils.isEmpty(deviceId)) {
            requestDeviceId(app, imei, imsi);
        } else {
            queryPatchUpdate(app, imei, imsi, deviceId);
        }
    }

    /**
     * 申请一个deviceId
     */
    private void requestDeviceId(final Context context,final String imei,final String imsi){
        // The same timestamp string goes into both the signature and the request, so the two stay
        // consistent.
        final String t = String.valueOf(System.currentTimeMillis());
        final String data = DeviceIdManager.getInstance().buildDeviceJson(context);
        String sign = ApiSigner.sign((ContextWrapper) context, "mtop.sys.newDeviceId", "4.0", imei, imsi, data, t);
        Selrovel.getInternalService().getDeviceId(sign, "YOUR_APP_KEY", AppIdentity.getTtid(context), "4.0", t, imei, imsi, data, "mtop.sys.newDeviceId", new SelrovelApiCallback(context){
            @Override
            public void onSuccess(Object o) {
                // The "data" field holds a JSON string that is parsed again. No patch query
                // follows if it is empty or lacks device_id.
                JSONObject jsonObject = (JSONObject)o;
                String str = jsonObject.getString("data");
                if(!TextUtils.isEmpty(str)){
                    JSONObject jo = JSONObject.parseObject(str);
                    if(jo.containsKey("device_id")){
                        String deviceId = jo.getString("device_id");
                        DeviceIdManager.getInstance().saveDeviceId(deviceId);
                        queryPatchUpdate(this.context,imei,imsi,deviceId);
                    }
                }
            }
        });
    }

    /**
     * 请求是否要更新补丁
     */
    private void queryPatchUpdate(final Context app, final String imei, final String imsi, String deviceId){
        String jsonParams = buildQueryParams(app);
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = ApiSigner.sign((ContextWrapper) app,"mtop.taobao.client.getHotPatchUpdate","2.0",imei,imsi,jsonParams,timestamp);
        Selrovel.getInternalService().queryNewHotPatch(sign,"mtop.taobao.client.getHotPatchUpdate","2.0",imei,imsi,"YOUR_APP_KEY",timestamp,deviceId,jsonParams,new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                // handlePatchInfo accepts a null "data" object and then does nothing.
                JSONObject jsonObject = ((JSONObject) o).getJSONObject("data");
                handlePatchInfo(app,jsonObject);
            }
        });
    }

    /**
     * 查询补丁的参数
     */
    private String buildQueryParams(Context context){
        // Uses org.json here, while the responses are read with fastjson; a JSONException is only
        // printed, so the body may be partly filled.
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.put("group", "android_selrovel_hotpatch");
            jsonObject.put("mainVersion",mainVersion);
            jsonObject.put("patchVersion",patchVersion);
            jsonObject.put("brand",Build.MANUFACTURER);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("netStatus", NetworkType2.getNetworkType(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 收到热修复相关信息后的处理方法
     */
    private void handlePatchInfo(Context context,JSONObject jsonObject){
        if(jsonObject != null) {
            boolean isUseSupport = jsonObject.getBoolean("useSupport");
            if (!isUseSupport) {
                // Stores the disabled state under user_support and removes every method hook
                // installed through XposedBridge.
                PreferenceUtils.getInstance().putBoolean2("user_support", false);
                XposedBridge.unhookAllMethods();
            } else {
                JSONObject updateInfo = jsonObject.getJSONObject("updateInfo");
                // A download starts only when all four fields are present.
                if (updateInfo != null && isUpdateInfoValid(updateInfo)) {
                    String url = updateInfo.getString("packageUrl");
                    String patchVersion = updateInfo.getString("version");
                    String size = updateInfo.getString("size");
                    String md5 = updateInfo.getString("md5");
                    ApkDownloader downLoader = new ApkDownloader(context);
                    downLoader.setListener(new HotPatchDownloadCallback("android_selrovel_hotpatch", patchVersion, md5, null));
                    // No download occurs when the files directory is null. Integer.parseInt throws
                    // NumberFormatException if size is not a decimal integer.
                    if (context.getFilesDir() != null) {
                        Log.d("hotPatch", "start download 1 path = " + context.getFilesDir().getAbsolutePath());
                        downLoader.download(url,context.getFilesDir().getAbsolutePath(), Integer.parseInt(size));
                    }
                }
            }
        }
    }

    /**
     * 从接口返回的数据检查一下是否合法
     */
    private boolean isUpdateInfoValid(JSONObject updateInfo){
        return updateInfo.containsKey("packageUrl")
                && updateInfo.containsKey("size")
                && updateInfo.containsKey("version")
                && updateInfo.containsKey("md5")
                && updateInfo.containsKey("packageUrl");
    }

    /**
     * 下载到补丁后的回调
     */
    static class HotPatchDownloadCallback implements Downloader.DownloadCallback {

        /**
         * 补丁对应着从接口返回的version
         */
        private String patchVersion;
        /**
         * md5值，也是从接口返回的
         */
        private String md5;
        //下载结果监听器
        private DownloadResult downloadResult;
        //组名
        private String group;

        /**
         * downloadResult may be null; every callback checks it before use.
         */
        public HotPatchDownloadCallback(String group, String version, String md5, DownloadResult downloadResult) {
            this.patchVersion = version;
            this.md5 = md5;
            this.downloadResult = downloadResult;
            this.group = group;
        }

        @Override
        public void onProgress(long finished, long total) {
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Exceptions thrown by the result listener are swallowed, so they never reach the
            // downloader.
            if (this.downloadResult != null) {
                try {
                    downloadResult.onFail();
                }catch (Exception e){}
            }
        }

        @Override
        public void onComplete(final String apkPath) {
            // Loading and applying run on the async pool so the download callback thread is not
            // blocked. Any Throwable there is logged rather than rethrown.
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HotPatchLoader.getInstance().loadPatch(group, apkPath, patchVersion, md5, false);
                        HotPatchLoader.getInstance().applyPatch("android_selrovel_hotpatch");
                    }catch (Throwable e){
                        Logger2.errorOrFile("hotpatch","hotpatch load patch error",e,true);
                    }
                }
            });
            // Success is reported once loading is scheduled, before the patch has actually been
            // loaded or applied.
            if (this.downloadResult != null) {
                try {
                    downloadResult.onSuccess();
                }catch (Exception e){
                }
            }
        }
    }
}
