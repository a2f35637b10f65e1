/*
 * A request whose result is the body as a RequestInputStream. A successful network response with
 * data is wrapped directly from its pooled buffer. A successful response without data, which is
 * what CacheDispatcher passes, is resolved from the caches instead. The request can also carry a
 * raw binary body, which overrides the parent's post body, and form parameters.
 */
package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.Response;

import java.util.HashMap;
import java.util.Map;

public class InputStreamRequest extends VolleyRequest<RequestInputStream> {

	private byte[] mRequestBody = null;
	private Map<String, String> mRequestParams = new HashMap<String, String>();

	public InputStreamRequest() {
		setRetryPolicy(new DefaultRetryPolicy());
	}

	@Override
	protected VolleyResponse<RequestInputStream> parseNetworkResponse(
			NetworkResponse response) {
		VolleyResponse<RequestInputStream> ret = null;
		// A failed or null response becomes a ParseError, which carries the response when there is
		// one.
		if (response != null && response.isSuccess) {
			if (response.data != null) {
				int size = response.data.size();

				RequestInputStream inputStream = OutInputStream
						.fromPooledByteBuffer(response.data, size);

				ret = VolleyResponse.success(response.statusCode, inputStream,
						size, response.headers);
			} else {
				Response cacheResponse = null;
				CacheClient cacheClient = getCacheClient();
				if (cacheClient != null) {
					cacheResponse = cacheClient.onReadData(getRequest());
				}

				// Lookup order: the request's own cache client, then the default cache if
				// shouldCache is true, then the temporary cache. For example, an own-client miss
				// with shouldCache false skips straight to the temporary cache.
				if (cacheResponse == null) {
					if (shouldCache()) {
						cacheClient = CacheClientManager.getInstance()
								.getDefaultCacheClient();
						cacheResponse = cacheClient.onReadData(getRequest());
					}

					if (cacheResponse == null) {
						cacheClient = CacheClientManager.getInstance()
								.getTmpCacheClient();
						cacheResponse = cacheClient.onReadData(getRequest());
					}
				}

				if (cacheResponse != null) {
					// The status comes from the network response, which is 200 from
					// CacheDispatcher. The length is the cached dataLength, which may be -1.
					ret = VolleyResponse.success(response.statusCode,
							cacheResponse.getResponseBody(),
							cacheResponse.dataLength(),
							cacheResponse.getResponseHeaders());
				} else {
					ret = VolleyResponse.error(new ParseError());
				}
			}
		} else {
			if (response != null) {
				ret = VolleyResponse.error(new ParseError(response));
			} else {
				ret = VolleyResponse.error(new ParseError());
			}
		}

		return ret;
	}

	@Override
	protected void deliverResponse(int statusCode,
			RequestInputStream response, long length,
			Map<String, String> headers) {
		if (mListener != null) {
			mListener.onResponse(statusCode, response, length, headers);
		}
	}

	/**
	 * 请求体为二进制的
	 * 
	 * @param data
	 */
	public void setRequestBody(byte[] data) {
		mRequestBody = data;
	}

	public void addRequestParams(String key, String value) {
		mRequestParams.put(key, value);
	}

	public void addReqeustParams(Map<String, String> params) {
		mRequestParams.putAll(params);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mRequestParams;
	}

	/**
	 * 如果设置了请求体则使用之，否则走父类逻辑
	 */
	@Override
	public byte[] getPostBody() throws AuthFailureError {
		// An empty array counts as unset and falls back to the parent's body.
		if (mRequestBody == null || mRequestBody.length <= 0) {
			return super.getPostBody();
		} else {
			return mRequestBody;
		}
	}
}
