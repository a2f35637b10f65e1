/*
 * Sends VoIP and video-call requests to remote endpoints. Each method packs its arguments as
 * key/value pairs through the inherited buildParam and resolves an endpoint key through APIUrls.
 * It then issues a GET on a newly built ServiceClientProxy and returns its ServiceTicket, while
 * the response goes to the supplied callback. The class keeps no fields of its own, and several
 * methods add a token read from the inherited getAccessToken at call time.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.internal.VoipMsgVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.VoipMessageService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.Map;

public class VoipMessageServiceImpl extends BaseService implements VoipMessageService {

    public VoipMessageServiceImpl( OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket sendSipMessage( VoipMsgVO vo, Callback<Callback.Void> callback) {
        // The whole VoipMsgVO goes as a single "voipmsg" parameter, and the Callback.Void type
        // means the caller expects no response body.
        return new ServiceClientProxy(APIUrls.getURL("voip_message.1")).doGet(buildParam(new Object[][]{{"voipmsg", vo}}), callback);
    }

    @Override
    public ServiceTicket sendDeviceInfo( String lwid,  String sipName,  String sipToken,
                                        String appVer,  String voipVer,  String netType,
                                        String devInfoVer,  String chipInfo,  String memoryInfo,
                                        String cpuInfo,  String imeiInfo,  Callback<Map<String,Object>> callback) {
        // Each inner array is one request key followed by its value. The token is read on every
        // call rather than stored in this class.
        Map<String, Object> param = buildParam(new Object[][]{{"uid", lwid}, {"nick", sipName}, {"app", sipToken}, {"ver", appVer},
        		{"lib", voipVer}, {"network", netType}, {"dev", devInfoVer},{"chip", chipInfo}, 
        		{"mem", memoryInfo}, {"cpu", cpuInfo},
        		            {"os", imeiInfo}, {"token", getAccessToken()}});
        return new ServiceClientProxy(APIUrls.getVideoCallUrl("video_call.1")).doGet(param, callback);
    }

    @Override
    public ServiceTicket checkVideoEnable( String caller,  String callee,  Callback<Map<String,Object>> callback){
        // Uses the same "video_call.2" endpoint as checkVoipEnable but sends only caller, callee
        // and the token.
        return new ServiceClientProxy(APIUrls.getVideoCallUrl("video_call.2")).doGet(buildParam(new Object[][]{{"callee", callee}, {"caller", caller}, {"token", getAccessToken()}}), callback);
    }

    @Override
    public ServiceTicket checkVoipEnable( String caller,  String callee,  String mode,  String appver,
                                         String osver,  String dev,  String net,  Callback<Map<String,Object>> callback) {
        Map<String, Object> param = buildParam(new Object[][]{{"caller", caller}, {"callee", callee}, {"mode", mode}, {"appver", appver},
            {"osver", osver}, {"dev", dev},
            {"net", net}, {"token", getAccessToken()}});
        return new ServiceClientProxy(APIUrls.getVideoCallUrl("video_call.2")).doGet(param, callback);
    }

    @Override
    public ServiceTicket sendCommonVideoLog(String lwId, Map<String, Object> param, Callback<Callback.Void> callback){
        Map<String, Object> paramOri = buildParam(new Object[][]{{"uid", lwId + "@selrovel.com"}, {"app_name", "selrovel"}});
        // The caller's entries are merged after the defaults, so a key such as uid in param
        // replaces the default value. A null param throws NullPointerException under the
        // Map.putAll contract.
        paramOri.putAll(param);
        return new ServiceClientProxy(APIUrls.getVideoCallLogUrl("video_call_log.1")).doGet(paramOri, callback);
    }

    @Override
    public ServiceTicket sendVideoLog(String lwId, Map<String, Object> param, Callback<Callback.Void> callback){
        // Uses the same merge order as sendCommonVideoLog, but the fixed defaults are ltype and
        // lfrom instead of app_name.
        Map<String, Object> paramOri = buildParam(new Object[][]{{"uid", lwId + "@selrovel.com"}, {"ltype", "receive_msg"}, {"lfrom", "selrovel"}});
        paramOri.putAll(param);
        return new ServiceClientProxy(APIUrls.getVideoCallLogUrl("video_call_log.1")).doGet(paramOri, callback);
    }

    @Override
    public ServiceTicket isInnerUser( String lwId,  Callback<Map<String, Object>> callback) {
        // Sends only the user id with no access token, unlike the other video_call requests in
        // this class.
        Map<String, Object> param = buildParam(new Object[][]{{"uid", lwId}});
        return new ServiceClientProxy(APIUrls.getVideoCallUrl("video_call.3")).doGet(param,callback);
    }
}
