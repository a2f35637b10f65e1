/*
 * For the AUTO_COMPLETE action, this IntentService rebuilds the local autocomplete table from the
 * remote Search.autocomplete1 API on its worker thread. It reads the stored key and secret and
 * clears the table. It then fetches pages of up to 2000 entries, with downLoadAndInsert and insert
 * calling each other until a response's next page number no longer exceeds the current one.
 * mCurrentPage is the cursor they share, reset to 1 before each run.
 */
package com.selvanix.xiamisdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.selvanix.xiamisdk.XiamiAPI;
import com.selvanix.xiamisdk.data.ApiAutoCompleteResponse;
import com.selvanix.xiamisdk.data.AutoCompleteDbUtil;
import com.selvanix.xiamisdk.oauth.AuthExpiredException;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.JSONUtil;
import com.selvanix.xiamisdk.util.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends IntentService {
	public static final String AUTO_COMPLETE = "auto_complete";
	private int mCurrentPage = 1;
	private int MAX_SIZE = 2000;
	public final static long TIME_INTERVAL = 30 * 24 * 60 * 60;

	public DownloadService() {
		super("xiami_download");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (AUTO_COMPLETE.equals(intent.getAction())) {
		  long time = System.currentTimeMillis();

			XiamiAPI xiamiAPI = XiamiAPI.getInstatce();
			if (xiamiAPI != null) {
				String key = Preferences.getString(getApplicationContext(),
				    "xiami_key", "");
				String secrect = Preferences.getString(getApplicationContext(),
						"xiami_secrect", "");
				XiamiOAuth oauth = XiamiOAuth.getInstance(
						getApplicationContext(), key, secrect);
				if (oauth != null) {
					// The table is cleared before anything is downloaded, so a failure on the
					// first page leaves it empty.
					AutoCompleteDbUtil
							.deleteAll(getApplicationContext());
					// 下载数据并写入数据库
					mCurrentPage = 1;
					downLoadAndInsert(oauth);
					time = System.currentTimeMillis();
				}
			}
		}
	}

	private void downLoadAndInsert(XiamiOAuth oauth) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", mCurrentPage);
		params.put("limit", MAX_SIZE);
		InputStream is = null;
		try {
			is = oauth.getResponseWithInputStream("Search.autocomplete1",
					params);
			if (is != null) {
				Gson gson = JSONUtil.createGson();
				// Gson reads straight from the stream, and the finally block closes the stream
				// whatever happens.
				ApiAutoCompleteResponse response = gson.fromJson(
						new InputStreamReader(is),
						ApiAutoCompleteResponse.class);

				insert(oauth,response);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthExpiredException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Every failure, including JSON parse errors, is only printed; insert is not reached,
			// so the page chain ends at this page.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void insert(XiamiOAuth oauth, ApiAutoCompleteResponse response) {
	  try {
      if (response != null && response.getData() != null) {
        ApiAutoCompleteResponse.AutoCompleteResult result = response.getData();
        if (result != null) {
          AutoCompleteDbUtil.inserList(result.getResults(), getApplicationContext());
          // Example: page 1 reporting next = 3 fetches page 2. If page 2 also reports next = 3,
          // page 3 is fetched, and a page whose next is at or below its own number ends the chain.
          if (result.getNext() > mCurrentPage) {
            mCurrentPage++;
            downLoadAndInsert(oauth);
            // The timestamp is saved after the nested fetch returns, so it is written only when at
            // least one further page was requested, once for each page that had a successor.
            SharedPreferences.Editor editor = Preferences.getPreferences(getApplicationContext()).edit();
            if (editor != null) {
              editor.putLong("auto_complete_time", System.currentTimeMillis());
              editor.commit();
            }
          }
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (OperationApplicationException e) {
      e.printStackTrace();
    }
  }
}
