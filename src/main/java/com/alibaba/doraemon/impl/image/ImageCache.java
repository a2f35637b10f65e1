package com.alibaba.doraemon.impl.image;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;
import com.alibaba.doraemon.impl.request.OutInputStream;
import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The disk cache of images, over the IMAGECACHE artifact, keyed by image URL. It is the cache
 * client of every image request, so downloads land here and later loads are served from here.
 */
public class ImageCache implements CacheClient {

    /** Bodies up to this size are written whole; larger ones are streamed. */
    private static final int MAX_WHOLE_SIZE = 500 * 1024;

    private Cache cache() {
        return (Cache) Doraemon.getArtifact("IMAGECACHE");
    }

    @Override
    public boolean onSaveData(Request request, InputStream inputStream, long length, byte[] cacheDescription) {
        if (inputStream == null) {
            return false;
        }
        String key = request.getCacheKey();
        if (length > 0 && length <= MAX_WHOLE_SIZE) {
            try {
                byte[] data = readAll(inputStream, (int) length);
                return cache().write(key, data, cacheDescription);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return cache().appendHuge(key, inputStream, cacheDescription);
    }

    @Override
    public Response onReadData(Request request) {
        final CacheEntity entity = cache().read(request.getCacheKey());
        if (entity == null) {
            return null;
        }
        return new CachedResponse(entity);
    }

    @Override
    public boolean onRemoveData(Request request) {
        return cache().remove(request.getCacheKey());
    }

    public boolean hasCache(String url) {
        return cache().has(url);
    }

    /** The cached image of the URL, or null. */
    public RequestInputStream getCache(String url) {
        CacheEntity entity = cache().read(url);
        if (entity == null || !entity.isIntegrity()) {
            return null;
        }
        return OutInputStream.fromInputStream(entity.getCacheData(), entity.length());
    }

    /**
     * Stores an image under url: the local file (a path or file:// URL) when localUrl is given,
     * else the first size bytes of image (all of it when size is 0). Returns the bytes stored, or
     * null when nothing could be stored.
     */
    public byte[] fillCache(String localUrl, byte[] image, int size, String url) {
        byte[] data = null;
        if (localUrl != null) {
            String path = localUrl.startsWith("file://") ? localUrl.substring("file://".length()) : localUrl;
            File file = new File(path);
            if (!file.isFile()) {
                return null;
            }
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    data = readAll(in, (int) file.length());
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else if (image != null) {
            int len = size > 0 && size <= image.length ? size : image.length;
            data = new byte[len];
            System.arraycopy(image, 0, data, 0, len);
        }
        if (data == null || !cache().write(url, data, null)) {
            return null;
        }
        return data;
    }

    private static byte[] readAll(InputStream in, int expected) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(expected > 0 ? expected : 1024);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A stored image as a successful response. */
    private static class CachedResponse implements Response {
        private final CacheEntity mEntity;

        private final Map<String, String> mHeaders = new HashMap<String, String>();

        CachedResponse(CacheEntity entity) {
            mEntity = entity;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public String getErrorDescription() {
            return null;
        }

        @Override
        public int getStatusCode() {
            return 200;
        }

        @Override
        public Map<String, String> getResponseHeaders() {
            return mHeaders;
        }

        @Override
        public String getResponseHeader(String key) {
            return mHeaders.get(key);
        }

        @Override
        public RequestInputStream getResponseBody() {
            return OutInputStream.fromInputStream(mEntity.getCacheData(), mEntity.length());
        }

        /** -1 for a streamed body that was cut off, so it is resumed rather than served. */
        @Override
        public long dataLength() {
            return mEntity.isIntegrity() ? mEntity.length() : -1;
        }
    }
}
