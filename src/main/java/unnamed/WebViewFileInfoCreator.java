/*
 * Builds and updates WebViewFileInfo entries for the file cache. It parses the 40-character header
 * that WebViewFileInfo.toBytes writes, and on operations 1 to 4 changes the ticker, file name or
 * valid flag. Expiry and last-modified come from headerMap, which WebResCache fills through
 * putHeader before writing the file.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * WebViewFileInfoCreator
 * 为WebResCache设计的FileEntry工厂类
 *
 */

public class WebViewFileInfoCreator implements FileEntryFactory {

    /**
     * Pending headers keyed by cache key, guarded by this object's lock.
     */
    private Map<String, WebResCache.CacheHeader> headerMap = null;
    private String basePath = null;

    public WebViewFileInfoCreator (String baseUrl) {
        Logger4.debug("WebViewFICreator", "baseUrl:" + baseUrl);
        basePath = baseUrl;
        headerMap = new HashMap<String, WebResCache.CacheHeader>();
    }

    @Override
    public FileEntry parseEntry(byte[] data, int start, int length) {

        WebViewFileInfo info = null;

        try {
            String str = new String(data, start, length, "UTF-8");

            // 第40个字符不是分隔符"-"时，视为无效数据
            if (str.length() > 39 && str.charAt(39) != '-') {
                ;
            } else {
                info = new WebViewFileInfo();
                try {
                    // 文件的expire时间，13个数字
                    info.setExpireTime(Long.parseLong(str.substring(0, 13)));

                    // 文件的最后修改时间，13个数字
                    info.setModifiedSince(Long.parseLong(str.substring(13, 26)));

                    // 文件所在文件夹的ticker，13个数字
                    info.setDirTicker(Long.parseLong(str.substring(26, 39)));

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // The file name starts after the 40-character header.
                info.setFileName(new String(str.substring(40)));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    public FileEntry updateEntry(String key, FileEntry entry,
                                 int operation, long miniDirTicker) {

        Logger4.debug("WebViewFICreator", "onUpdateFileInfo start:" + key + "operation:" + operation);

        WebViewFileInfo fileInfo = (WebViewFileInfo) entry;

        switch (operation) {

        // 更新访问时间
        case 1 :
            fileInfo.setDirTicker(miniDirTicker);
            break;

        // 新创建，之后与更新相同处理
        case 4 :
            // No break here: a new entry falls through to case 2 and gets its name, ticker and
            // header.
            fileInfo = new WebViewFileInfo();

        // 更新文件名和ticker
        case 2 :
            fileInfo.setFileName(key);
            fileInfo.setDirTicker(miniDirTicker);

            // 检查headerMap中有无fileInfo的信息，有的话补全
            synchronized (this) {
                // key is a path under basePath. Skipping basePath and one separator gives the
                // cache key, so "/c/k1" with basePath "/c" gives "k1".
                WebResCache.CacheHeader cacheHeader = headerMap.get(key.substring(basePath.length() + 1));
                if (cacheHeader != null) {
                    Logger4.debug("WebViewFICreator", "ExpireTime:" + cacheHeader.expireTime + "ModifySince:" + cacheHeader.lastModified);
                    fileInfo.setExpireTime(cacheHeader.expireTime);
                    fileInfo.setModifiedSince(cacheHeader.lastModified);
                }
            }
            break;

        // 将当前fileinfo设置为废弃文件
        case 3 :
            // Once invalidated, the entry is written with '_', and parseEntry later rejects it.
            fileInfo.invalidate();
            break;

        default:
            break;
        }

        return fileInfo;
    }

    public synchronized void putHeader(String key, WebResCache.CacheHeader info) {
        headerMap.put(key, info);
    }

    @Override
    public int getHeaderSize() {
        // Three 13-digit fields plus a separator, 40 characters, matching toBytes.
        return 3 * 13 + 1;
    }
}
