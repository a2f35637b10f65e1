/*
 * Sets up the shared proxy settings and state for a client, mirrors the JVM's system HTTP proxy
 * into them, and, when given a context, listens for connectivity changes. On each change that
 * leaves an active, available network, the receiver runs refreshTask on a new thread, which calls
 * onNetworkChanged; subclasses override that to add their own work after the base proxy refresh.
 * The application context, event dispatcher and window are static, so every instance shares them.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.spdu.util.spduProxy;

import java.net.InetSocketAddress;

public class SpduClient extends SpduCore
{
	private static Context appContext = null;
	public static SpduEventDispatcher store = new SpduEventDispatcher();
	// One byte a slot: the slot size the library read from its own settings is not in the tree.
	public static SlidingWindow connectionHelper = new SlidingWindow(1);
	private BroadcastReceiver networkReceiver;

    public SpduClient() { // Mainly used by ProxyClient
        proxySettings.setFlag(2);
        state.setState(2);
        setMode(2);
            
        // set system properties
        System.setProperty("java.net.useSystemProxies", "true");
        updateSystemProxy();
    }

    public SpduClient(Context ctx) throws IllegalArgumentException {
        if (ctx == null) {
            throw new IllegalArgumentException("Context == null");
        }
        
        // Static, so each new client built with a context replaces the one that earlier clients
        // see through getAppContext.
        appContext = ctx;
        proxySettings.setFlag(2);
        state.setState(2);
        setMode(2);
            
        // set system properties
        System.setProperty("java.net.useSystemProxies", "true");
        updateSystemProxy();
        
        networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					Logger2.debug("SPDU_SpduClient", "[BroadcastReceiver.onReceive] - Network state changed.");
					ConnectivityManager connectivityManager = (ConnectivityManager) context  
                            .getSystemService(Context.CONNECTIVITY_SERVICE);    
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if(networkInfo == null || !networkInfo.isAvailable()) {    
                        Logger2.debug("SPDU_SpduClient", "[BroadcastReceiver.onReceive] - No valid network.");
                    } else {
						// get network type
						String name = networkInfo.getTypeName();
						Logger2.debug("SPDU_SpduClient", "[BroadcastReceiver.onReceive] - Network name:" + name);

						// The refresh runs off the broadcast thread, so onNetworkChanged and its
						// overrides must not assume they run on the main thread.
						new Thread(refreshTask).start();
                    }
				}
			}
		};
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		appContext.registerReceiver(networkReceiver, mFilter);
    }
    
	public static Context getAppContext() {
		return appContext;
	}
	
    protected Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			onNetworkChanged();
		}
	};
		
	/**
	 * The base behaviour re-reads the system proxy; overrides should call super to keep that.
	 */
	protected void onNetworkChanged() {
		updateSystemProxy();
	}

    public void updateSystemProxy() {
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");

            // A missing host or port, or port "0", counts as no proxy; for example a host set with
            // port "0" clears the system proxy.
            if (proxyHost == null || proxyPort == null || proxyPort.equals("0")) {
                setSystemProxy(null);
            } else {
                Logger2.debug("SPDU_SpduClient", "[updateSysProxy] - system http proxy: " + proxyHost + " port: " + proxyPort);
                setSystemProxy(new spduProxy(spduProxy.spduProxyType.HTTP,
                    new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)), 0));
            }
        } catch (Exception e) {
            // A port that is not a number, or an out-of-range port, lands here and also clears the
            // proxy rather than keeping the previous one.
            Logger2.debug("SPDU_SpduClient", "[updateSysProxy] - Invalid proxy address: " + e.getMessage());
            setSystemProxy(null);
        }
    }
}
