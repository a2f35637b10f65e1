/*
 * Plain CacheEntry that keeps the two arrays passed to its constructor and returns them as they
 * are.
 */
package unnamed;

public class CacheEntryImpl implements CacheEntry { 

	private byte[] data; 	
	private byte[] description;
	
	public CacheEntryImpl(byte[] data, byte[] description) {
		this.data = data;
		this.description = description;
	}
	
	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public byte[] getDescription() {
		return description;
	}

}
