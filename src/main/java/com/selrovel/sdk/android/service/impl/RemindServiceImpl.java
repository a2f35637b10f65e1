/*
 * Reads the unread-remind summary and resets a named counter through the same proxy pattern as the
 * other services. Both getUnreadRemind overloads use the same URL key. One sends no parameters and
 * the other adds cursor. resetCount sends countName under the key type through doGet.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.UnreadRemindVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.RemindService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.Map;

public class RemindServiceImpl extends BaseService implements RemindService {
    public RemindServiceImpl(OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket getUnreadRemind(Callback<UnreadRemindVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("remind.1"));
        Map<String, Object> param = buildParam();
        return proxy.doGet(param, callback);
    }

    @Override
    public ServiceTicket getUnreadRemind(Long cursor, Callback<UnreadRemindVO> callback) {
    	ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("remind.1"));
        // cursor is a boxed Long passed as given, so a null cursor reaches buildParam as null.
        Map<String, Object> param = buildParam("cursor", cursor);
        return proxy.doGet(param, callback);
	}

    @Override
    public ServiceTicket resetCount(String countName, Callback<Void> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("remind.2"));
        // countName is sent under the key type.
        Map<String, Object> param = buildParam("type", countName);
        return proxy.doGet(param, callback);
    }

}
