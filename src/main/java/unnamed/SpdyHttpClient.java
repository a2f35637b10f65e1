/*
 * Registers the given hosts with the shared resolver at construction, then routes each opened
 * connection by that resolver's answer for the URL's host, reusing the context-aware setup of its
 * parent.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class SpdyHttpClient extends SpduClient {

	HttpDnsResolver manager;
	/**
	 * Static and rewritten on every open, so it reflects only the latest call across all instances
	 * and threads.
	 */
	private static boolean usingSpdy = true;
    public SpdyHttpClient(Context ctx, String hosts) throws IllegalArgumentException {
        super(ctx);
		manager = HttpDnsResolver.getInstance();
        manager.addHosts(hosts);
    }
    
    @Override
	public HttpURLConnection open(URL url, int state) throws IOException
    {
        // resolve the host name; connect through the spdy node unless the
        // host is not a spdy node or a system proxy is set
    	HttpURLConnection urlConnection;
    	String hostName = url.getHost();
    	String ip = manager.getIp(hostName);
    	if (!manager.isSpdyIp(ip)) {
			Logger2.debug("SPDU_SpdnClient", "[open] not spdy node");
			usingSpdy = false;
    		urlConnection = (HttpURLConnection) url.openConnection();
    	} else {
			if (getSystemProxy() != null) {
				Logger2.debug("SPDU_SpdnClient", "[open] system proxy exists");
				usingSpdy = false;
				urlConnection = (HttpURLConnection) url.openConnection();
			} else {
				usingSpdy = true;
				// The port comes from the resolver, not from the URL, so every routed request uses
				// the same node port.
				urlConnection = openWithProxy(url, state, new InetSocketAddress(ip, manager.getPort()));
			}
		}
		return urlConnection;
    }
}
