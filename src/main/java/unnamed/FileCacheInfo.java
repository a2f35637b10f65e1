/*
 * Holds the metadata kept beside a cached file and converts it to and from a JSON string.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class FileCacheInfo {

	public long expireTime;
	public long lastModified;

	public String fileName;

	public String mimeType;
	public String etag;

	public String encoding;

	public boolean cacheable = true;

	/**
	 * Writes six fields and leaves out cacheable, so a round trip always resets it to true;
	 * returns null if building the JSON fails.
	 */
	public static String toJson(FileCacheInfo mInfo) {
		String mJsonString = null;
		try {
			JSONObject mJson = new JSONObject();
			mJson.put("expireTime", mInfo.expireTime);
			mJson.put("lastModified", mInfo.lastModified);

			mJson.put("fileName", mInfo.fileName);
			mJson.put("mimeType", mInfo.mimeType);
			mJson.put("etag", mInfo.etag);
			mJson.put("encoding", mInfo.encoding);

			mJsonString = mJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonString;
	}

	public static FileCacheInfo fromJson(String jsonCache) {
		FileCacheInfo mInfo = null;
		// Null or empty input returns null without parsing.
		if (!TextUtils.isEmpty(jsonCache)) {
			try {
				JSONObject mJson = new JSONObject(jsonCache);
				if (mJson != null) {
					@SuppressWarnings("unchecked")
					Iterator<String> mKeys = mJson.keys();
					if (mKeys != null) {
						mInfo = new FileCacheInfo();
						// A missing key reads back as 0 for the longs and as the empty string for
						// the strings, so a parsed object always has non-null string fields.
						mInfo.expireTime = mJson.optLong("expireTime");
						mInfo.lastModified = mJson.optLong("lastModified");
						mInfo.fileName = mJson.optString("fileName");
						mInfo.mimeType = mJson.optString("mimeType");
						mInfo.etag = mJson.optString("etag");
						mInfo.encoding = mJson.optString("encoding");
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, and the method returns null.
				e.printStackTrace();
			}
		}
		return mInfo;
	}

}
