/*
 * Wraps five fodder endpoints as GET requests. Each method starts from the map returned by the
 * inherited buildParam() and puts its own values into it. It then resolves an endpoint key through
 * APIUrls.getFodderUrl and calls doGet on a new ServiceClientProxy, passing the caller's Callback
 * and returning the ServiceTicket it gets back. No state is kept here; the OAuthProvider is handed
 * to BaseService.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.FodderCategoryVO;
import com.selrovel.openapi.model.FodderVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.FodderService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;
import java.util.Map;

public class FodderServiceImpl extends BaseService implements FodderService {
    public FodderServiceImpl(OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket categoryList(String version, Callback<List<FodderCategoryVO>> callback) {
        Map<String, Object> param = buildParam();
        // The version string is put into the map as given, so a null goes into the map unchanged
        // and is handled by ServiceClientProxy.
        param.put("version", version);
        return new ServiceClientProxy(APIUrls.getFodderUrl("fodder.1")).doGet(param, callback);
    }

    @Override
    public ServiceTicket fodderList(String version, int categoryId, long startPublishTime,int pageSize, int pageIndex, Callback<List<FodderVO>> callback) {
        Map<String, Object> param = buildParam();
        param.put("version", version);
        param.put("categoryId", categoryId);
        // startPublishTime is boxed as Long, while categoryId, pageSize and pageIndex are boxed as
        // Integer; nothing checks their range, so zero or negative paging values reach the server
        // as they are.
        param.put("startPublishTime", startPublishTime);
        param.put("pageSize", pageSize);
        param.put("pageIndex", pageIndex);
        return new ServiceClientProxy(APIUrls.getFodderUrl("fodder.2")).doGet(param, callback);
    }

    @Override
    public ServiceTicket list(String version, Callback<String> callback) {
        // Unlike categoryList, the callback is typed String, so the response is delivered as a
        // String rather than a model list.
        Map<String, Object> param = buildParam();
        param.put("version", version);
        return new ServiceClientProxy(APIUrls.getFodderUrl("fodder.3")).doGet(param, callback);
    }

    @Override
    public ServiceTicket addDownloadCount(int id,String access_token, Callback<Void> callback) {
        // addDownloadCount and addUseCount differ only in their endpoint key; both pass the
        // caller's access_token explicitly as a parameter and expect a Void result.
        Map<String, Object> param = buildParam();
        param.put("id", id);
        param.put("access_token", access_token);
        return new ServiceClientProxy(APIUrls.getFodderUrl("fodder.4")).doGet(param, callback);
    }

    @Override
    public ServiceTicket addUseCount(int id,String access_token, Callback<Void> callback) {
        Map<String, Object> param = buildParam();
        param.put("id", id);
        param.put("access_token", access_token);
        return new ServiceClientProxy(APIUrls.getFodderUrl("fodder.5")).doGet(param, callback);
    }

}
