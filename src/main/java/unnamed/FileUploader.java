/*
 * Starts chunked file uploads through the Selrovel Uploader and records each started uploader in
 * UploaderCache, keyed by absolute file path. It can later commit the stream for a cached
 * uploader. upload picks a MIME type from the file extension and returns null without uploading
 * when the token is empty or the extension has no mapping. cancelUpload and isUploading only
 * remove or check the cache entry. commitStreaming must follow a started upload for the same path:
 * it looks the uploader up in the cache and returns false when none is found.
 */
package unnamed;

import android.text.TextUtils;

import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;
import com.selrovel.sdk.android.Selrovel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileUploader {

    /**
     * Timeout used by the upload and commitStreaming overloads that take none.
     */
    public static long defaultTimeout = 10000;

    /**
     * Fragment size passed to UploaderExtra.setUpFrag by the short upload overload.
     */
    public static int defaultFragSize = 3000;


    public static Uploader upload(String token,
                                  File file,
                                  Uploader.OnFileUploadListener listener){
        return upload(token, file, listener, defaultFragSize, defaultTimeout);
    }

    public static Uploader upload(String token,
                                  File file,
                                  Uploader.OnFileUploadListener listener,
                                  int fragSize,
                                  long timeout){
        Uploader uploader = null;
        // A null or empty token returns null, and nothing is cached.
        if(!TextUtils.isEmpty(token)){
            String mimeType = mimeTypes.get(FileUtils.getExtension(file));
            if(mimeType != null){
                UploaderExtra extra = new UploaderExtra();
                extra.setFilePath(file.getAbsolutePath());
                extra.setToken(token);
                extra.setMimeType(mimeType);
                extra.setUserAgent(Selrovel.buildUserAgent());
                extra.setUpFrag(fragSize);
                // The listener given to the uploader wraps the caller's listener and forwards each
                // callback unchanged.
                uploader = Uploader.uploadFile(
                    "tls://upload-gateway.example:443",
                    timeout,
                    true,
                    extra,
                    new Uploader.OnFileUploadListener() {
                        @Override
                        public void onSuccess(Map<String, String> stringStringMap) {
                            listener.onSuccess(stringStringMap);
                        }
                        @Override
                        public void onFailed(UploaderExtra extra, String s) {
                            listener.onFailed(extra, s);
                        }
                        @Override
                        public void onUploadProcess(UploaderExtra extra, int count, int offset) {
                            listener.onUploadProcess(extra, count, offset);
                        }
                    });
                // Cached under the absolute path, which is the key that commitStreaming,
                // cancelUpload and isUploading expect from callers.
                UploaderCache.getInstance().put(file.getAbsolutePath(), uploader);
            }

        }
        return uploader;
    }

    public static final String getUploadUri(Map<String, String> resMapping){
        // Reads the up-uri entry from a success result map; a null map gives null.
        return resMapping != null ? resMapping.get("up-uri") : null;
    }

    // remove the cached uploader
    public static void cancelUpload(String filePath){
        UploaderCache.getInstance().remove(filePath);
    }

    public static boolean isUploading(String filePath){
        return UploaderCache.getInstance().contains(filePath);
    }

    public static boolean commitStreaming(final String filePath,
                                          final Uploader.OnFileUploadListener listener,
                                          boolean isPrivate,
                                          long timeout){
        Uploader uploader = UploaderCache.getInstance().get(filePath);
        if(uploader == null){
            return false;
        }
        // The privacy flag is set on the cached uploader before the commit starts.
        uploader.setPrivate(isPrivate);
        uploader.commitStreaming(
                timeout,
                new Uploader.OnFileUploadListener() {
                    @Override
                    public void onSuccess(Map<String, String> stringStringMap) {
                        // Success and failure both drop the cache entry, so isUploading turns
                        // false once the commit ends.
                        UploaderCache.getInstance().remove(filePath);
                        listener.onSuccess(stringStringMap);
                    }

                    @Override
                    public void onFailed(UploaderExtra extra, String s) {
                        UploaderCache.getInstance().remove(filePath);
                        listener.onFailed(extra, s);
                    }

                    @Override
                    public void onUploadProcess(UploaderExtra extra, int count, int offset) {
                        UploaderCache.getInstance().remove(filePath);
                        listener.onUploadProcess(extra, count, offset);
                    }
                });
        // True only means a cached uploader was found and the commit was started, not that it
        // succeeded.
        return true;
    }

    public static boolean commitStreaming(final String filePath,
                                          final Uploader.OnFileUploadListener listener,
                                          boolean isPrivate){

        return commitStreaming(filePath, listener, isPrivate, defaultTimeout);
    }
    private static final Map<String, String> mimeTypes;

    static {
        mimeTypes = new HashMap<String, String>();
        mimeTypes.put("", "audio/amr");
        mimeTypes.put("", "audio/aac");
        mimeTypes.put("", "video/mp4");
    }

}
