/*
 * Runs one request on a worker thread. It first tries to answer from cached data; if that fails
 * and the request is not cache-only, it fetches from the network, parses the result and posts it
 * to the delivery. Each run ends after the first outcome it reaches: a cached response, an error,
 * a cancel-finish or a network result. The cache lookup uses the request's own cache client before
 * the shared cache, and RequestClient is told statically whether the cache was hit.
 */
package com.alibaba.doraemon.impl.request;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;

import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.utils.IOUtils;

import java.io.IOException;

public class NetworkDispatcher implements Runnable {
    /** The request to dispatch. */
    private final VolleyRequest<?> mRequest;
    /** The network interface for processing requests. */
    private final Network mNetwork;
    /** The cache to deliver from. */
    private final Cache mCache;
    /** Request client for callback. */
    private final RequestClient mRequestClient;
    /** For posting responses and errors. */
    private final ResponseDelivery mDelivery;

    public NetworkDispatcher(VolleyRequest<?> request, RequestClient requestClient, Network network, Cache cache, ResponseDelivery delivery) {
        mRequest = request;
        mRequestClient = requestClient;
        mNetwork = network;
        mCache = cache;
        mDelivery = delivery;
    }

    /**
     * For API >= 14, tag the socket with the request's traffic stats tag;
     * socket tagging is not supported before Android 4.0.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addTrafficStatsTag(VolleyRequest<?> request) {
        // Tag the request (if API >= 14);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
        }
    }

    @Override
    public void run() {
        // A true result means a cached response was already posted, so the network is skipped
        // entirely.
        if(deliveryDataFromCache()){
            RequestClient.notifyHitCacheSuccess(mRequest.getUrl());
            return;
        }

        RequestClient.notifyHitCacheFailed(mRequest.getUrl());

        // A cache-only request that missed ends here with an error instead of going to the
        // network.
        if (mRequest.getRequest().isReadCacheOnly()) {
            mDelivery.postError(mRequest, new VolleyError(new Exception("no hit cache!")));
            return;
        }

        VolleyRequest<?> request = mRequest;
        try {
            request.addMarker("network-queue-take");

            // A request cancelled before the network call is finished with a marker, and no
            // response or error is posted for it.
            if (request.isCanceled()) {
                request.finish("network-discard-cancelled");
                return;
            }

            addTrafficStatsTag(request);

            // Perform the network request.
            NetworkResponse networkResponse = mNetwork.performRequest(request);
            request.addMarker("network-http-complete");

            // Parse the response here on the worker thread.
            VolleyResponse<?> response = request.parseNetworkResponse(networkResponse);
            request.addMarker("network-parse-complete");

            // Post the response back.
            request.markDelivered();
            mDelivery.postResponse(request, response);
        } catch (VolleyError volleyError) {
            parseAndDeliverNetworkError(request, volleyError);
        } catch (Exception e) {
            VolleyLog.e(e, "Unhandled exception %s", e.toString());
            mDelivery.postError(request, new VolleyError(e));
        }
    }

    // Tries the request's cache client first, then falls back to the shared cache.
    private boolean deliveryDataFromCache(){
        // With no client, no data or incomplete data, control falls through to the shared cache at
        // the end.
        CacheClient cacheClient = mRequest.getCacheClient();
        if(cacheClient != null){
            Response response = cacheClient.onReadData(mRequestClient);
            if (response != null) {
                RequestInputStream body = response.getResponseBody();
                long length = body.length();
                long dataLength = response.dataLength();
                // The cached body is accepted only when its full length is known and matches. With
                // dataLength 2048 and a 2048-byte body it is used; a 1024-byte body, or a
                // dataLength of -1, counts as a miss.
                if (dataLength != -1 && length == dataLength) {
                    // The parse gets a placeholder NetworkResponse built from 200 and null or zero
                    // arguments, not the body bytes. Only a non-null, successful result counts as
                    // a hit.
                    VolleyResponse<?> volleyResponse = mRequest.parseNetworkResponse(new NetworkResponse(200, true, null, 0, null));
                    if(volleyResponse != null) {
                        if(volleyResponse.isSuccess() == true) {
                            mDelivery.postResponse(mRequest, volleyResponse);
                            IOUtils.close(body);
                            return true;
                        }
                        else if(response.getResponseBody() != null) {
                            try {
                                response.getResponseBody().close();
                            }
                            catch(IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Every path that did not return reaches this line, so the body is closed on a
                // length mismatch or a failed parse.
                IOUtils.close(body);
            }
        }

        // The result of the shared-cache attempt decides whether run() skips the network.
        return CacheDispatcher.deliveryFromCache(mRequest, mCache, mDelivery);
    }

    private void parseAndDeliverNetworkError(VolleyRequest<?> request, VolleyError error) {
        error = request.parseNetworkError(error);
        mDelivery.postError(request, error);
    }
}
