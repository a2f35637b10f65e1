/*
 * Downloads one resource on a pool thread and hands the body and headers to a ResponseListener
 * together with the ResLock it was given. run chooses between fetchFromNetwork, which uses
 * HttpConnector with an HttpRequest2, and fetchWithClient, which uses LwpHttpRequest. When
 * fetchWithClient fails, run falls back to fetchFromNetwork. Both paths add a "url" entry to the
 * header map and, for 200 and 304 only, a "response-code" entry that the listener relies on. On
 * failure, each path sets the lock's status to -1.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.html5.intercept.connect.HttpConnector;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ResDownloader2 implements Runnable {
	private static String TAG = "ResDownloader";
	/**
	 * Starts false and nothing in this class sets it, so run takes the fetchFromNetwork branch.
	 */
	private static boolean preferLwp = false;
	private ResponseListener listener;
	private Map<String, String> requestHeaders;
 
	private String url;
	private ResLock lock;

	public ResDownloader2(String url, Map<String, String> headers, ResponseListener listener, ResLock lock) {
		this.listener = listener;
		this.url = url;
		this.requestHeaders = headers;
		this.lock = lock;
	}
	
	@Override
	public void run() {
		ResData data = null;

		// The client path is tried only for non-static resources; null headers from it mean
		// failure, so the network path then runs and is timed.
		if (preferLwp && !UrlUtils.isStaticResource(url)) {
			data = fetchWithClient(url);
			if (data.headers == null) {
				long begin = System.currentTimeMillis();
				data = fetchFromNetwork(url);
				// Reports the fetch time in milliseconds with the resource name and host under a
				// fixed page event id.
				StatsTracker.commitPageEvent("Page_H5", 62091, UrlUtils.getResourceName(url),
						System.currentTimeMillis() - begin, Uri.parse(url).getHost());
			}
		} else {
			long begin = System.currentTimeMillis();
			data = fetchFromNetwork(url);
			StatsTracker.commitPageEvent("Page_H5", 62091, UrlUtils.getResourceName(url),
					System.currentTimeMillis() - begin, Uri.parse(url).getHost());
		}

		if (listener != null) {
			// data is never null here because both fetch methods return a new ResData; its headers
			// are null on failure, which tells the listener to release the lock without caching.
			listener.onResponse(data.body, data.headers, lock);
		}

		// Cleared so that running the same instance again still fetches but does not notify.
		listener = null;
	}

	private ResData fetchFromNetwork(String url) {
		ResData resdata = new ResData();

		HttpRequest2 requestInfo = new HttpRequest2(url);
		requestInfo.setHeaders(requestHeaders);
		// Redirects are turned off only for URLs that are neither allowed to redirect nor static
		// resources.
		if (!UrlUtils.isRedirectAllowed(url) && !UrlUtils.isStaticResource(url)) {
			requestInfo.setFollowRedirect(false);
		}

		HttpConnector connector = new HttpConnector();
		HttpResult httpResult = connector.connect(requestInfo);
		// A null result leaves headers null and statusCode at -1, which the next check treats as
		// failure.
		if (httpResult != null) {
			resdata.headers = httpResult.getHeaders();
			resdata.headers.put("url", url);
			resdata.statusCode = httpResult.getStatusCode();
		}

		// Other status codes keep their headers but get no response-code entry, so onResponse
		// caches nothing and still releases the lock.
		if (resdata.statusCode == HttpStatus.SC_OK || resdata.statusCode == HttpStatus.SC_NOT_MODIFIED) {
			resdata.headers.put("response-code", String.valueOf(resdata.statusCode));
			resdata.body = httpResult.getBody();
		} else {
			if (lock != null) {
				lock.status = -1;
			}
		}

		return resdata;
	}

	/**
	 * Moves query parameters into request headers and strips the query from the URL. Only pairs
	 * with exactly one "=" are kept; for example, "a=1&flag&b=2=3" adds just a:1. The pairs go
	 * into the requestHeaders field, so a later fetchFromNetwork fallback sends them too.
	 */
	private ResData fetchWithClient(String url) {

		ResData resdata = new ResData();

		Uri uri = Uri.parse(url);
		if (!TextUtils.isEmpty(uri.getQuery())) {
			String[] querys = uri.getQuery().split("&");
			if (querys != null) {
				for (String s : querys) {
					String[] ss = s.split("=");
					if (requestHeaders == null) {
						requestHeaders = new HashMap<String, String>();
					}
					if (ss != null && ss.length == 2) {
						requestHeaders.put(ss[0], ss[1]);
					}
				}
			}
		}

		int i = url.indexOf('?');
		if (i != -1) {
			// The "url" entry set below is this stripped URL, so the listener derives its cache
			// key from the URL without its query.
			url = url.substring(0, i);
		}

		LwpHttpRequest downloader =
				new LwpHttpRequest(url, true, 0);
		Map<String, Object> headers = new HashMap<String, Object>();

		if (requestHeaders != null) {
			for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
				headers.put(entry.getKey(), entry.getValue());
			}
		}

		HttpResponse response = downloader.get(headers);

		if (response == null) {
			return resdata;
		}

		resdata.headers = new HashMap<String, String>();

		Header[] hs = response.getAllHeaders();
		if (hs != null) {
			for (Header hh : hs) {
				resdata.headers.put(hh.getName(), hh.getValue());
			}
		}

		resdata.headers.put("url", url);
		resdata.statusCode = response.getStatusLine().getStatusCode();

		// Unlike the network path, any status other than 200 or 304 nulls the headers here, which
		// makes run fall back to fetchFromNetwork.
		if (resdata.statusCode == HttpStatus.SC_OK || resdata.statusCode == HttpStatus.SC_NOT_MODIFIED) {
			resdata.headers.put("response-code", String.valueOf(resdata.statusCode));
		} else {
			if (lock != null) {
				lock.status = -1;
			}
			resdata.headers = null;
			return resdata;
		}

		// A 200 or 304 without an entity returns headers but no body; onResponse still renews a
		// 304 and caches nothing for a 200.
		if (response.getEntity() == null) {
			return resdata;
		}

		long contentLen = response.getEntity().getContentLength();
		// Bodies declared larger than 5 MiB (5,242,880 bytes) are refused, while an unknown
		// length, reported as a negative value, passes.
		if (contentLen > 5 * 1024 * 1024) {
			Logger2.error(TAG, "The Content-Length is too large:" + contentLen);
			resdata.headers = null;
			return resdata;
		}

		ByteArrayOutputStream outputStream = null;
		GZIPInputStream gzip = null;
		DataInputStream dataInput = null;
		InputStream rawInput = null;
		try {
			InputStream inputStream = response.getEntity().getContent();
			rawInput = inputStream;
			outputStream = new ByteArrayOutputStream(128);
			String contentEncoding = "";
			Header ceheader = response.getEntity().getContentEncoding();
			if (ceheader != null) {
				contentEncoding = ceheader.getValue();
			}
			// Only an exact "gzip" value triggers decompression; any other encoding is read as raw
			// bytes.
			if (contentEncoding != null && "gzip".equals(contentEncoding)) {
				gzip = new GZIPInputStream(inputStream);
				inputStream = gzip;
			}
			dataInput = new DataInputStream(inputStream);
			byte[] data = new byte[2048];
			int len = 0;
			// Copies the stream in 2048-byte chunks into the in-memory buffer until end of stream.
			while ((len = dataInput.read(data, 0, 2048)) != -1) {
				outputStream.write(data, 0, len);
			}
			resdata.body = outputStream.toByteArray();
		} catch (IOException e) {
			// A read error is treated as failure: the lock status becomes -1 and null headers make
			// run fall back.
			if (lock != null) {
				lock.status = -1;
			}
			resdata.headers = null;
		} finally {
			// The wrappers are closed first and rawInput last, so the raw stream is closed even
			// when no wrapper was created.
			StreamUtils.closeQuietly(gzip);
			StreamUtils.closeQuietly(dataInput);
			StreamUtils.closeQuietly(rawInput);
		}

		return resdata;
	}

	/**
	 * statusCode -1 marks that no response arrived, and null headers signal failure to run.
	 */
	class ResData {
		byte[] body = null;
		int statusCode = -1;
		Map<String, String> headers = null;

		private ResData() {}
	}

}
