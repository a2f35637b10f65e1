/*
 * Fetches a boolean status from the API and caches the response in a file store keyed by method
 * and parameters. It saves the value in shared preferences under INVALIDATE_IP before passing it
 * to an optional listener. Any missing, non-ok or empty-data response is treated as true.
 */
package com.selvanix.xiamisdk.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.selvanix.xiamisdk.IGetIpStatusListener;
import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.CommonUtil;
import com.selvanix.xiamisdk.util.FileCacheStore;
import com.selvanix.xiamisdk.util.FileUtil;
import com.selvanix.xiamisdk.util.Preferences;

import java.io.File;
import java.util.Map;

public class AuthipGetStatusTask extends ApiGetTask<Boolean> {

	Context mContext;

	public static final String INVALIDATE_IP = "invalidate_ip";

	public AuthipGetStatusTask(Context context, XiamiOAuth api,
			String method, Map<String, Object> params) {
		super(api, method, params);
		mContext = context;
		// If the cache directory or store cannot be made, caching stays off and every run goes to
		// the network.
		try {

			File dir = FileUtil.getHttpCacheDir(context);
			CacheStore cacheStore = new FileCacheStore(dir,
					ApiGetTask.TIME_SHORT);
			enableCache(cacheStore);
		} catch (Exception e) {
			// ignore it
			e.printStackTrace();
		}
	}
	
	IGetIpStatusListener mListener;

	@Override
	protected Boolean parse(ApiResponse resp) {
		if (resp != null && "ok".equals(resp.getStatus())) {
			JsonElement result = resp.getData();
			if (!CommonUtil.isNull(result)) {
				return result.getAsBoolean();
			}
		}
		return new Boolean(true);
	}

	@Override
	protected void onRefreshTokenExpired() {
		// Do nothing.
	}

	@Override
	protected boolean isNetworkAllow() {
		return true;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		// A null result, as after an I/O failure in doInBackground, is stored as true as well.
		if (aBoolean == null) {
			aBoolean = new Boolean(true);
		}

		// commit writes synchronously on the UI thread, and the listener is called only after the
		// value is saved.
		SharedPreferences pre = Preferences.getPreferences(mContext);
		SharedPreferences.Editor e = pre.edit();
		e.putBoolean(INVALIDATE_IP, aBoolean);
		e.commit();
		
		if(mListener!=null)
			mListener.onResponse(aBoolean);

	}

}
