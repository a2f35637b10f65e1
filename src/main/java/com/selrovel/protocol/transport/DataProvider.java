/*
 * Declares the values a transport pulls from its host: token, server bindings, cache header,
 * client details, registration content and a callback for the registration response JSON.
 */
package com.selrovel.protocol.transport;

import java.util.List;

import org.json.JSONObject;

public interface DataProvider {

    String getToken();

    List<String> getServerBind();

    String getCacheHeader();

    void onRegResponse(JSONObject data);

    String registerContent();

    String getClientOS();

    String getLpnVersion();

    boolean isRelease();

    String getUserAgent();

    String getDeviceId_2();

    String getNetType();
}
