/*
 * A cache index record holding a path, a last-access value, an active flag and its byte offset in
 * the index file. toBytes serializes it as the access value zero-padded to 13 digits, then a '-'
 * flag if active or a '_' flag if stale, then the path, all UTF-8 encoded. compareTo ranks records
 * by access value, so a priority queue built without a comparator puts the smallest value at its
 * head.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class DefaultFileEntry implements FileEntry, Comparable {
    private String path;
    private long lastAccess = 0;
    private long position;
    private boolean active = true;

    @Override
    public int compareTo(Object another) {
        return compareAccess((DefaultFileEntry) another);
    }

    /**
     * Never returns 0 for two distinct records; on equal access values this record ranks lower.
     */
    public int compareAccess(DefaultFileEntry another) {
        if (this == another) return 0;
        if (this.lastAccess > another.lastAccess) return 1;
        return -1;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLastAccess(long time) {
        lastAccess = time;
    }

    @Override
    public byte[] toBytes() {
        StringBuffer info = new StringBuffer();
        if (lastAccess != 0) {
            info.append(lastAccess);
        } else {
            info.append("0000000000000");
        }
        // Left-pads to 13 digits, e.g. 12345 becomes 0000000012345; a longer value is kept as is.
        if (info.length() < 13) {
            int cnt = 13 - info.length();
            for (int i = 0; i < cnt; i++) {
                info.insert(0, "0");
            }
        }
        if (this.active) {
            info.append('-');
        } else {
            info.append('_');
        }
        info.append(path);
        Logger4.debug("FileInfo", "toByteArray:" + info);
        byte[] ret = null;
        try {
            ret = info.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setPosition(long pos) {
        position = pos;
    }

    /**
     * Only flips the flag to '_'; the record must still be rewritten to reach the file.
     */
    public void markStale() {
        active = false;
    }

    @Override
    public long getLastAccess(long defaultTime) {
        return lastAccess;
    }
}
