/*
 * Serves the bytes of one URL's cached resource, waiting on a lock before the first read. The
 * first call to a ranged read marks the stream as prepared and, if a lock was given, waits on it.
 * After that, each read returns -1 unless a lock exists with status 0. In that case the cache
 * manager's entry stream is fetched lazily and read from. close drops that stream, and the
 * remaining overrides only log and defer to InputStream's defaults.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class CacheInputStream extends InputStream {
	/**
	 * Gate for the cached data of url; when null, no wait happens and every read returns -1.
	 */
	private ResLock lock;
	private InputStream inputStream;
	/**
	 * Set on the first ranged read, so the wait on the lock happens at most once per stream.
	 */
	private boolean prepared = false;
	private String url;
	
	public CacheInputStream(String url, ResLock lock){		
		this.url = url;
		this.lock = lock;
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		// Delegates to the ranged read, so the single wait and the status check apply here too.
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		if(!prepared){//第一次调用时进行加锁，以确保第一次读数据之前资源是存在的
			prepared = true;
			if(lock != null){
				Logger2.info("CacheWrapperStream", url + ", wait for prepare data");
				lock.await();
			}
		}
		
		// Status 0 is the only value that lets data through; any other status ends the stream at
		// once with -1.
		if(lock == null || lock.status != 0){//没有缓存
			return -1;
		}
		
		return readFromCache(url, buffer, byteOffset, byteCount);
	}

    private int readFromCache(String url, byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Fetched on the first read that passes the status check and reused until close; if the
        // lookup returns null, -1 is returned and the next read looks it up again.
        if(inputStream == null){
            CacheEntry2 file = H5CacheManager.getInstance().getResource(url);
            if(file == null){
                Logger2.warn("CacheWrapperStream","readFile null fileinfo");
                return -1;
            }
            inputStream = file.stream;
        }

        int read = inputStream.read(buffer, byteOffset, byteCount);
        Logger2.debug("CacheWrapperStream","readFile read: " + read);
        return read;
    }

	@Override
	public void close() throws IOException {
		Logger2.info("CacheWrapperStream",url + ", close ");
		if(this.inputStream != null){
			try{
				this.inputStream.close();
			}catch(IOException e){
				Logger2.error("CacheWrapperStream", "inputStream close exception, " + e.getMessage());
			}finally{
				// Cleared in finally so a close that throws still drops the reference.
				this.inputStream = null;
			}
		}
		super.close();
	}
	
    //--------- unsupported -------------
	
	@Override
	public int available() throws IOException {
		Logger2.info("CacheWrapperStream",url + ", available ");
		return super.available();
	}

	@Override
	public void mark(int readlimit) {
		Logger2.info("CacheWrapperStream",url + ", mark ");
		super.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		Logger2.info("CacheWrapperStream",url + ", markSupported ");
		// 判断是否支持mark
		return super.markSupported();
	}

	@Override
	public synchronized void reset() throws IOException {
		Logger2.info("CacheWrapperStream",url + ", reset ");
		super.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		Logger2.info("CacheWrapperStream",url + ", skip byteCount:"+byteCount);
		return super.skip(byteCount);
	}

	@Override
	public int read() throws IOException {
		// 未实现单字节读取
		Logger2.info("CacheWrapperStream",url + " read() ");
		return 0;
	}
}
