/*
 * Opens an input stream for a URL. File URLs are read directly. Other URLs go through a
 * URLConnection with the configured timeouts, and its stream is wrapped by the checksum verifier.
 * For network requests a NetworkStats record collects the URL, response code, content length and
 * headers. On an IO failure the record gets an error cause and is reported through StatsTracker
 * before the exception is rethrown. Both paths return a WrappedInputStream.
 */
package unnamed;

import com.alibaba.android.babylon.common.lwut.NetWorkCause;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * Opens input streams for local file URLs and for network URLs.
 */
public class UrlStreamOpener {

    /**
     * Both timeouts are in milliseconds, as URLConnection expects.
     */
    private int connectTimeout;
    private int readTimeout;


    public UrlStreamOpener(int connectTimeout, int readTimeout){
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public InputStream openStream(URL url) throws IOException {
    	NetworkStats metric= null;
		metric = new NetworkStats();
		InputStream in;
		try {
			final URLConnection conn;
			metric.setUrl(url.toString());

			conn = url.openConnection();
			conn.setConnectTimeout(UrlStreamOpener.this.connectTimeout);
			conn.setReadTimeout(UrlStreamOpener.this.readTimeout);
			conn.setRequestProperty("User-Agent", "android");
			conn.setConnectTimeout(UrlStreamOpener.this.connectTimeout);
			// Read before connecting, because URLConnection.getRequestProperties throws
			// IllegalStateException once the connection is made.
			Map<String, List<String>> RequestProperties = conn.getRequestProperties();
			if (conn instanceof HttpURLConnection) {
				// getResponseCode connects and sends the request. For non-HTTP connections count
				// keeps its default value.
				metric.count = ((HttpURLConnection)conn).getResponseCode();
			}
			final InputStream bfInput = new BufferedInputStream(conn.getInputStream());
			in = ChecksumVerifier.getInstance().wrapStream(metric.getUrl(), conn, bfInput);
			metric.limit = conn.getContentLength();
			metric.recordResponseHeaders(conn.getHeaderFields());
			metric.recordRequest(RequestProperties,0, url.toString(), false);

		} catch (ClientProtocolException e) {
			metric.setErrorCause(NetWorkCause.connect_error_limited);
			StatsTracker.reportNetworkMetric(metric);
			throw e;
		} catch (IOException e) {
			metric.setErrorCause(NetWorkCause.connect_error_limited);
			StatsTracker.reportNetworkMetric(metric);
			throw e;
		}
    	return new WrappedInputStream(in);
    }

    public InputStream open(URL url) throws IOException {
        String protocol = url.getProtocol();
        // The protocol comparison is exact, so only file URLs are read locally and everything
        // else, including https, takes the network path.
        return "file".equals(protocol) ? openLocalStream(url) : openStream(url);
    }

    protected InputStream openLocalStream(URL url) throws IOException{
    	//read local stream, no metric recorded
        return new WrappedInputStream(url.openStream());
    }

}
