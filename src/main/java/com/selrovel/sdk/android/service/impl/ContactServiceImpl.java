/*
 * Backs up, restores and updates contact lists. backup and change serialise the contacts into one
 * JSON array string with fastjson and post it together with a version. recover posts only the
 * version and expects a List of Contact back. Both buildParam overloads are re-declared with the
 * same behaviour as BaseService, putting the access token first.
 */
package com.selrovel.sdk.android.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.selrovel.openapi.model.contacts.Contact;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.service.ContactService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;
import java.util.Map;

/**
 * 联系人接口封装的实现.
 * 
 */
public class ContactServiceImpl extends BaseService implements ContactService {

    /**
     * 构造函数.
     * @param authProvider openAPI oauth 授权 provider 具体协议参考 {@link OAuthProvider}
     */
    public ContactServiceImpl(OAuthProvider authProvider) {
        super(authProvider);
    }

    @Override
    protected Map<String, Object> buildParam(String name, Object value) {
        return MapTool.create().put("access_token", getAccessToken())
                .put(name, value).value();
    }

    @Override
    protected Map<String, Object> buildParam(Object[][] paramerters) {
        return MapTool.create().put("access_token", getAccessToken())
                .putAll(paramerters).value();
    }

    /**
     * The whole list becomes one string under the key contact, so the server receives a single
     * JSON text field rather than repeated values. change builds the identical map for a different
     * endpoint key.
     */
    @Override
    public ServiceTicket backup(String version, List<Contact> contacts, Callback<Boolean> callback) {
        String contactsStr = JSONArray.toJSONString(contacts);
        return new ServiceClientProxy<Boolean>(APIUrls.getURL("internal.49"))
            .doPost(
                    buildParam(new Object[][] { { "version", version },
                            { "contact", contactsStr } }), callback);
    }

    /**
     * Only the version is sent, and the callback is typed to receive the decoded List of Contact.
     */
    @Override
    public ServiceTicket recover(String version, Callback<List<Contact>> callback) {
        return new ServiceClientProxy<List<Contact>>(APIUrls.getURL("internal.50"))
            .doPost(buildParam("version", version), callback);
    }

    @Override
    public ServiceTicket change(String version, List<Contact> contacts, Callback<Boolean> callback) {
        // Serialised the same way as in backup, so both endpoints receive contact in the same JSON
        // array form.
        String contactsStr = JSONArray.toJSONString(contacts);
        return new ServiceClientProxy<Boolean>(APIUrls.getURL("internal.51")).doPost(
                buildParam(new Object[][] { { "version", version },
                        { "contact", contactsStr } }), callback);
    }

}
