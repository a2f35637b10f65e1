/*
 * Turns each search call into one asynchronous GET request. The method picks an endpoint key,
 * packs its arguments into a parameter map through the inherited buildParam, and hands that map
 * with the caller's callback to a new ServiceClientProxy, returning its ServiceTicket. User, feed
 * and event searches resolve through APIUrls.getURL and use offset and size as parameter names.
 * The newer event, member and hot-word searches use getSearchURL or getHotwordsURL and
 * single-letter parameter names.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.SearchService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;
import java.util.Map;

public class SearchServiceImpl extends BaseService implements SearchService {

    public SearchServiceImpl(OAuthProvider provider) {
        super(provider);
    }

    @Override
    public ServiceTicket searchUser(String key, Integer s, Integer n, Callback<List<ConnectionVO>> callback) {
        // Delegates with a null exclusion list, so both overloads send their request to search.1.
        return searchUser(key, s, n, null, callback);
    }

    @Override
    public ServiceTicket searchUser(String key, Integer s, Integer n, List<String> excludeUids, Callback<List<ConnectionVO>> callback) {
        // The whole exclusion list goes to buildParam as one value under excludeUids; how a list
        // is encoded is left to buildParam and the proxy.
        return new ServiceClientProxy(APIUrls.getURL("search.1"))
                .doGet(buildParam(new Object[][]{{"key", key}, {"offset", s}, {"size", n}, {"excludeUids", excludeUids}}), callback);
    }

    @Override
    public ServiceTicket searchFeed(String key, Integer s, Integer n, Callback<ResultList<FeedVO>> callback) {
        return new ServiceClientProxy(APIUrls.getURL("search.2"))
                .doGet(buildParam(new Object[][]{{"key", key}, {"offset", s}, {"size", n}}), callback);
    }

    @Override
    public ServiceTicket searchEvent(String key, Integer s, Integer n, Callback<ResultList<EventVO>> callback) {
        return new ServiceClientProxy(APIUrls.getURL("search.3"))
                .doGet(buildParam(new Object[][]{{"key", key}, {"offset", s}, {"size", n}}), callback);
    }

    @Override
    public ServiceTicket searchEventNew(String key, Integer s, Integer n, String uid, Integer c, String v, Callback<Map<String, Object>> callback) {
        // Passes null for e, so the request takes the branch below that leaves the e parameter
        // out.
        return searchEventNew(key, s, n, uid, null, c, v, callback);
    }

    @Override
    public ServiceTicket searchEventNew(String key, Integer s, Integer n, String uid, String e, Integer c, String v, Callback<Map<String, Object>> callback) {
        // When e is null, the e pair is left out of the array entirely rather than sent with a
        // null value. Otherwise the two requests are the same: both go to search.4 with s and n as
        // the paging pair.
        if(e == null) {
            return new ServiceClientProxy(APIUrls.getSearchURL("search.4"))
                    .doGet(buildParam(new Object[][]{{"q", key}, {"s", s}, {"n", n}, {"u", uid}, {"c", c}, {"v", v}}), callback);
        }
        return new ServiceClientProxy(APIUrls.getSearchURL("search.4"))
                .doGet(buildParam(new Object[][]{{"q", key}, {"s", s}, {"n", n}, {"u", uid}, {"e", e}, {"c", c}, {"v", v}}), callback);
    }

    @Override
    public ServiceTicket searchEventMember(String key, Integer s, Integer n, String uid, String e, Callback<Map<String, Object>> callback) {
        return new ServiceClientProxy(APIUrls.getSearchURL("search.5"))
                .doGet(buildParam(new Object[][]{{"q", key}, {"s", s}, {"n", n}, {"u", uid}, {"e", e}}), callback);
    }

    @Override
    public ServiceTicket getSearchHotWords(Callback<Map<String, Object>> callback) {
        // Takes nothing from the caller, so only what buildParam() adds on its own is sent.
        return new ServiceClientProxy(APIUrls.getHotwordsURL("search.6"))
                .doGet(buildParam(), callback);
    }

}
