package com.selrovel.sdk.android.spi;

import com.selrovel.sdk.android.common.TypeInfo;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.io.File;
import java.util.Map;

/**
 * Service client define general request invocation.
 */
public interface ServiceClient extends SessionStatus {

    /**
     * Execute a get request.
     * 
     * @param requestParams
     *            parameters.
     * @param type
     *            specific return type.
     * @return data object.
     * @throws NetworkException
     * @throws ServiceException
     */
    public <T> T doGet(Map<String, Object> requestParams, TypeInfo type) throws NetworkException,
            ServiceException;

    /**
     * Execute a post request.
     * 
     * @param requestParams
     *            parameters.
     * @param type
     *            specific return type.
     * @return data object.
     * @throws NetworkException
     * @throws ServiceException
     */
    public <T> T doPost(Map<String, Object> requestParams, TypeInfo type) throws NetworkException,
            ServiceException;

    /**
     * Execute a get request.
     * 
     * @param requestParams
     *            parameters.
     * @param callback
     *            a callback listener to monitor the request state.
     * @return a service ticket that used to cancel/redo the request.
     */
    public <T> ServiceTicket doGet(Map<String, Object> requestParams, Callback<T> callback);

    /**
     * Execute a post request.
     * 
     * @param requestParams
     *            parameters.
     * @param callback
     *            a callback listener to monitor the request state.
     * @return a service ticket that used to cancel/redo the request.
     */
    public <T> ServiceTicket doPost(Map<String, Object> requestParams, Callback<T> callback);

    /**
     * Execute a post request.
     * 
     * @param requestParams
     *            form data.
     * @param file
     *            file to upload.
     * @param name
     *            form key to the file.
     * @param callback
     *            a callback listener to monitor the request state.
     * @return a service ticket that used to cancel/redo the request.
     */
    public <T> ServiceTicket doPostWithFile(Map<String, Object> requestParams, File file,
            String name, Callback<T> callback);

    /**
     * Execute a post request.
     * 
     * @param requestParams
     *            form data.
     * @param files
     *            files to upload.
     * @param callback
     *            a callback listener to monitor the request state.
     * @return a service ticket that used to cancel/redo the request.
     */
    public <T> ServiceTicket doPostWithFiles(Map<String, Object> requestParams,
            Map<String, File> files, Callback<T> callback);
}
