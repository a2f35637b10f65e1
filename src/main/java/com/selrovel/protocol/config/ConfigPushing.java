/*
 * Handles messages on the "/push/config" path, parsing the body as Java properties text. When the
 * property report is "true" it answers with the current switch values as the body; otherwise it
 * saves every property to LWPStorage and notifies all config listeners so they re-read. A single
 * instance is created through init.
 */
package com.selrovel.protocol.config;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPStorage;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.android.OnMessageReceived;
import com.selrovel.protocol.status.Android;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ConfigPushing extends OnMessageReceived {

    private static ConfigPushing instance;
    /**
     * Synchronized so concurrent calls cannot create two instances; later calls keep the first
     * one.
     */
    public synchronized static void init() {
        if (instance == null) {
            instance = new ConfigPushing();
        }
    }

    private ConfigPushing() {
        super("/push/config");
    }

    @Override
    public Response receive(Request request) {
        Properties properties = new Properties();
        // Built before parsing so the OK response is still returned when loading or saving throws,
        // since such exceptions are swallowed.
        Response response = LWP.response(Android.OK);
        try {
            properties.load(new ByteArrayInputStream(request.body().bytes()));
            // A report request saves nothing, even if the same body carries other keys.
            if ("true".equals(properties.getProperty("report"))) {
                response = response.body(Content.content(SwitchFactory.getSwitchValues().toString()));
            } else {
                Set<Object> keys = properties.keySet();
                Map<String, String> map = new HashMap<String, String>();
                for (Object key : keys) {
                    // Properties.load stores only String keys, so this cast holds for loaded
                    // bodies.
                    String name = (String) key;
                    String value = properties.getProperty(name);
                    map.put(name, value);
                }
                LWPStorage.save(map);
                // Runs after the save so listeners reading through ConfigFactory see the new
                // values.
                ConfigFactory.notifyAllListner();
            }
        } catch (Exception e) {
        }
        return response;
    }
}
