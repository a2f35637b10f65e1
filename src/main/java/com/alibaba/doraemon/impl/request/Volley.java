/*
 * Builds one shared set of request components: an HTTP stack chosen by SDK level, BasicNetwork,
 * DiskBasedCache, ExecutorDelivery, RequestQueue and a DiskLruCache sized from storage.
 * instance(context) builds it once with the first context it receives; later contexts are ignored.
 * setUrlRewriter passes the rewriter on to the network when it is a BasicNetwork.
 */
package com.alibaba.doraemon.impl.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.alibaba.doraemon.impl.cache.DiskLruCache;
import com.alibaba.doraemon.request.UrlRewriter;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class Volley {

	protected Volley(Context context) {
        // Used only by the pre-Gingerbread HttpClientStack.
        String userAgent = "selrovel/" + "0";
        HttpStack stack;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Lets HttpURLConnection send headers such as Host that it would otherwise filter out.
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
            stack = new HurlStack();
        } else {
            // Gingerbread 之前使用 HttpClient
            stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Froyo 之前关闭 keep-alive
            System.setProperty("http.keepAlive", "false");
        }

		mNetwork = new BasicNetwork(stack,context);
		mCache = new DiskBasedCache();
		mCache.setCacheDir("cache/request");
		mDelivery = new ExecutorDelivery();
		mRequestQueue= new RequestQueue();
		
		try {
			File cacheDir = context.getExternalCacheDir();

			if (cacheDir != null) {// sdcard 
				String pathName = Environment.getExternalStorageDirectory().getAbsolutePath();
				StatFs sfs = new StatFs(pathName);
				long sdCardSize;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
					// The older branch casts to long before multiplying to avoid int overflow:
					// 4096-byte blocks × 2,000,000 blocks = 8,192,000,000 bytes, which is more
					// than an int can hold.
					sdCardSize = sfs.getBlockSizeLong() * sfs.getBlockCountLong();
				}else{
					sdCardSize = (long) sfs.getBlockSize() * sfs.getBlockCount();
				}
				// 缓存上限取sdcard总容量的一部分，且不低于MIN_SDCARD_CAPACITY
				sdCardSize /= 204;
				if (sdCardSize < MIN_SDCARD_CAPACITY)
					sdCardSize = MIN_SDCARD_CAPACITY;
				File cache =new File(cacheDir.getAbsoluteFile() + "/request/file");
		      	cache.mkdirs();
		      	mDiskLurCache = DiskLruCache.open(cache, 1, 1, sdCardSize);
			} else {
				// Without external storage the cache uses internal storage with a fixed limit of
				// 30 × 1048576 = 31,457,280 bytes.
				File cacheDir1 = context.getCacheDir();
				if (cacheDir1 != null) {// 内部存储

					File cache = new File(cacheDir1.getAbsoluteFile() + "/request/file");
					cache.mkdirs();
					mDiskLurCache = DiskLruCache.open(cache, 1, 1,
							30 * 1048576L);
				}
			}
		} catch (IOException e) {
			// On IOException, or when neither cache directory exists, mDiskLurCache stays null and
			// diskLurCache() returns null.
			e.printStackTrace();
		}
		
		
	}

	private static Volley mInstance = null;

	/**
	 * The method is synchronized and also double-checks inside a block that locks Volley.class.
	 */
	public static synchronized Volley instance(Context context) {
		if (null == mInstance) {
			synchronized (Volley.class) {
				if (null == mInstance) {
					mInstance = new Volley(context);
				}
			}
		}
		return mInstance;
	}

	private final Network mNetwork;

	private final ResponseDelivery mDelivery;
	
	private final RequestQueue mRequestQueue;
	
	private final DiskBasedCache mCache;
	
	/**
	 * 20 × 1048576 = 20,971,520 bytes, the smallest size given to the external-storage cache.
	 */
	private final int MIN_SDCARD_CAPACITY = 20 * 1048576 ;//20M
	
	private DiskLruCache mDiskLurCache;
	
	private static int DEFAULT_POOL_SIZE = 1024 * 100;
	

	public Network network() {
		return mNetwork;
	}
	
	public Cache cache() {
		return mCache;
	}

	public ResponseDelivery delivery() {
		return mDelivery;
	}

	public RequestQueue queue(){
		return mRequestQueue;
	}

	public DiskLruCache diskLurCache() {
		return mDiskLurCache;
	}

    public void setUrlRewriter(UrlRewriter rewriter){
        if(mNetwork instanceof BasicNetwork){
            ((BasicNetwork)mNetwork).setUrlRewriter(rewriter);
        }
    }
}
