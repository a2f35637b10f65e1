package com.selvanix.xiamisdk.asynctasks;

import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.oauth.AuthExpiredException;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.Log;
import com.selvanix.xiamisdk.util.URLUtil;

import java.io.IOException;
import java.util.Map;

/**
 * The sub class should enable cache mode by calling {@link #enableCache(CacheStore)}
 */
public abstract class ApiGetTask<Result> extends
		ApiTask<Void, Void, Result> {

	/**
	 * 1000 * 60 * 30 = 1,800,000 ms.
	 */
	public static final long TIME_SHORT = 1000 * 60 * 30;// cache for 30 minutes
	/**
	 * TIME_SHORT * 48, i.e. 24 hours = 86,400,000 ms.
	 */
	public static final long TIME_MIDDLE = TIME_SHORT * 24 * 2;
	/**
	 * TIME_MIDDLE * 7 = 604,800,000 ms.
	 */
	public static final long TIME_LONG = TIME_MIDDLE * 7;// cache for 1 week

	public static enum CacheKeyBy {
		request, name
	};

	public interface CacheStore {
		public void put(String key, ApiResponse response);

		public ApiResponse get(String key);

		public boolean isExpired(String key);
	}

	boolean mEnableCache = false;
	boolean isRefreshNow = false;

	CacheKeyBy mKeyPolicy = CacheKeyBy.request;
	CacheStore mCacheStore;
	String mKey; // custom cache key, used when mKeyPolicy is CacheKeyBy.name

	public ApiGetTask(XiamiOAuth api, String method,
			Map<String, Object> params) {
		super(api, method, params);
	}
	
	public ApiGetTask(XiamiOAuth api, String method) {
		this(api, method, null);
	}

	/** enable cache mode, with an default key named by request and params */
	public void enableCache(CacheStore store) {
		enableCache(store, null, false);
	}

	/**
	 * @param isRefreshNow
	 *            if true, refresh now
	 */
	public void enableCache(CacheStore store, boolean isRefreshNow) {
		enableCache(store, null, isRefreshNow);
	}

	/**
	 * enable cache mode.
	 * 
	 * @param cacheKey
	 *            key mapping in cache store. Note:use key as request identity,
	 *            sub class should make sure it's unique, it stand for the
	 *            parameters in this request.If key is null, use the method
	 *            and the params as the key
	 * @param isRefreshNow
	 *            if true, refresh now
	 */
	public void enableCache(CacheStore store, String cacheKey,
			boolean isRefreshNow) {
		this.mEnableCache = true;
		this.isRefreshNow = isRefreshNow;
		this.mCacheStore = store;
		// A null key means the key is built from the method and params when the task runs.
		// Otherwise the given name is used as is.
		this.mKeyPolicy = cacheKey == null ? CacheKeyBy.request
				: CacheKeyBy.name;
		this.mKey = cacheKey;
		

		Log.d("key:" + mKey);
	};

	@Override
	protected Result doInBackground(Void... arg0) {

		backgroundPrepare();

		Result re = null;
		try {
			// prepare key

			StringBuilder tmp = new StringBuilder();
			if (mParams != null) {
				URLUtil.addQueryParams(mParams.entrySet(), tmp);
			}

			String key = null;
			switch (mKeyPolicy) {
			case request:
				// String.valueOf turns a null method into "null" rather than throwing. The key is
				// the method followed by the query string.
				key = new StringBuilder(String.valueOf(mMethod)).append(tmp.toString())
						.toString();
				break;
			case name:
				key = mKey;
				break;
			}

			// prepare finished
			boolean needRequestNow = (mEnableCache && (isRefreshNow || mCacheStore
					.isExpired(key)));
			// The network is used when the cache is off, a refresh was asked for, or the stored
			// entry has expired. Otherwise the cached response is parsed.
			if (isNetworkAllow() && (!mEnableCache || needRequestNow)) {
				Log.v("request new data");
				if (mApi == null) {
					ApiResponse resp = ApiResponse.getFailedResponse("can't get api instance");
					re = parse(resp);
				} else {
					Log.d("request:" + key);
					ApiResponse resp = mApi.getResponse(mMethod, mParams);// get
																			// response
																			// from
																			// remote
																			// web.
					if (mEnableCache && resp != null && resp.isSuccess())
						try {
							// Only successful responses are cached. A failed store does not fail
							// the request.
							mCacheStore.put(key, resp);// save response as cache
						} catch (Exception e) {
							// cache fail, ignore it.
							e.printStackTrace();
						}
					re = parse(resp);
				}
			} else if (mEnableCache) {
				Log.v("get cache");
				// Reached when the network is not allowed, or when the cache is enabled and still
				// fresh.
				ApiResponse resp = mCacheStore.get(key);
				if (resp == null) {
					Log.w("get cache error");
				} else
					re = parse(resp);
			} else {
				Log.w("no cache no network");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthExpiredException e) {
			e.printStackTrace();
			// The result stays null. onPostExecute sees this flag and calls onRefreshTokenExpired.
			refreshTokenExpired = true;
		}
		return re;
	}

}
