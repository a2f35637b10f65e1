/*
 * Runs start-up steps for external SDKs. initSdk starts the API service. initSecurity starts the
 * security library, schedules device-security setup on a background pool and initialises sharing.
 * Device-security setup gives that SDK a request service that fetches a device fingerprint through
 * the API service and reports the outcome to the SDK's receiver, either as status 200 with data or
 * as 0 with null.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.service.LWAPIService;
import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.dp.http.IResponseReceiver;
import com.taobao.dp.http.IUrlRequestService;
import com.taobao.securityjni.GlobalInit;

import java.net.HttpURLConnection;

public class AppInitializer {

    private static AppInitializer instance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void initSdk(Application context) {
        // Exceptions from SDK start-up are printed and swallowed, so start-up continues.
        try {
            LWAPIService.initSDK(context, 538181889);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSecurity(final Context context){
        try {
            // The cast requires a ContextWrapper. Any Throwable in this block, including a failed
            // cast, is logged, and the remaining steps of the block are skipped.
            GlobalInit.GlobalSecurityInitAsync((ContextWrapper) context);
            GlobalInit.setEnableOutPutExpInfo(true);
            // Device-security setup runs on the async pool instead of the calling thread.
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    initDeviceSecurity(context);
                }
            });
            ShareManager.init(context, new AppConfig(context));
        } catch (Throwable e) {
            Logger2.error("BBLApplication",e.getMessage(),e);
        }
    }

    private void initDeviceSecurity(final Context ctx){
        DeviceSecuritySDK
                .getInstance(ctx)
                .init(new IUrlRequestService() {
                    @Override
                    public void sendRequest(final String appKey, final String url, final IResponseReceiver responseReceiver) {
                        // An empty URL returns without any call to the receiver.
                        if(TextUtils.isEmpty(url)){
                            return;
                        }
                        // The no-argument callback constructor leaves context null, so the base
                        // network handling logs the error but shows no toast.
                        Selrovel.getInternalService().getDeviceFinger(url, new SelrovelApiCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                handleResult(result);
                            }

                            public void handleResult(JSONObject result) {
                                try {
                                    if (result != null) {
                                        // A non-null result sends HTTP 200 with the umid_key value
                                        // as bytes; a null result sends 0 and null.
                                        responseReceiver.onResponseReceive(HttpURLConnection.HTTP_OK, result.getBytes("umid_key"));
                                    } else {
                                        responseReceiver.onResponseReceive(0, null);
                                    }
                                } catch (Throwable e) {
                                    // Errors here, including any thrown by the receiver, are
                                    // logged at debug level and not rethrown.
                                    Logger2.debug("DeviceFinger", "getDeviceFinger--->>", e);
                                }
                            }


                            @Override
                            public void onServiceException(ServiceException exception) {
                                // Replaces the base service-error handling entirely, so no toast,
                                // logout or ETag flag change happens for this request.
                                responseReceiver.onResponseReceive(0, null);
                            }

                            @Override
                            public void onNetworkException(NetworkException exception) {
                                // Runs the base handling, then reports failure to the receiver.
                                super.onNetworkException(exception);
                                responseReceiver.onResponseReceive(0, null);
                            }

                        });
                    }
                });
    }
}
