package unnamed;

import java.io.File;

/**
 * Cache which deletes files on the basis of total volume of files: when the size of all cached files exceeds
 * limit then the least recently used file is deleted.
 */
public class TotalSizeLimitedCache extends LimitedFileCache {

    public TotalSizeLimitedCache(File cacheDir, FileNameGenerator fileNameGenerator, int maxCacheSize) {
        super(cacheDir, fileNameGenerator, maxCacheSize);
    }

    @Override
    protected int sizeOf(File file) {
        // Byte length as int, so the limit is a byte count.
        return (int) file.length();
    }
}
