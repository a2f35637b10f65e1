/*
 * Cache entry for one file: its expiry, last-modified time, directory ticker, path, stored
 * position and a valid flag. toBytes writes a fixed 40-character header, three 13-digit times and
 * then '-' or '_', followed by the file name; WebViewFileInfoCreator parses that layout back.
 * Entries order by ticker, then by expiry.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * WebViewFileInfo
 * 设计用于WebResCache的FileInfo类
 *
 */

public class WebViewFileInfo implements FileEntry, Comparable {

    // 过期时间
    private long expireTime;

    // 文件最后修改时间
    private long modifiedSince;

    // 文件所在目录ticker
    private long dirTicker;

    // 文件存放路径
    private String fileName;

    // 持久化的位置
    private long  position;

    /**
     * Cleared by invalidate, and written out as '_' instead of '-'.
     */
    private boolean valid = true;

    /**
     * Any argument that isn't a WebViewFileInfo throws ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        return compareTicker((WebViewFileInfo) obj);
    }

    public void setDirTicker(long ticker) {
        this.dirTicker = ticker;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setModifiedSince(long modifiedTime) {
        this.modifiedSince = modifiedTime;
    }

    public long getModifiedSince() {
        return modifiedSince;
    }

    @Override
    public String getPath() {
        return fileName;
    }

    public void setFileName(String path) {
        this.fileName = path;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setPosition(long index) {
        this.position = index;
    }

    @Override
    public byte[] toBytes() {

        StringBuffer buf = new StringBuffer();
        // A zero is padded to thirteen '0's because 0 alone would print one digit and shift the
        // later fixed fields. Nonzero values are appended as they are.
        if (expireTime != 0) {
            buf.append(expireTime);
        } else {
            buf.append("0000000000000");
        }

        if (modifiedSince != 0) {
            buf.append(modifiedSince);
        } else {
            buf.append("0000000000000");
        }

        if (dirTicker != 0) {
            buf.append(dirTicker);
        } else {
            buf.append("0000000000000");
        }

        if (valid) {
            buf.append('-');
        } else {
            buf.append('_');
        }

        buf.append(fileName);

        Logger4.debug("WebViewFileInfo", "toByteArray:" + buf);
        byte[] retInfo = null;
        try {
            retInfo = buf.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return retInfo;
    }

    /**
     * 将filekeyinfo置为失效状态
     */
    public void invalidate() {
        valid = false;
    }

    /**
     * 直接返回文件的dirTicker
     */
    @Override
    public long getLastAccess(long k) {
        // The argument is ignored, and the directory ticker serves as the access time.
        return dirTicker;
    }

    /**
     * 比较ticker，ticker相同时比较过期时间
     * @param another
     * @return 同一对象或ticker与过期时间均相同返回0，大于则返回1，否则返回-1
     */
    public int compareTicker(WebViewFileInfo another) {
        int result = 0;
        if (this == another || (dirTicker == another.dirTicker && expireTime == another.expireTime)) {
            result = 0;
        } else if (dirTicker > another.dirTicker
                || (dirTicker == another.dirTicker && expireTime > another.expireTime)) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }
}
