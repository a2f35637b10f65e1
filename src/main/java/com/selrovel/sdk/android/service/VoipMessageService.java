/*
 * Declares calling requests: sending SIP messages, checking whether two users can call by VoIP or
 * video, checking whether a user is internal, and reporting device details and video logs. Each
 * method returns a ServiceTicket. Checks answer with a Map through the callback, while sends that
 * return no data use Callback.Void.
 */
package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.internal.VoipMsgVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.Map;

/**
 * 영상 통화 관련이다.
 *
 */
public interface VoipMessageService {
    /**
     * SIP 메시지 전송
     *
     * @param messages
     */
    public ServiceTicket sendSipMessage(VoipMsgVO messages, Callback<Callback.Void> callback);

    /**
     * VoIP 사용 가능 여부 확인
     *
     * @param calleeId
     */
    public ServiceTicket checkVoipEnable(String callerId, String calleeId, String callerDevice, String callerVersion, String callerOs,
                                   String calleeDevice, String calleeVersion, Callback<Map<String, Object>> caller);


    /**
     * 내부 사용자 여부 확인
     *
     * @param userId
     */
    public ServiceTicket isInnerUser( String userId,Callback<Map<String, Object>> callback);

    /**
     * 단말 정보 전송
     */
    public ServiceTicket sendDeviceInfo(String userId, String manufacture, String model, String imei, String systemName, String machineCode,
                                  String publicIp, String systemVersion, String resolution, String cpuModel, String totalRam,
                                  Callback<Map<String, Object>> caller);

    /**
     * Takes only the two user ids, whereas checkVoipEnable also takes both sides' device and
     * version details.
     */
    public ServiceTicket checkVideoEnable(String callerId, String calleeId, Callback<Map<String, Object>> caller);

    /**
     * Log fields travel as a free-form params map, tied to a user id here.
     */
    public ServiceTicket sendVideoLog(String userId, Map<String, Object> params, Callback<Callback.Void> caller);

    /**
     * Same shape as sendVideoLog, but the map is tied to an appId instead of a user.
     */
    public ServiceTicket sendCommonVideoLog(String appId, Map<String, Object> params, Callback<Callback.Void> caller);
}
