package unnamed;

import java.io.File;

/**
 * Cache which deletes files on the basis of files count: when count of files exceeds limit of objects
 * then the least recently used object is deleted.
 */
public class FileCountLimitedCache extends LimitedFileCache {

    public FileCountLimitedCache(File cacheDir, FileNameGenerator fileNameGenerator, int maxFileCount){
        super(cacheDir, fileNameGenerator, maxFileCount);
    }

    @Override
    protected int sizeOf(File file) {
        return 1;
    }

}
