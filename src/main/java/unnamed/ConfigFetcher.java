/*
 * Downloads a remote configuration as JSON and copies its recognised sections into an
 * LWConfigBean. fetchConfig builds a GET request and hands the response to readResponseBody. That
 * method picks a charset with parseCharset and reads the decompressed body with readStream, and
 * fetchConfig then parses the text as one JSON object. Every fetch, whether it works or fails, is
 * reported through a UTHttpTransportMetric, and failures yield null rather than an exception.
 * applyConfig is a separate step that the caller runs on a non-null result.
 */
package unnamed;

import android.net.http.AndroidHttpClient;

import com.alibaba.android.babylon.common.lwut.LWConfigBean;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.lwut.LWSdkCustomUT;
import com.selrovel.sdk.android.lwut.NetWorkCause;
import com.selrovel.sdk.android.lwut.UTHttpTransportMetric;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;
import com.selrovel.sdk.android.spi.http.impl.HttpRequestHelper;
import com.selrovel.sdk.android.support.APIUrls;
import com.selrovel.sdk.android.support.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {
	
	/**
	 * Returns the parsed response object, or null when the request, the read or the parse fails.
	 * uid, ver and cv go to HttpRequestHelper.createHttpGet together with the configuration URL.
	 */
	public static JSONObject fetchConfig(String uid, String ver, String cv) {
		String url = APIUrls.getConfigurationURL("user.13");
		
		// The metric is created before the request so that the finally block can report it however
		// the call ends. A failure first records its cause on the metric.
		UTHttpTransportMetric utm = new UTHttpTransportMetric(url);
		JSONObject jsonObj = null;
        try {
        	HttpClient httpClient = HttpClientFactory.getReadClient();
        	Map<String, Object> params = new HashMap<String, Object>();
        	params.put("uid", uid);
        	params.put("ver", ver);
        	params.put("cv", cv);
            HttpGet httpget = HttpRequestHelper.createHttpGet(url,params);
            HttpResponse response = httpClient.execute(httpget);
            // A 304 response makes readResponseBody throw ServiceException, so an unchanged
            // configuration also ends in null with cause connect_error_limited.
            jsonObj = new JSONObject(readResponseBody(response));    
        } catch (UnsupportedEncodingException e) {
        	// UnsupportedEncodingException and ClientProtocolException are subclasses of
        	// IOException, so Java requires them to be caught before it. All transport failures
        	// share the cause connect_error_limited.
        	utm.setNetWorkCause(NetWorkCause.connect_error_limited);
        } catch (ClientProtocolException e) {	
        	utm.setNetWorkCause(NetWorkCause.connect_error_limited);
        } catch (IOException e) {	
        	utm.setNetWorkCause(NetWorkCause.connect_error_limited);
        } catch (ServiceException e) {
        	utm.setNetWorkCause(NetWorkCause.connect_error_limited);
        } catch (NetworkException e) {
        	utm.setNetWorkCause(NetWorkCause.connect_error_limited);   
        } catch(JSONException e) {
        	// Only a body that is not a valid JSON object counts as data_error. Anything else
        	// unexpected, such as a runtime exception, falls to other_error.
        	utm.setNetWorkCause(NetWorkCause.data_error);   
        } catch(Throwable e) {
        	utm.setNetWorkCause(NetWorkCause.other_error);  
        } finally {
            // This runs on success too, so each call sends one network event.
            LWSdkCustomUT.networkEvent(utm);
        }
	    return jsonObj;
	}
	
	/**
	 * Walks the top-level keys and acts only on ver, lwp, track and crash; other keys are ignored.
	 * Each section is read with getString and parsed again, which with org.json accepts either a
	 * nested object or a string holding JSON. The first exception of any kind silently ends the
	 * walk, and sections already applied stay applied.
	 */
	public static void applyConfig(LWConfigBean lcb, JSONObject jsonObj) {
		try {
			Iterator<String> keyITor = jsonObj.keys();
			while(keyITor.hasNext()) {
				String key = keyITor.next();
				if(key.equals("ver")) {
					lcb.setVer(jsonObj.getString("ver"));
				} else if(key.equals("lwp")) {
					LWConfigBean.Lwp lwp = lcb.getLwp();
					JSONObject lwpjo = new JSONObject(jsonObj.getString("lwp"));
					Iterator<String> lwpitr = lwpjo.keys();
					while(lwpitr.hasNext()){
						String lwpkey = lwpitr.next();
						// Keys are matched here by suffix, while the values are read from the
						// exact names status and lws_list.
						if(lwpkey.endsWith("status")) {
							lwp.setStatus(lwpjo.getString("status"));
						} else if (lwpkey.endsWith("lws_list")) {
							// The list is rebuilt from the array and replaces the previous one, so
							// an empty array yields an empty list. Each element is read as a
							// string.
							JSONArray lwsarray = new JSONArray(lwpjo.getString("lws_list"));
							List<String> lwslist = new ArrayList<String>();
							for (int i = 0; i < lwsarray.length();i++) {
								String s = lwsarray.getString(i);
								lwslist.add(s.toString());
							}
							lwp.setLws_list(lwslist);
						}
					}
				} else if(key.equals("track")) {
					// Each recognised track key is copied through its setter as a string, except
					// rate. getInt reads rate and throws JSONException when it cannot be read as a
					// number, which ends the walk.
					JSONObject trackjo = new JSONObject(jsonObj.getString("track"));
					LWConfigBean.Track track = lcb.getTrack();
					Iterator<String> itr = trackjo.keys();
					while(itr.hasNext()) {
						String skey = itr.next();
						if(skey.equals("status")) {
							track.setStatus(trackjo.getString("status"));
						} else if(skey.equals("cache")) {
							track.setCache(trackjo.getString("cache"));
						} else if(skey.equals("upload")) {
							track.setUpload(trackjo.getString("upload"));
						} else if(skey.equals("disk")) {
							track.setDisk(trackjo.getString("disk"));
						} else if(skey.equals("perf")) {
							track.setPerf(trackjo.getString("perf"));
						} else if(skey.equals("pageswitch")) {
							track.setPageswitch(trackjo.getString("pageswitch"));
						} else if(skey.equals("error")) {
							track.setError(trackjo.getString("error"));
						} else if(skey.equals("totalbyte")) {
							track.setTotalbyte(trackjo.getString("totalbyte"));
						} else if(skey.equals("rate")) {
							track.setRate(trackjo.getInt("rate"));
						}
					}
				} else if(key.equals("crash")) {
					// Only status and upload are taken from the crash section.
					JSONObject crachjo =new JSONObject(jsonObj.getString("crash"));
					LWConfigBean.Crash crach = lcb.getCrash();
					Iterator<String> itr = crachjo.keys();
					while(itr.hasNext()) {
						String skey = itr.next();
						if(skey.equals("status")) {
							crach.setStatus(crachjo.getString("status"));
						} else if(skey.equals("upload")) {
							crach.setUpload(crachjo.getString("upload"));
						}
					}
				}
			}
			
		} catch (Exception e) {
			
		}
	}
	
    /**
     * Turns a response into text. A 304 becomes ServiceException and an IOException while reading
     * becomes NetworkException. Every other status code is read the same way as a success.
     */
    public static String readResponseBody(HttpResponse response) throws ServiceException, NetworkException {
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
            throw new ServiceException("etag_not_modified");
        }
        HttpEntity entity = response.getEntity();
        String charset = Settings.getDefaultCharset();
        // With no Content-Type header, the default charset from Settings is kept.
        Header contentType = entity.getContentType();
        if (contentType != null) {
            String val = contentType.getValue();
            charset = parseCharset(val, Settings.getDefaultCharset());
        }
        try {
            // getUngzippedContent decodes gzip-encoded entities, so compressed and plain bodies
            // read alike. consumeContent runs only after a successful read.
            String result = readStream(AndroidHttpClient.getUngzippedContent(entity), charset);
            entity.consumeContent();
            return result;
        } catch (IOException e) {
            throw new NetworkException(e, "", null, "");
        }
    }
    
    /**
     * Returns the part after = in the first ;-separated piece that contains charset, trimmed, and
     * otherwise defaultCharset. For example, in text/json; charset=UTF-8 the piece "
     * charset=UTF-8" yields UTF-8. A piece with charset but no = throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String parseCharset(String value, String defaultCharset) {
        String charset = defaultCharset;
        String[] strPairs = value.split(";");
        for (String pairs : strPairs) {
            if (pairs.indexOf("charset") != -1) {
                charset = pairs.split("=")[1].trim();
                break;
            }
        }
        return charset;
    }
    /**
     * readLine drops line endings and the lines are joined with no separator, so a two-line body
     * {"a": and 1} becomes {"a":1}. The reader and the stream are closed even when reading fails.
     */
    private static String readStream(InputStream input, String encoding) throws IOException {
        final int bufferSize = 8192;
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, encoding), bufferSize);
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
            input.close();
        }

        return sb.toString();
    }
}
