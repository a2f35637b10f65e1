/*
 * Implements the Cache interface over the "CACHE" artifact, storing only an entry's metadata as
 * JSON in the entity description and no body data. put serializes an Entry with entity2JSON, and
 * get parses it back with json2Entry. A stored entity whose description does not parse still
 * yields an empty Entry, so callers see it as a hit.
 */
package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.cache.CacheEntity;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DiskBasedCache implements Cache {
	public static final String ValueDataCache = "datacache";
	public static final String ValueFileCache = "filecache";
	private static final String KeyETag = "etag";
	private static final String KeyServerDate = "serverdate";
	private static final String KeyHeaders = "headers";
	private static final String KeyTTL = "ttl";
	private static final String KeySoftTTL = "softttl";
	public static final String KeyContentType = "cachedcontenttype";

	com.alibaba.doraemon.cache.Cache mCache = null;
	

	public DiskBasedCache() {
		mCache = (com.alibaba.doraemon.cache.Cache) Doraemon
				.getArtifact("CACHE");
	}

	@Override
	public void clear() {
		mCache.clear();
	}

	@Override
	public Entry get(String key) {
		Entry ret = null;
		CacheEntity entity = mCache.read(key);
		if (entity != null) {
			Entry properties = json2Entry(new String(
					entity.getCacheDescription()));
			if (properties != null) {
				ret = properties;
			} else {
				// An unparsable or empty description still returns a non-null Entry, so the key's
				// mere presence counts as a hit.
				ret = new Entry();
			}
		}

		return ret;
	}

	@Override
	public void put(String key, Entry entry) {
		String json = entity2JSON(entry);
		byte[] description = null;
		// An empty or failed serialization leaves the description null.
		if (json != null && json.length() > 0) {
			description = json.getBytes();
		}
		// only the description is stored, no body
		byte[] data = null;

		mCache.write(key, data, description);
	}

	@Override
	public void remove(String key) {
		mCache.remove(key);
	}

	private String entity2JSON(Entry entry) {
		String ret = null;
		if (entry != null) {
			try {
				JSONObject jo = new JSONObject();
				// An empty etag is omitted; on read, optString returns "" for a missing key, so a
				// null etag comes back as "".
				if (entry.etag != null && entry.etag.length() > 0) {
					jo.put(KeyETag, entry.etag);
				}
				jo.put(KeyServerDate, entry.serverDate);
				jo.put(KeyTTL, entry.ttl);
				jo.put(KeySoftTTL, entry.softTtl);
				jo.put(KeyContentType, entry.type);
				if (entry.responseHeaders != null
						&& !entry.responseHeaders.isEmpty()) {
					JSONObject headers = new JSONObject();
					Set<Map.Entry<String, String>> nodes = entry.responseHeaders
							.entrySet();
					for (Map.Entry<String, String> node : nodes) {
						headers.put(node.getKey(), node.getValue());
					}
					jo.put(KeyHeaders, headers);
				}

				ret = jo.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public Entry json2Entry(String json) {
		Entry ret = null;
		if (json != null) {
			try {
				if (json.length() > 0) {
					JSONObject jo = new JSONObject(json);
					ret = new Entry();
					ret.etag = jo.optString(KeyETag);
					ret.serverDate = jo.optLong(KeyServerDate);
					ret.ttl = jo.optLong(KeyTTL);
					ret.softTtl = jo.optLong(KeySoftTTL);
					// A missing type defaults to ValueDataCache.
					ret.type = jo.optString(KeyContentType, ValueDataCache);
					// getJSONObject throws when the key is absent, as it is whenever put had no
					// headers. The catch below then returns ret with the fields already read.
					JSONObject headers = jo.getJSONObject(KeyHeaders);
					if (headers != null) {
						Iterator<?> it = headers.keys();
						while (it.hasNext()) {
							String key = (String) it.next();
							ret.responseHeaders.put(key,
									headers.optString(key));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public void setCacheDir(String cacheDir) {
		mCache.setCacheDir(cacheDir);
	}
}
