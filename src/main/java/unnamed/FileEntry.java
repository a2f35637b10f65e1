/*
 * One cache entry: its path, index-file offset, access value and serialized record.
 */
package unnamed;

public interface FileEntry {

    String getPath();

    void setPosition(long pos);

    long getPosition();

    long getLastAccess(long defaultTime);

    byte[] toBytes();
}
