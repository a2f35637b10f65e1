/*
 * Coordinates a two-store disk cache for web resources: an HTML store and an image store, both
 * FileCacheStore2 instances created on a background thread by init. getResource looks up a URL's
 * cache key in the HTML store first and then in the image store. It rebuilds a CacheEntry2 from
 * the JSON description saved beside the bytes. refreshResource and requestResource start a
 * ResDownloader2 on the async pool with conditional headers. The downloader calls onResponse,
 * which renews the expiry on a 304, stores the body on a 200, and finally releases the ResLock.
 * Until both stores are assigned, reads return null and saves return false.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 缓存管理
 */
public class H5CacheManager implements ResponseListener {

	private int retryCount = 0;
	private boolean dirty = false;
	private boolean enabled = true;

	/**
	 * Single shared instance, created on first call under the class lock held by getInstance.
	 */
	private static H5CacheManager instance;
	private JSONArray interceptUrls = null;
	/**
	 * Volatile because the background task in init writes them while request and callback threads
	 * read them; both stay null until that task finishes.
	 */
	private volatile CacheStore htmlCache;
	private volatile CacheStore imageCache;

	private H5CacheManager() {}

	public synchronized static H5CacheManager getInstance() {
		if (instance == null) {
			instance = new H5CacheManager();
		}
		return instance;
	}


