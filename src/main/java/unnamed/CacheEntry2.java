/*
 * Extends the cached-file metadata with an open stream and its length, and decides when a cached
 * entry counts as stale.
 */
package unnamed;

import java.io.InputStream;

public class CacheEntry2 extends FileCacheInfo {

	public InputStream stream;
	public long length;

	public boolean isExpired() {
		long current = System.currentTimeMillis();
		// Milliseconds left before expiry; negative means the expiry time has passed.
		long interval = expireTime - current;
		if (interval < 0) {
			return true;
		} else if ((HttpHeaderUtils.hasShortExpiry(mimeType))
				&& interval > 1800000L) {

			return true;
		}
		return false;
	}

	public static CacheEntry2 fromInfo(FileCacheInfo mInfo) {
		// A null source yields an entry with every field at its default; cacheable is not copied,
		// and stream and length stay unset.
		CacheEntry2 mResult = new CacheEntry2();
		if (mInfo != null) {
			mResult.etag = mInfo.etag;
			mResult.expireTime = mInfo.expireTime;
			mResult.lastModified = mInfo.lastModified;
			mResult.fileName = mInfo.fileName;
			mResult.mimeType = mInfo.mimeType;
			mResult.encoding = mInfo.encoding;
		}
		return mResult;
	}

}
