package com.selrovel.account.bridge.callback;

import java.util.Map;

/**
 * Callback method used asynchronous service.
 * 
 */
public interface LWAccountBridgeCallback {
    /**
     * when requested successfully,invoked
     * 
     * @property arguments
     */
    public void onSuccess(Map<String, Object> arguments);

    /**
     * when requested successfully,but return error code,invoke with error
     * description.
     * 
     * @property description
     */
    public void onServiceException(String description, String code);

    /**
     * when Network is abnormally ,invoke with error description.
     * 
     * @property description
     */
    public void onNetworkException(String description, String code);

}