	/**
	 * Config reading and store creation are both best effort: a missing asset or bad JSON leaves
	 * interceptUrls null. Calling init again after the stores exist only rereads the config.
	 */
	public synchronized void init(final Context context) {
		// 参数不能为空
		if (context == null) {
			throw new NullPointerException("H5CacheManager init error, context is null");
		}

		System.currentTimeMillis();

		// 读取配置文件信息
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bf = null;
		try {
			// Lines are joined without separators before parsing, so the asset must form one JSON
			// object with an "interceptUrls" array.
			bf = new BufferedReader(new InputStreamReader(context.getAssets().open("html5.config")));
			String line = null;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			// 解析该配置
			JSONObject jo = new JSONObject(stringBuilder.toString());
			interceptUrls = jo.getJSONArray("interceptUrls");
		} catch (IOException ioe) {
			// ignore
		} catch (JSONException je) {
			// ignore
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException ioe) {}
			}
		}


		// 后台初始化htmlCache
		if (htmlCache == null || imageCache == null) {
			// Both stores are built and then published one after the other; constructing a
			// FileCacheStore2 only stores the context, and its file opens on first use.
			ThreadPools.getAsyncPool().execute(new Runnable() {
				@Override
				public void run() {
					CacheStore html = new FileCacheStore2(context.getApplicationContext());
					html.setDirectory("wvcache");

					CacheStore image = new FileCacheStore2(context.getApplicationContext());
					image.setDirectory("wvimage");

					htmlCache = html;
					imageCache = image;
				}
			});

			// enabled is refreshed only while a store is still missing, that is, on the call that
			// schedules store creation.
			enabled = HttpHeaderUtils.isCacheEnabled();
		}
	}

	/**
	 * 资源拦截判断
	 * @param url 需要判断的资源URL
	 * @return 可以拦截则返回true
	 */
	public boolean isInterceptable(String url) {
		return UrlUtils.shouldIntercept(url);
	}

	/**
	 * Returns null when the stores are not ready, when the URL yields no cache key, or when
	 * neither store has an entry with a non-empty, parseable description. The returned entry's
	 * stream reads over the cached bytes, and its length is their count.
	 */
	public CacheEntry2 getResource(String url) {
		if (isStoreMissing()) {
			return null;
		}
		String cacheKey = UrlUtils.toCacheKey(url);
		if (cacheKey == null) {
			return null;
		}

		FileCacheInfo info = null;
		CacheEntry entity = htmlCache.load(cacheKey);
		if (entity != null) {
			String desc = new String(entity.getDescription());
			if (!TextUtils.isEmpty(desc)) {
				info = FileCacheInfo.fromJson(desc);
			}
		}

		// An HTML hit whose description is empty or unparsable also falls through to the image
		// store, and entity is replaced by that lookup.
		if (info == null) {
			entity = imageCache.load(cacheKey);
			if (entity != null) {
				String desc = new String(entity.getDescription());
				if (!TextUtils.isEmpty(desc)) {
					info = FileCacheInfo.fromJson(desc);
				}
			}
		}

		CacheEntry2 minfo = null;
		if (info != null) {
			minfo = CacheEntry2.fromInfo(info);
			// entity is the entry whose description produced info, because info is set only right
			// after that entry's load.
			byte[] data = entity.getData();
			minfo.length = data.length;
			minfo.stream = new ByteArrayInputStream(data);
		}
		return minfo;
	}

	/**
	 * Only the HTML store is touched; a URL cached in the image store keeps its entry.
	 */
	public void removeResource(String url) {
		if (htmlCache != null && url != null) {
			String cacheKey = UrlUtils.toCacheKey(url);
			htmlCache.remove(cacheKey);
		}
	}

	/**
	 * Revalidates in the background with no lock, so the caller does not wait; onResponse updates
	 * the cache when the reply arrives. pageUrl is not used.
	 */
	public void refreshResource(final String url, CacheEntry2 localFile, String pageUrl) {
		Map<String, String> headers = buildConditionalHeaders(localFile);
		ResDownloader2 requester = new ResDownloader2(url, headers, this, null);
		ThreadPools.getAsyncPool().execute(requester);
	}

	/**
	 * Returns at once with an entry whose stream is a CacheInputStream tied to a new ResLock. The
	 * download runs on the async pool, and onResponse releases that lock on every path after any
	 * cache write; the downloader sets its status to -1 when the request fails.
	 */
	public CacheEntry2 requestResource(final String url, CacheEntry2 localFile, String pageUrl) {
		ResLock lock = new ResLock();
		String mimeType = UrlUtils.getMimeType(url);
		CacheInputStream swrapper = new CacheInputStream(url, lock);

		CacheEntry2 info = new CacheEntry2();
		info.mimeType = mimeType;
		info.encoding = "utf-8";
		info.stream = swrapper;

		Map<String, String> headers = buildConditionalHeaders(localFile);
		ResDownloader2 requester = new ResDownloader2(url, headers, this, lock);
		ThreadPools.getAsyncPool().execute(requester);

		return info;
	}

	/**
	 * Returns null when there is no local copy, so the request goes out unconditional. Otherwise
	 * an ETag becomes If-None-Match and a positive lastModified becomes an If-Modified-Since date.
	 * A local copy with neither value yields an empty map.
	 */
	private Map<String, String> buildConditionalHeaders(CacheEntry2 localFile) {
		Map<String, String> headers = null;
		if (localFile != null) {
			headers = new HashMap<String, String>();
			if (!TextUtils.isEmpty(localFile.etag)) {
				headers.put("If-None-Match", localFile.etag);
			}
			if (localFile.lastModified > 0L) {
				String rfc_1123 = HttpHeaderUtils.formatHttpDate(localFile.lastModified);
				headers.put("If-Modified-Since", rfc_1123);
			}
		}
		return headers;
	}

	/**
	 * Routes by MIME type: image types go to the image store and everything else to the HTML
	 * store. Entries are keyed by fileInfo.fileName, with the info serialized to JSON as the
	 * description. Returns false when the stores are not ready or the store's save fails.
	 */
	public boolean saveEntry(FileCacheInfo fileInfo, byte[] data) {
		boolean b = false;
		if (isStoreMissing()) {
			return b;
		}

		if (HttpHeaderUtils.isImageMimeType(fileInfo.mimeType)) {
			String cacheKey = fileInfo.fileName;
			b = imageCache.save(cacheKey, data, FileCacheInfo.toJson(fileInfo).getBytes());
		} else {
			String cacheKey = fileInfo.fileName;
			b = htmlCache.save(cacheKey, data, FileCacheInfo.toJson(fileInfo).getBytes());
		}

		return b;
	}

	private boolean isStoreMissing() {
		return (htmlCache == null || imageCache == null);
	}

	/**
	 * Runs on the downloader's thread. Null headers mean the fetch failed, so the lock is released
	 * and nothing is cached.
	 */
	@Override
	public void onResponse(byte[] data, Map<String, String> headers, ResLock lock) {

		// cache error
		if (headers == null) {
			if (lock != null) {
				lock.release();
			}
			return;
		}

		// 标准化所有的HTTP首部字段
		HashMap<String,String> hValues = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				hValues.put(key.toLowerCase(Locale.getDefault()), value);
			}
		}

		String url = hValues.get("url");
		String status = hValues.get("response-code");
		String cacheControl = hValues.get("cache-control");
		long maxAge = HttpHeaderUtils.parseMaxAge(cacheControl);
		// Without a usable max-age, static resources get one year (365 × 24 × 3600 × 1000 =
		// 31,536,000,000 ms, computed in long) and everything else gets five minutes (300,000 ms).
		if (maxAge == 0) {
			if (UrlUtils.isStaticResource(url)) {
				maxAge = 365L * 24 * 3600 * 1000;
			} else {
				maxAge = 5 * 60 * 1000;
			}
		}

		long expireTime = System.currentTimeMillis() + maxAge;
		String fileName = UrlUtils.toCacheKey(url);

		// On a 304 the stored body is still valid, so the entry is rewritten with the same data
		// and a new expireTime. The image store is tried only if the HTML store gave no parseable
		// entry.
		if ("304".equals(status)) {
			// html cache
			FileCacheInfo info = null;
			CacheEntry entity = htmlCache.load(fileName);
			if (entity != null) {
				info = FileCacheInfo.fromJson(new String(entity.getDescription()));
				if (info != null) {
					byte[] module = entity.getData();
					info.expireTime = expireTime;
					htmlCache.save(fileName, module, FileCacheInfo.toJson(info).getBytes());
				}
			}

			// image cache
			if (info == null) {
				entity = imageCache.load(fileName);
				if (entity != null) {
					info = FileCacheInfo.fromJson(new String(entity.getDescription()));
					if (info != null) {
						byte[] module = entity.getData();
						info.expireTime = expireTime;
						imageCache.save(fileName, module, FileCacheInfo.toJson(info).getBytes());
					}
				}
			}
		} else if ("200".equals(status)) {
			if (data != null && data.length > 0) {
				String contentType = hValues.get("content-type");
				String lastModified = hValues.get("last-modified");
				String etag = hValues.get("etag");

				String mimeType = HttpHeaderUtils.parseMimeType(contentType);
				String encoding = HttpHeaderUtils.parseCharset(contentType);
				if (TextUtils.isEmpty(encoding)) {
					encoding = "utf-8";
				}

				// Takes the response's Last-Modified header and passes it through
				// HttpHeaderUtils.parseHttpDate; the result becomes the entry's lastModified,
				// which buildConditionalHeaders later sends back as If-Modified-Since.
				long lastModifyTime = HttpHeaderUtils.parseHttpDate(lastModified);

				// A CacheEntry2 is passed where saveEntry expects a FileCacheInfo; saveEntry
				// stores data directly and does not use the stream set here.
				CacheEntry2 fileInfo = new CacheEntry2();
				fileInfo.fileName = fileName;
				fileInfo.mimeType = mimeType;
				fileInfo.etag = etag;
				fileInfo.encoding = encoding;
				fileInfo.lastModified = lastModifyTime;
				fileInfo.expireTime = expireTime;
				fileInfo.length = data.length;

				fileInfo.stream = new ByteArrayInputStream(data);

				// 保存图片及静态资源
				saveEntry(fileInfo, data);
			}
		}

		// Released last, so a thread waiting on the lock resumes only after the cache has been
		// updated.
		if (lock != null) {
			lock.release();
		}
	}

}
