package unnamed;

import java.io.File;

/**
 * Interface of disk cache for files.
 */
public interface FileCache {

	/**
	 * Returns file object which is mapped by incoming URI.
	 *
	 * @param url URI of cached file
	 * @return File object, or null if the URI can't be mapped
	 */
	File getFile(String url);

	/**
	 * Saves cached file in disk cache.
	 *
	 * @param url  URI of cached file
	 * @param file File object
	 */
    void put(String url, File file);
}
