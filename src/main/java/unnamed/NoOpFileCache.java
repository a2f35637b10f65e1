/*
 * Maps URLs to files like the base class, but records nothing and never evicts, because put does
 * nothing.
 */
package unnamed;

import java.io.File;

public class NoOpFileCache extends BaseFileCache {

    public NoOpFileCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, fileNameGenerator);
    }

    @Override
    public void put(String key, File file) {
        // do nothing
    }

}
