/*
 * Sends whole files to the upload endpoints in a single request each. Every method resolves an
 * endpoint key through APIUrls.getUploadURL and calls doPostWithFile on a new ServiceClientProxy.
 * The call carries a parameter map, the file, and the form field name under which the file is
 * sent.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.UploadService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.io.File;
import java.util.Map;

public class UploadServiceImpl extends BaseService implements UploadService {

    public UploadServiceImpl(OAuthProvider provider) {
        super(provider);
    }

    @Override
    public ServiceTicket uploadPostImage(File imageFile, Callback<Map<String, Object>> callback) {
        return new ServiceClientProxy(APIUrls.getUploadURL("upload.1"))
                .doPostWithFile(buildParam(), imageFile, "imageFile", callback);
    }

    @Override
    public ServiceTicket uploadImage(File imageFile, Callback<Map<String, Object>> callback) {
        // Uses the same endpoint and field as uploadPostImage; the only difference is the extra
        // false passed to the ServiceClientProxy constructor.
        return new ServiceClientProxy(APIUrls.getUploadURL("upload.1"), false)
                .doPostWithFile(buildParam(), imageFile, "imageFile", callback);
    }

    @Override
    public ServiceTicket uploadAudio(File audioFile, Callback<Map<String, Object>> callback) {
        return new ServiceClientProxy(APIUrls.getUploadURL("upload.2"))
                .doPostWithFile(buildParam(), audioFile, "audio", callback);
    }

    @Override
    public ServiceTicket uploadMp4(File mp4File, String uid, String suffix, Callback<Map<String, Object>> callback) {
        // The file goes under the field mp4, while uploadVideo below uses the field name file and
        // the upload.5 endpoint.
        return new ServiceClientProxy(APIUrls.getUploadURL("upload.4"))
                .doPostWithFile(buildParam(new Object[][]{{"uid", uid}, {"suffix", suffix}}), mp4File, "mp4", callback);
    }

    @Override
    public ServiceTicket uploadVideo(File mp4File, String uid, String suffix, String upId, String upIdx, String upType, String upMd5, Callback<Map<String, Object>> callback) {
        // upId, upIdx, upType and upMd5 are passed through as strings unchanged. No checksum is
        // computed here, so upMd5 must come from the caller.
        return new ServiceClientProxy(APIUrls.getUploadURL("upload.5"))
                .doPostWithFile(buildParam(new Object[][]{{"uid", uid}, {"suffix", suffix}, {"upId", upId}, {"upIdx", upIdx}, {"upType", upType}, {"upMd5", upMd5}}), mp4File, "file", callback);
    }
}
