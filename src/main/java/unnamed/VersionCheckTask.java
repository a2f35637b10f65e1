/*
 * Background job that asks the server whether a newer web-app config exists, sending the local
 * config version as the "version" query parameter. It reports either the hasNewVersion flag with
 * the raw response body, or a negative error code, to its callback on the running thread.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckTask implements Runnable {

	String url;
	VersionCheckCallback callback;

	public interface VersionCheckCallback {
		public void onResult(boolean hasNewVersion, String config);

		public void onError(int errCode, String errMsg);
	}

	public VersionCheckTask(String url, VersionCheckCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {

		// An empty URL returns without invoking the callback at all.
		if (!TextUtils.isEmpty(url)) {
			String oldVersion = H5Updater.parseCurVersion(H5Updater
					.readVersionConfig());
			// With no local config the version is null, and concatenation sends "version=null".
			String fullUrl = url + "?version=" + oldVersion;
			HttpGet httpRequest = new HttpGet(fullUrl);
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// A non-200 status gives -0x10; protocol, IO and JSON failures give -0x11, -0x12
				// and -0x13, and a missing "hasNewVersion" key also counts as a JSON failure.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonString = EntityUtils.toString(httpResponse
							.getEntity());
					boolean hasNewVersion = false;
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject != null) {
						hasNewVersion = jsonObject.getBoolean("hasNewVersion");
					}
					// The unparsed body is passed on, and the caller hands it to UpdateManager2 as
					// the update config.
					callback.onResult(hasNewVersion, jsonString);
				} else {
					callback.onError(-0x10, "http get request error");
				}
			} catch (ClientProtocolException e) {
				callback.onError(-0x11, e.getMessage());
			} catch (JSONException e) {
				callback.onError(-0x13, "json parse error");
			} catch (IOException e) {
				callback.onError(-0x12, e.getMessage());
			} finally {
				// Shuts down the client's connections on every path, including errors.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

}
