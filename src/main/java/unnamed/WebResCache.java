/*
 * Static front for a persistent file cache named "webview", holding up to 100 files. Resource URLs
 * are turned into Base64 keys. Each file carries an expiry and last-modified time, stored through
 * WebViewFileInfoCreator. init must run first: until the cache exists, the lookups return null and
 * putCache does nothing.
 */
package unnamed;

import android.app.Application;

import java.nio.ByteBuffer;

/**
 * WebResCache
 * 缓存用于资源加载
 *
 */

public class WebResCache {

    /**
     * Stays null until init finds a cache, and every other method checks for it.
     */
    private static PersistentFileCache cache = null;

    private static WebViewFileInfoCreator fileInfoCreator = null;
    //最多可缓存文件数
    private static int maxCount = 100;

    public static class CacheHeader {
        public long expireTime;
        public long lastModified;
    }

    private static String cacheName = "webview";

    /**
     * init
     * 使用缓存文件前必须初始化
     */
    public static synchronized void init(Application context) {

        Logger4.debug("CacheMgr", "init");

        if (cache == null) {
            // If the first getCache variant gives null, the other flag is tried.
            cache = FileCacheManager.getInstance(context).getCache(cacheName, true);
            if (cache == null) {
                cache = FileCacheManager.getInstance(context).getCache(cacheName, false);
            }
            if (cache != null) {
                if (fileInfoCreator == null) {
                    fileInfoCreator = new WebViewFileInfoCreator(cache.getCacheDir());
                }
                cache.init(null, fileInfoCreator);
                // Caps the cache at maxCount files.
                cache.setMaxFiles(maxCount);
            }
        }
    }

    /**
     * 返回未过期的本地缓存路径，没有则返回null
     */
    public static String getLocalRes(String resUrl) {

        Logger4.debug("CacheMgr", "getLocRes" + resUrl);

        String path = null;

        if (cache != null) {

            String key = toFileName(resUrl);

            if (key != null) {

                WebViewFileInfo fInfo = (WebViewFileInfo) cache.getFileInfo(key);

                if (fInfo == null) {
                    Logger4.debug("CacheMgr", "not exist");
                } else {
                    long now = System.currentTimeMillis();

                    // The expiry is exclusive: at exactly expireTime the entry already counts as
                    // expired.
                    if (now < fInfo.getExpireTime()) {
                        path = fInfo.getPath();
                    } else {
                        Logger4.debug("CacheMgr", "expired");
                    }
                }
            }
        }

        return path;
    }

    /**
     * Unlike getLocalRes, this returns expired entries too, so callers can still send
     * if-modified-since.
     */
    public static CacheHeader getCacheHeader(String resUrl) {
        Logger4.debug("CacheMgr", "getCacheInfo" + resUrl);
        CacheHeader resHeader = null;
        if (cache != null) {

            String key = toFileName(resUrl);

            if (key != null) {
                WebViewFileInfo fInfo = (WebViewFileInfo) cache.getFileInfo(key);
                if (fInfo == null) {
                    Logger4.debug("CacheMgr", "not exist");
                } else {
                    resHeader = new CacheHeader();
                    resHeader.expireTime = fInfo.getExpireTime();
                    resHeader.lastModified = fInfo.getModifiedSince();
                }
            }
        }
        return resHeader;
    }

    public static void putCache(String url, byte[] cont, CacheHeader resHeader) {

        Logger4.debug("CacheMgr", "putCache" + url);

        if (cache != null) {

            String key = toFileName(url);
            if (key != null) {

                Logger4.debug("CacheMgr", "putCache start");

                // The header is registered before the write, so it is already in the creator's map
                // if the cache calls updateEntry for this file during writeFile.
                fileInfoCreator.putHeader(key, resHeader);

                ByteBuffer buf = ByteBuffer.wrap(cont);
                cache.writeFile(key, buf);
            }
        }
    }

    private static String toFileName(String resUrl) {
        String encodeName = null;
        if (resUrl != null) {
            // The key is Base64 of the URL's default-charset bytes. A null URL gives a null key,
            // and the call is skipped.
            encodeName = new String(Base64Encoder.encode(resUrl.getBytes()));
        }
        return encodeName;
    }
}
