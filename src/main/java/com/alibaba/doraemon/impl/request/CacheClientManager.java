/*
 * Lazily creates one process-wide pair of CacheClient instances backed by two Cache artifacts. The
 * default client buffers bodies of known small length in memory and streams larger or
 * unknown-length bodies. The temporary client always streams. Both clients fetch their artifact by
 * name on each call and key entries by the request's cache key. A read hit is wrapped in
 * ResponseImpl, which rebuilds the headers from the JSON kept as the entry description and
 * presents the data as a successful 200 response.
 */
package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;
import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.utils.ByteArrayPool;
import com.alibaba.doraemon.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CacheClientManager {

    /**
     * The artifact names are also used as the cache directory names in the constructor.
     */
    public static final String DEFAULT_ARTIFACT = "REQDEFCACHE";
    public static final String TMP_ARTIFACT = "REQTTMPCACHE";
    
    private final CacheClient mDefaultCacheClient;
    private final CacheClient mTmpCacheClient;

    /**
     * 大于500K的就要存储到临时文件了
     */
    private static final int MaxContentSizeToFile = 500*1024;
    
    private static CacheClientManager sInstance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CacheClientManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheClientManager();
        }

        return sInstance;
    }

    public CacheClient getDefaultCacheClient() {
        return mDefaultCacheClient;
    }

    public CacheClient getTmpCacheClient() {
        return mTmpCacheClient;
    }

    /**
     * Sets each cache's directory once; the clients below look the artifact up again on every call
     * instead of keeping these references.
     */
    private CacheClientManager() {
		Cache defCache = (Cache) Doraemon.getArtifact(DEFAULT_ARTIFACT);
		defCache.setCacheDir(DEFAULT_ARTIFACT);
		
		Cache tmpCache = (Cache) Doraemon.getArtifact(TMP_ARTIFACT);
		tmpCache.setCacheDir(TMP_ARTIFACT);
    	
        mDefaultCacheClient = new CacheClient() {
            @Override
            public boolean onSaveData(Request request, InputStream inputStream,
                                      long length, byte[] cacheDescription) {
            	Cache cache = (Cache) Doraemon.getArtifact(DEFAULT_ARTIFACT);
                // Only lengths in (0, 512000] are buffered. For example, 614400 bytes or an
                // unknown length of -1 goes to appendHuge instead.
                if (length > 0 && length <= MaxContentSizeToFile) {
                    String cacheKey = request.getCacheKey();
                    if (inputStream != null) {
                    	// write is given length explicitly, so only the bytes read are stored
                    	// whatever the buffer's size.
                    	byte[] data = ByteArrayPool.getBuf((int) length);
                    	
                    	try {
							int total = 0;
							// read may return fewer bytes than asked for, so this loops until
							// length bytes arrive. A stream that ends early returns false with
							// nothing written.
							while (total < length) {
								int n = inputStream.read(data, total, (int) length - total);
								if (n < 0) {
									return false;
								}
								total += n;
							}
							
							return cache.write(cacheKey, data, (int)length, cacheDescription);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Runs on every path, including the early return, so the pooled buffer
							// always goes back to the pool.
							if(data != null) {
								ByteArrayPool.returnBuf(data);
							}
						}
                    }
                } else {
                    String cacheKey = request.getCacheKey();
                    if (inputStream != null) {
                    	// Large or unknown-length bodies are streamed, whatever the length value.
                    	return cache.appendHuge(cacheKey, inputStream, cacheDescription);
                    }
                }

                // Reached when the stream is null or the buffered read failed with an IOException.
                return false;
            }

            @Override
            public Response onReadData(Request request) {
                String cacheKey = request.getCacheKey();
                
            	Cache cache = (Cache) Doraemon.getArtifact(DEFAULT_ARTIFACT);
            	
                CacheEntity entity = cache.read(cacheKey);
                if (entity != null) {
                    return new ResponseImpl(entity);
                }
                return null;
            }

            @Override
            public boolean onRemoveData(Request request) {
                String cacheKey = request.getCacheKey();
                
            	Cache cache = (Cache) Doraemon.getArtifact(DEFAULT_ARTIFACT);
            	
                return cache.remove(cacheKey);
            }
        };

        // Ignores length entirely and always streams into the temporary cache.
        mTmpCacheClient = new CacheClient() {
        	
            @Override
            public boolean onSaveData(Request request, InputStream inputStream,
                                      long length, byte[] cacheDescription) {
            	Cache cache = (Cache) Doraemon.getArtifact(TMP_ARTIFACT);
            	
                String cacheKey = request.getCacheKey();
                if (inputStream != null) {
                	return cache.appendHuge(cacheKey, inputStream, cacheDescription);
                }

                return false;
            }

            @Override
            public Response onReadData(Request request) {
                String cacheKey = request.getCacheKey();
                
            	Cache cache = (Cache) Doraemon.getArtifact(TMP_ARTIFACT);
            	
                CacheEntity entity = cache.read(cacheKey);
                if (entity != null) {
                    return new ResponseImpl(entity) {
                    };
                }
                return null;
            }

            @Override
            public boolean onRemoveData(Request request) {
                String cacheKey = request.getCacheKey();
                
            	Cache cache = (Cache) Doraemon.getArtifact(TMP_ARTIFACT);
            	
                return cache.remove(cacheKey);
            }
        };
    }

    /**
     * Adapts a cache entity to a Response that always reports success and status 200.
     */
    class ResponseImpl implements Response {

        private Map<String, String> mMap;
        private CacheEntity mCache;
        private InputStream mDataInputStream;
        private long mLength = -1;

        public ResponseImpl(CacheEntity entity) {

            byte[] description = entity.getCacheDescription();
            // A missing or empty description gives an empty header map rather than a parse
            // attempt.
            if (description != null && description.length > 0) {
                mMap = CommonUtils.json2Map(new String(description));
            } else {
                mMap = new HashMap<String, String>();
            }

            mCache = entity;
            mDataInputStream = mCache.getCacheData();

            // dataLength prefers the stored content-length header, for example "1024" gives 1024.
            // Without that header it uses the entity length only when the entity is intact,
            // otherwise it stays -1. A non-numeric header makes parseLong throw a
            // NumberFormatException.
            String sLen = mMap.get("content-length");
            if (sLen != null) {
                long l = Long.parseLong(sLen);

                mLength = l;
            } else {
                if (entity.isIntegrity()) {
                    mLength = entity.length();
                }
            }
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public String getErrorDescription() {
            return null;
        }

        @Override
        public int getStatusCode() {
            return 200;
        }

        @Override
        public Map<String, String> getResponseHeaders() {
            return mMap;
        }

        @Override
        public String getResponseHeader(String key) {
            return mMap != null ? mMap.get(key) : null;
        }

        @Override
        public RequestInputStream getResponseBody() {
            // The body length comes from the entity, not from mLength, so the two can differ;
            // CacheDispatcher compares them.
            return OutInputStream.fromInputStream(mDataInputStream, mCache.length());
        }

        @Override
        public long dataLength() {
            return mLength;
        }

    }
}
