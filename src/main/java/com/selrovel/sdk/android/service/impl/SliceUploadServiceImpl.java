/*
 * Starts file uploads through the Uploader protocol client. Each method fills in an UploaderExtra
 * with the access token, a fixed MIME type and the SDK user agent. It then calls
 * Uploader.uploadFile with the shared endpoint and timeout and returns the Uploader, so the caller
 * follows the upload through the listener.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.SliceUploadService;

public class SliceUploadServiceImpl extends BaseService implements SliceUploadService {
    /**
     * Passed unchanged as the timeout argument of every uploadFile call in this class.
     */
    public static final long TIMEOUT = 120000l;
    public static final String UPLOAD_URL = "tls://lwp.upload.example:443";

    public SliceUploadServiceImpl(OAuthProvider provider) {
        super(provider);
    }

    @Override
    public Uploader uploadImage(String filePath, UploaderExtra extra, Uploader.OnFileUploadListener listener) {
        // A caller-supplied extra keeps its own file path and filePath is ignored; only a newly
        // built extra gets filePath. In both cases the token, MIME type and user agent set below
        // overwrite whatever the extra held, so a passed object is changed in place.
        if (extra == null) {//构建Extra
            extra = new UploaderExtra();
            extra.setFilePath(filePath);
        }
        extra.setToken(getAccessToken());
        extra.setMimeType("image/jpeg");
        extra.setUserAgent(Selrovel.buildUserAgent());
        return Uploader.uploadFile(UPLOAD_URL, TIMEOUT, false, extra, listener);
    }

    @Override
    public Uploader uploadMp4(String filePath, UploaderExtra extra, Uploader.OnFileUploadListener listener) {
        if (extra == null) {//构建Extra
            extra = new UploaderExtra();
            extra.setFilePath(filePath);
        }
        extra.setToken(getAccessToken());
        extra.setMimeType("video/mpeg4");
        extra.setUserAgent(Selrovel.buildUserAgent());
        return Uploader.uploadFile(UPLOAD_URL, TIMEOUT, false, extra, listener);
    }

    @Override
    public Uploader uploadAudio(String filePath, UploaderExtra extra, boolean supportMix, Uploader.OnFileUploadListener listener) {
        if (extra == null) {//构建Extra
            extra = new UploaderExtra();
            extra.setFilePath(filePath);
        }
        extra.setToken(getAccessToken());
        extra.setMimeType("audio/amr");
        extra.setUserAgent(Selrovel.buildUserAgent());
        // supportMix is the only per-call flag here; the image and mp4 methods always pass false.
        return Uploader.uploadFile(UPLOAD_URL, TIMEOUT, supportMix, extra, listener);
    }

    @Override
    public Uploader uploadAudio(String filePath, UploaderExtra extra, Uploader.OnFileUploadListener listener) {
        // Defaults supportMix to false.
        return uploadAudio(filePath, extra, false, listener);
    }
}
