/*
 * Maps a URL to a file inside the cache directory by passing the URL through the name generator,
 * and leaves storage to subclasses through put. When the constructor gets a null directory, both
 * fields stay null, so getFile returns null for every URL.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

/**
 * Base implementation of {@link FileCache file cache}. Provides storing files in cache dir.
 */
public abstract class BaseFileCache implements FileCache {

    protected File cacheDir;

    private FileNameGenerator fileNameGenerator;

    public BaseFileCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir != null) {
            if (fileNameGenerator == null) {
                throw new IllegalArgumentException(String.format("\"%s\" argument must be not null", "fileNameGenerator"));
            }

            this.cacheDir = cacheDir;
            this.fileNameGenerator = fileNameGenerator;
        }
    }

    @Override
    public File getFile(String url) {
        File file;
        // A missing generator or an empty URL gives null rather than a file object.
        if (fileNameGenerator != null && !TextUtils.isEmpty(url)) {
            String fileName = fileNameGenerator.generate(url);
            file = new File(cacheDir, fileName);
        } else {
            file = null;
        }

        return file;
    }
}
