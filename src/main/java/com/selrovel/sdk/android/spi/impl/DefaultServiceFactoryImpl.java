/*
 * Creates service objects by reflection and caches them in a concurrent map keyed by class name.
 * On a miss, getService calls the service's constructor that takes an OAuthProvider, passing the
 * provider given to this factory, then stores and returns the new object; any creation failure is
 * logged and yields null.
 */
package com.selrovel.sdk.android.spi.impl;

import android.util.Log;

import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.impl.BaseService;
import com.selrovel.sdk.android.spi.ServiceFactory;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultServiceFactoryImpl implements ServiceFactory {

	private OAuthProvider authProvider;
	private Map<String,Object> instances = new ConcurrentHashMap<String,Object>();
	
	public DefaultServiceFactoryImpl(OAuthProvider authProvider) {
		this.authProvider = authProvider;
	}
	
	@Override
	public <T extends BaseService> T getService(Class<T> service) {
		String serviceName = service.getName();
		Object obj = instances.get(serviceName);
		if(obj != null){
			return service.cast(obj);
		}
		try {
			// Only a public constructor with exactly one OAuthProvider parameter is found; any
			// other shape throws here and the catch turns it into a null result.
			Constructor<T> cons = service.getConstructor(OAuthProvider.class);
			obj = cons.newInstance(authProvider);
			instances.put(serviceName, obj);
			return service.cast(obj);
			
		} catch (Exception e) {
			Log.e(DefaultServiceFactoryImpl.class.getName(), "Faile to create service instance.", e);
		}
		return null;
	}

}
