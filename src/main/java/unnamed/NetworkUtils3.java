/*
 * Static network helpers for an Android app: a GET through Apache HttpClient, connectivity and
 * cellular-generation checks built on ConnectivityManager and TelephonyManager, URL normalization
 * and query rewriting, Wi-Fi BSSID collection, and a plain HttpURLConnection text download. They
 * share no state apart from a static HttpContext that the shown code never assigns, so each call
 * stands alone and calls can come in any order. Most report failure by returning null, an empty
 * string or false; downloadString can still throw from closing its reader.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selrovel.protocol.media.MediaIdManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HttpContext;

public class NetworkUtils3 {
    
    /**
     * Never assigned here, so execute always receives a null context and HttpClient uses its
     * default one.
     */
    private static HttpContext httpContext = null;
    
    /**
     * The HttpGet is built before the try, so a malformed url throws IllegalArgumentException to
     * the caller instead of returning null.
     */
    public static HttpEntity fetchEntity(HttpClient httpClient,String url){
    	Logger.info("NetworkTool", "url:"+ url);
    	HttpRequestBase httpRequest = new HttpGet(url);
    	HttpResponse httpResponse;
    	HttpEntity entity = null;
    	try {
			httpResponse=httpClient.execute(httpRequest,httpContext);
			int statusCode=httpResponse.getStatusLine().getStatusCode();
			entity=httpResponse.getEntity();
			if (entity != null) {
				if (statusCode == HttpURLConnection.HTTP_OK) {				
					// On 200 the caller owns the returned entity and must consume or close its
					// content to release the connection.
					return entity;
				}
				// For any other status the body is drained so the connection can be reused, and
				// null is returned just as for a failed request.
				entity.consumeContent();
			}
		} catch (IllegalStateException e) {
			Logger.error("NetworkTool", e.toString());
		} catch (IOException e) {
			Logger.error("NetworkTool", e.toString());
		}		
    	
    	return null;
    }
    
    /*
	 * Indicates whether network connectivity exists and it is possible to
	 * establish connections and pass data. For checking whether the data is
	 * received through a Wi-Fi network, see isWifiConnected().
	 */
	public static boolean isNetworkAvailable(
			Context context) {
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which yields false;
		// isAvailable can be true while the connection is still being set up.
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null) {
			netStatus = info.isAvailable();
		}

		return netStatus;
	}

	public static boolean isWifiConnected(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Only the network type is checked, not whether it is connected, so an active Wi-Fi
		// network that is still connecting also returns true.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前移动网络是否为3G及以上的高速网络。
	 */
	public static boolean isCellularHighSpeed(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony network type is read even when the active connection is Wi-Fi or there is
		// none; types not listed, such as 1xRTT and IDEN, fall to default and return false.
		switch (telManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * 得到网络状态名
	 * @param	context
	 * @return network state name: wifi, 2g, 3g, 4g, other
	 */
	public static String getNetworkTypeName(Context context) {
		String typeName = "other";
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			typeName = "wifi";
		}
		else {
			// Without an active Wi-Fi network the cellular type decides, even with no active
			// connection, so a phone with data off can still report "2g", "3g" or "4g".
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (telManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				typeName = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				typeName = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				typeName = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				typeName = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				typeName = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				typeName = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				typeName = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				typeName = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				typeName = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				typeName = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				typeName = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				typeName = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				typeName = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				typeName = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				typeName = "4g";
				break;
			default:
				typeName = "other";
			}
		}
		return typeName;
	}

	public static String getNetworkName(Context context) {
		String network_type = "UNKNOWN";
		NetworkInfo active_network = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Only connected or connecting networks are named; other types such as Ethernet keep
		// "UNKNOWN".
		if (active_network != null && active_network.isConnectedOrConnecting()) {
			if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
				network_type = "wifi";
			} else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
				// For mobile networks the subtype name is returned, such as "LTE" or "HSPA", not
				// the coarse generation used by getNetworkTypeName.
				network_type = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo().getSubtypeName();

			}
		}
		return network_type;
	}

	public static String normalizeUrl(String url){
		String realUrl;
		if(TextUtils.isEmpty(url)){
			realUrl = "";
		}else {
			realUrl = url;
			if(!(realUrl.startsWith("http://") || realUrl.startsWith("https://") ||
					realUrl.startsWith("file://") || MediaIdManager.isMediaIdUri(realUrl))){
				realUrl = "file://" + url;
			}
		}
		
		return realUrl;
	}
	
	/* return Uri String with paramValue ,original url was over written if param exist in url.
	 * pay attention to special characters.
	 */
	public static String setUrlParam(String url,String paramKey,String paramValue){
		try {
			Uri originUri = Uri.parse(url);
			String originParamValue = originUri.getQueryParameter(paramKey);
			
			// getQueryParameter returns "" for a key present with no value, so only a truly absent
			// key takes this append branch.
			if(originParamValue == null){
				Uri.Builder builder = originUri.buildUpon();
				
				String path = originUri.getPath();
				if(path==null||path.length()==0){
					builder.appendPath("");
				}
				
				url = builder.appendQueryParameter(paramKey, paramValue).toString();				
			}else{
				// The query is rebuilt in its original order, replacing every value of paramKey
				// and keeping the other pairs; values are re-encoded by appendQueryParameter.
				Uri.Builder builder = originUri.buildUpon().clearQuery();
				for (String name : originUri.getQueryParameterNames()) {
					for (String value : originUri.getQueryParameters(name)) {
						builder.appendQueryParameter(name, name.equals(paramKey) ? paramValue : value);
					}
				}
				url = builder.toString();
			}
			
		} catch (Exception e) {
		}
		
		// Any parse or build failure is swallowed and the url is returned unchanged, or null if
		// null was passed.
		return url;
	}
	

	/**
	 * 获取所有附近热点的 mac
	 */
	public static String getNearbyWifiMacs(Context context) {
		String allWifiStr = "";
		try {
            StringBuilder allWifiBuf = new StringBuilder("");
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The connected access point is listed first, only when Wi-Fi is enabled; it usually
            // appears again in the scan results, so duplicates are possible.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo connectWifiInfo = wifiManager.getConnectionInfo();
                if (connectWifiInfo != null) {
                    String connectWifi = connectWifiInfo.getBSSID();
                    if (connectWifi != null && !connectWifi.equalsIgnoreCase("") && !connectWifi.equalsIgnoreCase("null")) {
                        // Separators are stripped and letters uppercased, e.g. "aa:bb:cc:dd:ee:ff"
                        // becomes "AABBCCDDEEFF".
                        connectWifi = connectWifi.replace("-", "").replace(":", "").toUpperCase();
                        allWifiBuf.append(connectWifi).append(",");
                    }
                }
            }
            // A null scan list or a missing permission throws inside the try, and the whole result
            // becomes "".
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                String bssid = scanResult.BSSID;
                if (bssid != null && !bssid.equalsIgnoreCase("")) {
                    allWifiBuf.append(bssid.replace("-", "").replace(":", "").toUpperCase()).append(",");
                }
            }
            allWifiStr = allWifiBuf.toString();
            if (!allWifiStr.equalsIgnoreCase("")) {
                // Drops the trailing comma left by the loops, giving "A,B" rather than "A,B,".
                allWifiStr = allWifiStr.substring(0, allWifiStr.length() - 1);
            }
        } catch (Exception e) {
            allWifiStr = "";
        }
		return allWifiStr;
	}
	
	/**
	 * 将传递过来的mac结合为字符串
	 * @param macSet
	 * @return
	 */
	public static String joinMacAddresses(HashSet<String> macSet){
		StringBuffer joinStr = new StringBuffer();
		if (macSet != null && !macSet.isEmpty()) {
			Iterator<String> iterator = macSet.iterator();
			while (iterator.hasNext()) {
				joinStr.append(iterator.next()).append(",");
			}

			// Order follows HashSet iteration and is therefore unspecified; the last comma is
			// removed, and a null or empty set returns "".
			return joinStr.deleteCharAt(joinStr.length() - 1).toString();
		}
		return "";
	}

    /**
     * 下载字符串
     */
    public static String downloadString(String urlStr) throws IOException {
    	StringBuilder builder = new StringBuilder("");
        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        try {

            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, 20 seconds; reads use the connection's default
            // timeout.
            connection.setConnectTimeout(20 * 1000);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                isr = new InputStreamReader(connection.getInputStream());
                BufferedReader buffer = new BufferedReader(isr);
                // readLine strips line terminators, so lines are concatenated with no newline
                // between them; the platform default charset decodes the body.
                for (String inputLine = ""; (inputLine = buffer.readLine()) != null; ) {
                    builder.append(inputLine);
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Partial text is discarded so a failed download returns "", the same as a non-200
            // response.
            builder.setLength(0);
        } finally {
            if (isr != null) {
                isr.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return builder.toString();

    }

}
