package com.selrovel.account.bridge.service;

import com.selrovel.account.bridge.callback.LWAccountBridgeCallback;
import com.selrovel.account.bridge.exception.ServiceException;

import java.util.Map;

/**
 * service interface
 *
 */
public interface TokenExchangeService {

    /**
     * @param apiHostUrl api host
     */
    void setApiHost(String apiHostUrl);

    /**
     * get lw token sync
     *
     * @return LW Token
     */
    Map<String, Object> getLWTokenByTopSessionSync(
            String topSessionkey, String appKey, String appSecret) throws ServiceException;

    /**
     * get lw token async
     */
    void getLWTokenByTopSessionAsync(
            String topSessionkey, String appKey, String appSecret,
            LWAccountBridgeCallback callback) throws ServiceException;


    /**
     * get top session  sync
     *
     * @return Top Session Key
     */
    Map<String, Object> getTopSessionByLWTokenSync(String lwToken, String appKey) throws ServiceException;

    /**
     * get top session async
     */
    void getTopSessionByLWTokenAsync(String lwToken, String appKey, LWAccountBridgeCallback callback)
            throws ServiceException;

    /**
     * get MTop Sid  sync
     *
     * @return MTop Sid
     */
    Map<String, Object> getMTopSidByLWTokenSync(String lwToken, String appKey, String appName) throws ServiceException;

    /**
     * get MTop Sid async
     */
    void getMTopSidByLWTokenAsync(String lwToken, String appKey, String appName, LWAccountBridgeCallback callback)
            throws ServiceException;

    /**
     * get sessionUid by lw token sync
     *
     * @return alipay session uid Token
     */
    Map<String, Object> getAlipaySessionUidByLWTokenSync(String lwToken, String deviceId) throws ServiceException;

    /**
     * get sessionuid by lw token async
     */
    void getAlipaySessionBuidByLWTokenAsync(String lwToken, String deviceId, LWAccountBridgeCallback callback)
            throws ServiceException;

}
