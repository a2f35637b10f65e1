/*
 * Keyed store of data bytes plus description bytes, placed under a directory chosen through
 * setDirectory.
 */
package unnamed;

public interface CacheStore { 

	public void setDirectory(String subDir);

	public boolean save(String identifier, byte[] byteData, byte[] byteDescription);

	public CacheEntry load(String identifier);

	public boolean remove(String identifier);

}
