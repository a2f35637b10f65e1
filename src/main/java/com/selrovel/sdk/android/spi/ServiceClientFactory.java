package com.selrovel.sdk.android.spi;

/**
 * Service client factory that used to create a new service client.
 */
public interface ServiceClientFactory {
    /**
     * Create a new service client instance to communicate
     * with server.
     * 
     * @param target the destination
     * @return a client instance used to execute request.
     */
	ServiceClient createServiceClient(String target);
    /**
     * Create a new service client instance to communicate
     * with server.
     * 
     * @param target the destination
     * @param tryUseNet
     * @return a client instance used to execute request.
     */
	public ServiceClient createServiceClient(String target, boolean tryUseNet);

	/**
	 * If service client factory is available in current environment
	 * 
	 * @return true if available.
	 */
	public boolean isUseable();
	
	/**
	 * Access token listener
	 * 
	 * @return AccessTokenListener
	 */
	public AccessTokenListener getAccessTokenListener();
	
	/**
	 * Notified when the access token becomes invalid.
	 */
	public interface AccessTokenListener {
        
        /**
         * Called from CallbackAdapter when the server reports invalid_request or expired_token,
         * before the OAuth lifecycle listener is told the access token expired.
         */
        public void onAccessTokenInvalid();
        
    }
}
