/*
 * Carries one finished HTTP response: status code, headers, body and error message, filled in
 * through setters. The headers map is created with the object and never replaced, so getHeaders
 * never returns null and callers may add entries.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class HttpResult {
	
	/**
	 * Stays 0 until a status is set, and 0 is not a real HTTP status.
	 */
	private int statusCode = 0;
	private String errorMessage = null;
	private Map<String, String> headers = new HashMap<String, String>();
	private byte[] body = null;
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int httpCode) {
		this.statusCode = httpCode;
	}


	public Map<String, String> getHeaders() {
		return headers;
	}

	public void putHeader(String key, String val) {
		this.headers.put(key, val);
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] data) {
		this.body = data;
	}

	public void setErrorMessage(String errorMsg) {
		this.errorMessage = errorMsg;
	}
}
