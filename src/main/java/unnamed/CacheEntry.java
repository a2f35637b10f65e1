/*
 * Pairs a block of cached bytes with a separate description blob stored beside them.
 */
package unnamed;

public interface CacheEntry { 
	public byte[] getData();
	public byte[] getDescription();
}
