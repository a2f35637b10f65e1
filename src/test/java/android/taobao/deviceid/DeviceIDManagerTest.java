package android.taobao.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.common.SDKConfig;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;
import com.ut.device.UTDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIDManagerTest {

    private HttpServer server;
    private final List<Map<String, String>> asked = new ArrayList<Map<String, String>>();

    /** A loopback gateway: hands out "id-" + the asking device's global id, and counts the asks. */
    @Before
    public void startGateway() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gw", exchange -> {
            Map<String, String> q = new HashMap<String, String>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            asked.add(q);
            String body;
            try {
                JSONObject data = new JSONObject(q.get("data"));
                body = new JSONObject()
                        .put("api", q.get("api")).put("v", q.get("v"))
                        .put("ret", new org.json.JSONArray().put("SUCCESS::ok"))
                        .put("data", new JSONObject().put("device_id",
                                "id-" + data.getString("device_global_id") + "-" + asked.size()))
                        .toString();
            } catch (Exception e) {
                body = "{\"ret\":[\"FAIL_BIZ::" + e + "\"]}";
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
    }

    @After
    public void stopGateway() {
        server.stop(0);
    }

    @Test
    public void deviceIdFetchedOnceThenKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what TaoSDK.init sets up
        SDKConfig.getInstance().setGlobalContext(app)
                .setGlobalBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/gw?")
                .setGlobalAppkey("app-key").setGlobalAppSecret("app-secret").setGlobalTTID("ttid-1");
        TaoApiRequest.init(app);
        ApiRequestMgr.getInstance().init(app);

        DeviceIDManager manager = DeviceIDManager.getInstance();
        manager.clear(app, "app-key");
        String id = manager.getDeviceID(app, "app-key").get(10, TimeUnit.SECONDS);

        String utdid = UTDevice.getUtdid(app);
        assertEquals("id-" + utdid + "-1", id);
        assertEquals(1, asked.size());
        Map<String, String> q = asked.get(0);
        assertEquals("mtop.sys.newDeviceId", q.get("api"));
        assertEquals("app-key", q.get("appKey"));
        assertNotNull(q.get("sign"));
        assertFalse(q.containsKey("appSecret"));
        assertTrue(new JSONObject(q.get("data")).getBoolean("new_device"));

        // kept in memory and in the preferences: no second ask
        assertEquals(id, manager.getDeviceID(app, "app-key").get(10, TimeUnit.SECONDS));
        assertEquals(id, manager.getLocalDeviceID(app, "app-key"));
        assertEquals(1, asked.size());

        // cleared: asked again, now as a device that had an id before
        manager.clear(app, "app-key");
        assertTrue(TextUtils.isEmpty(manager.getLocalDeviceID(app, "app-key")));
        assertEquals("id-" + utdid + "-2", manager.getDeviceID(app, "app-key").get(10, TimeUnit.SECONDS));
        assertFalse(new JSONObject(asked.get(1).get("data")).getBoolean("new_device"));

        // without the phone-state permission the ids read as zeros
        assertEquals("000000000000000", UTDevice.getUtImei(app));
    }
}
