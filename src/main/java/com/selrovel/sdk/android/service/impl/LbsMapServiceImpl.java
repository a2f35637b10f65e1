/*
 * Passes point-of-interest searches straight through to four internal endpoints: search by filter,
 * search around a center and radius, search within a polygon, and lookup by id. Each method puts
 * its String arguments unchanged into a map via the inherited buildParam, resolves its endpoint
 * with APIUrls.getURL and issues a GET through a new ServiceClientProxy. Results are delivered to
 * the callback as ResultList<LbsMapPoi>. Nothing is parsed, validated or defaulted here, so the
 * formats of center, polygon, filter, sortrule and the rest must already match what the endpoint
 * expects.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.distance.model.LbsMapPoi;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.LbsMapService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

public class LbsMapServiceImpl extends BaseService implements LbsMapService {
    public LbsMapServiceImpl(OAuthProvider authProvider) {
        super(authProvider);
    }

    /**
     * Each argument is placed under a key spelled exactly like the parameter name; renaming a
     * parameter does not change the request, but editing a key string does.
     */
    @Override
    public ServiceTicket search(String key,
                                String tableid,
                                String filter,
                                String sortrule,
                                String limit,
                                String page,
                                String sig,
                                String other, Callback<ResultList<LbsMapPoi>> callback) {
        // limit and page are Strings, not numbers, so the caller must format paging values, for
        // example "20" and "1".
        return new ServiceClientProxy(APIUrls.getURL("internal.100")).doGet(buildParam(
                new Object[]{"key", key},
                new Object[]{"tableid", tableid},
                new Object[]{"filter", filter},
                new Object[]{"sortrule", sortrule},
                new Object[]{"limit", limit},
                new Object[]{"page", page},
                new Object[]{"sig", sig},
                new Object[]{"other", other}
        ), callback);
    }

    @Override
    public ServiceTicket searchAround(String key,
                                          String tableid,
                                          String keywords,
                                          String center,
                                          String radius,
                                          String filter,
                                          String sortrule,
                                          String limit,
                                          String page,
                                          String sig,
                                          String other, Callback<ResultList<LbsMapPoi>> callback) {
        // Adds keywords, center and radius to the basic search keys; the caller supplies center
        // and radius as preformatted strings.
        return new ServiceClientProxy(APIUrls.getURL("internal.101")).doGet(buildParam(
                new Object[]{"key", key},
                new Object[]{"tableid", tableid},
                new Object[]{"keywords", keywords},
                new Object[]{"center", center},
                new Object[]{"radius", radius},
                new Object[]{"filter", filter},
                new Object[]{"sortrule", sortrule},
                new Object[]{"limit", limit},
                new Object[]{"page", page},
                new Object[]{"sig", sig},
                new Object[]{"other", other}
        ), callback);
    }

    @Override
    public ServiceTicket searchPolygon(String key,
                                            String tableid,
                                            String keywords,
                                            String polygon,
                                            String filter,
                                            String sortrule,
                                            String limit,
                                            String page,
                                            String sig,
                                            String other, Callback<ResultList<LbsMapPoi>> callback) {
        // Uses the same keys as searchAround, except that a single polygon string replaces center
        // and radius.
        return new ServiceClientProxy(APIUrls.getURL("internal.102")).doGet(buildParam(
                new Object[]{"key", key},
                new Object[]{"tableid", tableid},
                new Object[]{"keywords", keywords},
                new Object[]{"polygon", polygon},
                new Object[]{"filter", filter},
                new Object[]{"sortrule", sortrule},
                new Object[]{"limit", limit},
                new Object[]{"page", page},
                new Object[]{"sig", sig},
                new Object[]{"other", other}
        ), callback);
    }

    @Override
    public ServiceTicket searchById(String key,
                                         String tableid,
                                         String id,
                                         String sig,
                                         String other, Callback<ResultList<LbsMapPoi>> callback) {
        // Lookup by id sends only five keys, with no filtering, sorting or paging parameters.
        return new ServiceClientProxy(APIUrls.getURL("internal.103")).doGet(buildParam(
                new Object[]{"key", key},
                new Object[]{"tableid", tableid},
                new Object[]{"id", id},
                new Object[]{"sig", sig},
                new Object[]{"other", other}
        ), callback);
    }
}
