package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.contacts.Contact;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;

/**
 * All three calls take a version string. backup and change have identical signatures, so calling
 * the wrong one still compiles.
 */
public interface ContactService {

    /**
     * 备份通讯录
     *
     * @param version
     * @param data
     * @param callback
     * @return
     */
    public ServiceTicket backup(String version, List<Contact> data, Callback<Boolean> callback);


    /**
     * 恢复通讯录
     *
     * @param version
     * @param callback
     */
    public ServiceTicket recover(String version, Callback<List<Contact>> callback);

    /**
     * 更换、修改手机号
     *
     * @param version
     * @param data
     * @param callback
     */
    public ServiceTicket change(String version, List<Contact> data, Callback<Boolean> callback);

}
