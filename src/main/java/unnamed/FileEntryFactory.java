/*
 * Creates, updates and parses the entries that the cache stores in its index file.
 */
package unnamed;

public interface FileEntryFactory {
    int getHeaderSize();

    FileEntry updateEntry(String path, FileEntry entry, int action, long timerSeed);

    FileEntry parseEntry(byte[] allinfos, int startOffset, int maxLength);
}
