/*
 * Switches the shared proxy settings to a forced proxy address resolved by name, and repeats that
 * check whenever the network changes. proxyRequest moves the shared state to 3 on first use and,
 * once in state 3, only resets the proxy when the resolved address differs from the current host;
 * in both cases it then opens a warm-up connection when flag 8 is set.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("deprecation")
public class ProxyClient extends SpduClient
{
    private HttpDnsResolver manager = HttpDnsResolver.getInstance();

    @SuppressWarnings("all")
    private void initProxyConnection(){
        try{
            if (SpduCore.proxySettings.hasFlag(8)){
                URL url = new URL("http://m.taobao.com/");
                HttpURLConnection iniconn = open(url);
                iniconn.connect();
                Logger2.debug("SPDU_SpdcClient","[initProxyConnnection] - init connection success");
            }
        }catch(Exception e){
            Logger2.error("SPDU_SpdcClient","[initProxyConnnection] - init connection failed");
            e.printStackTrace();
        }
    }
    public String getForcedProxyHost(){
        try {
            // A resolver failure becomes null, which proxyRequest treats as no forced proxy and
            // leaves the settings unchanged.
            return manager.getIp("server.spdu.force");
        } catch (Exception e) {
            Logger2.warn("SPDU_SpdcClient", "[OkHttpClient] - Unknown Host");
            return null;
        }
    }

    public void proxyRequest(){

        try{

            String ip = getForcedProxyHost();


            if (ip!=null){
                int port=8108;
                if (SpduCore.state.getState()==3) {
                    if (!ip.equals(SpduCore.proxySettings.getHost())){
                        SpduCore.proxySettings.setProxy(ip, port);
                        Logger2.debug("SPDU_SpdcClient", "[proxyRequest] - spdy proxy changed.");
                        initProxyConnection();
                    }
                }else {
                    SpduCore.proxySettings.setProxy(ip, port);
                    SpduCore.state.setState(3);
                    Logger2.debug("SPDU_SpdcClient", "[proxyRequest] - spdy proxy enabled.");
                    initProxyConnection();
                }
            }

        }catch(Exception e){
        }
    }

    @Override
    protected void onNetworkChanged() {
		super.onNetworkChanged();
		// The base refresh runs first, so the system proxy is updated before the forced proxy is
		// chosen.
		proxyRequest();
    }
}
