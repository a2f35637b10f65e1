package android.taobao.apirequest;

import android.content.ContextWrapper;

import java.lang.reflect.Method;

import unnamed.Logger4;

/**
 * Starts the security client (com.taobao.securityjni) that signs and stores the API requests'
 * secrets, once, with the application's context. Like com.taobao.dp.crypto.ReflectiveSecurity it
 * reaches the client by reflection, so requests still work where the client is not packed in.
 */
public class SecurityManager {

    private static final SecurityManager sInstance = new SecurityManager();

    private boolean inited;

    private SecurityManager() {
    }

    public static SecurityManager getInstance() {
        return sInstance;
    }

    public synchronized void init(ContextWrapper context) {
        if (inited) {
            return;
        }
        try {
            Class<?> globalInit = Class.forName("com.taobao.securityjni.GlobalInit");
            Method start = globalInit.getMethod("GlobalSecurityInitAsync", ContextWrapper.class);
            start.invoke(null, context);
            inited = true;
        } catch (Exception e) {
            Logger4.error("SecurityManager", "security client not started: " + e);
        }
    }
}
