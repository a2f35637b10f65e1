package com.alibaba.doraemon.cache;

import java.io.InputStream;

/**
 * A disk cache of byte bodies with a description each (artifacts "CACHE", "IMAGECACHE",
 * "REQDEFCACHE", "REQTTMPCACHE"). Small bodies are written whole; huge ones are streamed, and
 * count as present only once their stream was read to the end.
 */
public interface Cache {

    /** The directory under the storage root; set it before the first call. */
    public void setCacheDir(String cacheDir);

    public void setSdcardFactor(float factor);

    public void setAppCacheFactor(float factor);

    public CacheEntity read(String key);

    public boolean write(String key, byte[] bytes, byte[] description);

    public boolean write(String key, byte[] bytes, int len, byte[] description);

    public boolean wirteHuge(String key, InputStream inputStream, byte[] description);

    public boolean appendHuge(String key, InputStream inputStream, byte[] description);

    public boolean remove(String key);

    public long getCacheSize();

    public boolean clear();

    public void close();

    public boolean has(String key);
}
