/*
 * Wraps a per-URL ServiceClient and chooses the backend once, at construction. If external clients
 * are allowed and the registered ServiceClientFactory reports itself usable, that factory's client
 * is used; otherwise the built-in HttpServiceClientImpl is used. The HttpServiceClientImpl is
 * created in every case. Lifecycle calls and plain GET/POST calls go to whichever client was
 * chosen. HTTPS and LWP calls always go to the built-in client, so those calls ignore the external
 * client.
 */
package com.selrovel.sdk.android.spi.http.impl;

import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.TypeInfo;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.ServiceClient;
import com.selrovel.sdk.android.spi.ServiceClientFactory;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;

import java.io.File;
import java.util.Map;

public class ServiceClientProxy<T> {

	/**
	 * Backend for lifecycle calls and plain GET/POST calls: either the factory's client or the
	 * same object as httpServiceClientImpl.
	 */
	private ServiceClient serviceClient;
	/**
	 * Always constructed; it is the only client that receives the retry count and handles HTTPS
	 * and LWP calls.
	 */
	private HttpServiceClientImpl httpServiceClientImpl;
	private String url;

	/**
	 * Defaults to OAuth on with no retries.
	 */
	public ServiceClientProxy(String url) {
		this(url, true);
	}

	public ServiceClientProxy(String url, boolean oauth) {
		// External clients are considered only if a factory is registered at the moment of
		// construction.
		this(url, oauth , Selrovel.getServiceClientFactory() != null, 0);
	}

	public ServiceClientProxy(String url, int retry) {
		this(url, true, retry);
	}

	public ServiceClientProxy(String url, boolean oauth , int retry) {
		this(url, oauth , Selrovel.getServiceClientFactory() != null, retry);
	}

	public ServiceClientProxy(String url, boolean oauth,
			boolean externalClientAware) {
		this(url,oauth,externalClientAware, 0);
	}
	/**
	 * The factory is read once here, so registering a factory later does not affect an existing
	 * proxy.
	 */
	public ServiceClientProxy(String url, boolean oauth,
			boolean externalClientAware, int retry) {
		this.url = url;
		boolean useExternalClient = false;
		ServiceClientFactory factory =  Selrovel.getServiceClientFactory();
		httpServiceClientImpl = new HttpServiceClientImpl(url, oauth , retry);
		if (externalClientAware && factory != null && factory.isUseable()) {
			// The factory's client receives only the URL and OAuth flag; the retry count does not
			// reach it.
			this.serviceClient = factory.createServiceClient(url, oauth);
			useExternalClient = true;
		}
		// Falls back to the built-in client when external clients are disallowed, no factory is
		// registered, or the factory is not usable.
		if (!useExternalClient) {
			this.serviceClient = this.httpServiceClientImpl;
		}

	}


	/**
	 * Reflects only the chosen client; when an external client is in use, cancel, suspend and
	 * resume do not reach httpServiceClientImpl.
	 */
	public boolean isCancelled() {
		return serviceClient.isCancelled();
	}

	public void suspend() {
		serviceClient.suspend();
	}

	public void resume() {
		serviceClient.resume();
	}

	public void cancel() {
		serviceClient.cancel();
	}

	public <T> ServiceTicket doGet(Map<String, Object> map, Callback<T> callback) {
		return serviceClient.doGet(map, callback);
	}

	public <T> ServiceTicket doPost(Map<String, Object> map,
			Callback<T> callback) {
		return serviceClient.doPost(map, callback);
	}

	public <T> ServiceTicket doPostWithFile(Map<String, Object> map, File file,
			String dataName, Callback<T> callback) {
		return serviceClient.doPostWithFile(map, file, dataName, callback);
	}

	public <T> ServiceTicket doPostWithFiles(Map<String, Object> map,
			Map<String, File> dataMap, Callback<T> callback) {
		return serviceClient.doPostWithFiles(map, dataMap, callback);
	}

	/**
	 * Always uses the built-in client, even when an external client was chosen.
	 */
	public <T> ServiceTicket doHttpsPost(Map<String, Object> map,
			Callback<T> callback) {
		return httpServiceClientImpl.doHttpsPost(map, callback);
	}

	public <T> ServiceTicket doHttpsGet(Map<String, Object> map,
			Callback<T> callback) {
		return httpServiceClientImpl.doHttpsGet(map, callback);
	}

	public <T> T doGet(Map<String, Object> params, TypeInfo typeInfo)
			throws NetworkException, ServiceException {
		return serviceClient.doGet(params, typeInfo);
	}

	public <T> T doPost(Map<String, Object> params, TypeInfo typeInfo)
			throws NetworkException, ServiceException {
		return serviceClient.doPost(params, typeInfo);
	}

	public <T> T doHttpsPost(Map<String, Object> params, TypeInfo typeInfo)
			throws NetworkException, ServiceException {
		return httpServiceClientImpl.doHttpsPost(params, typeInfo);
	}


	/**
	 * LWP requests are handled only by the built-in client.
	 */
	public <T> ServiceTicket doLwpRequest(Map<String, Object> params, Callback<T> callback) {
		return httpServiceClientImpl.doLwpRequest(params,callback);
	}

	/**
	 * Returns null when the current OAuth provider has no token; it expects
	 * Selrovel.currentOAuthProvider() to return a provider.
	 */
	protected String getAccessToken() {
		final OAuthToken oAuthToken = Selrovel.currentOAuthProvider().getOAuthToken();
		return oAuthToken != null ? oAuthToken.getAccess_token() : null;
	}

}
