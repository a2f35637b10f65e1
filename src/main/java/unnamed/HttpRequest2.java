/*
 * Holds the settings for one outgoing HTTP request: target URI, method, headers, redirect
 * handling, retry count and timeouts. Only the URI, the headers and the redirect flag can be
 * changed. The method stays GET and the body stays null, while the retry count and both timeouts
 * keep their defaults of 1 and 5000.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public class HttpRequest2 {

	private byte[] body;
	private String method = "GET";
	private Uri uri;
	private Map<String, String> headers = null;
	private boolean followRedirect = true;
	private int retryCount = 1;
	private int connectTimeout = 5000;
	private int readTimeout = 5000;
	private String cacheMode = "NONE";  //缓存策略

	/**
	 * 构造一个HttpRequest对象，默认使用HTTP的GET请求方法
	 *
	 * @param url 发送请求的URL地址
	 */

	public HttpRequest2(String url) {
		// A null URL is rejected before parsing.
		if (url == null) {
			throw new NullPointerException("HttpRequest init error, url is null.");
		}

		this.uri = Uri.parse(url);
	}


	public Uri getUri() {
		return uri;
	}

	/**
	 * A null argument is ignored, which keeps the URI from the constructor.
	 */
	public void setUri(Uri uri) {
		if (uri != null) {
			this.uri = uri;
		}
	}


	public byte[] getBody() {
		return body;
	}

	public String getMethod() {
		return method;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Description: 设置HTTP请求头
	 *
	 * @param headers
	 */
	public void setHeaders(Map<String, String> headers) {
		// Stored as passed and may be null, which ResDownloader2 passes when there is no local
		// copy to revalidate.
		this.headers = headers;
	}


	public int getConnectTimeout() {
		return connectTimeout;
	}


	public int getReadTimeout() {
		return readTimeout;
	}


	public boolean isFollowRedirect() {
		return followRedirect;
	}


	/**
	 * Description: 设置是否跟踪302跳转，默认是true
	 *
	 * @param isRedirect
	 */
	public void setFollowRedirect(boolean isRedirect) {
		followRedirect = isRedirect;
	}



	public int getRetryCount() {
		return retryCount;
	}


}
