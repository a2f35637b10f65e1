/*
 * Tries to satisfy a request from the default cache client and reports whether it was fully
 * handled; false means the caller must still go to the network. A cached entry is used only when
 * its stored content length equals the body length and its headers parse into an unexpired entry.
 * An entry that needs refreshing is delivered as an intermediate response and still returns false,
 * so the network fetch follows.
 */
package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.utils.IOUtils;

public class CacheDispatcher {

	public static boolean deliveryFromCache(VolleyRequest<?> request,
			Cache cache, ResponseDelivery mDelivery) {
		request.addMarker("cache-queue-take");

		boolean handled = false;

		// If it's canceled, don't deliver.
		if (request.isCanceled()) {
			request.finish("cache-discard-canceled");
			handled = true;
		} else {
			Response resp = CacheClientManager.getInstance()
					.getDefaultCacheClient()
					.onReadData(request.getRequest());
			if (resp == null) {
				handled = false;
			} else {
				RequestInputStream body = resp.getResponseBody();
				final long bodyLen = body.length();
				long dataLen = resp.dataLength();

				// A length of -1 means unknown, and a mismatch suggests an incomplete entry; both
				// are treated as a miss.
				if ((dataLen == bodyLen) && (dataLen != -1)) {
					Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(resp
							.getResponseHeaders());

					if (entry == null) {
						request.addMarker("cache-miss");
						handled = false;
					} else if (entry.isExpired()) {
						request.addMarker("cache-hit-expired");

						// cache data is expired, remove it

						CacheClientManager.getInstance().getDefaultCacheClient()
								.onRemoveData(request.getRequest());

						handled = false;
					} else {

						request.addMarker("cache-hit");
						// The parse is given null data, which makes InputStreamRequest read the
						// body back through the cache clients.
						VolleyResponse<?> response = request
								.parseNetworkResponse(new NetworkResponse(200,
										true, null, 0, null));
						request.addMarker("cache-hit-parsed");

						if (!entry.refreshNeeded() && response != null
								&& response.isSuccess()) {
							mDelivery.postResponse(request, response);
							handled = true;
						} else {
							request.addMarker("cache-hit-refresh-needed");

							if (response != null) {
								// Marks the response as intermediate so delivery does not finish
								// the request before the refresh.
								response.intermediate = true;
							}
							mDelivery.postResponse(request, response);
							handled = false;
						}
					}
				} else {
					handled = false;
				}
				// This body was opened only to measure its length, so it is closed on every branch
				// once a response exists.
				IOUtils.close(body);
			}
		}
		return handled;
	}
}
