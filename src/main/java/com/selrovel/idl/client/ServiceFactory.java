/*
 * Creates one proxy per service interface, backed by RpcCall, and caches it under the interface's
 * simple name.
 */
package com.selrovel.idl.client;

import com.selrovel.idl.service.SRemote;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ServiceFactory {

    private static ConcurrentMap<String, Object> serviceLocalCache = new ConcurrentHashMap<String, Object>();

    /**
     * Synchronized, so two threads asking at once get the same proxy. Keys are simple names, so a
     * second interface whose name is already cached gets the first proxy, and clazz.cast then
     * throws ClassCastException.
     */
    public synchronized static <T> T get(Class<T> clazz) {
        String fullServiceName = clazz.getSimpleName();
        Object serviceObj = serviceLocalCache.get(fullServiceName);
        if (serviceObj == null) {
            Class<?> sInerfaces[] = clazz.getInterfaces();
            Boolean isService = Boolean.FALSE;

            // Only direct interfaces are checked, so an interface that extends SRemote through
            // another interface is rejected.
            for (Class<?> c : sInerfaces) {
                if (c == SRemote.class) {
                    isService = Boolean.TRUE;
                    break;
                }
            }

            if (!isService) {
                throw new IllegalArgumentException("illegal service:"
                        + fullServiceName);
            }

            serviceObj = Proxy.newProxyInstance(clazz.getClassLoader(),
                    new Class<?>[] { clazz }, new RpcCall());
            serviceLocalCache.putIfAbsent(fullServiceName, serviceObj);
            return clazz.cast(serviceObj);
        } else {
            return clazz.cast(serviceObj);
        }

    }

    private ServiceFactory() {

    }
}
