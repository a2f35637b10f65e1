/*
 * Reads release details from the payload's "context" object and records them. When a patch URL is
 * present and the importance level equals QUIESCE, it fills a PushPayload. Otherwise it writes the
 * has_new_version flag and the version fields to shared preferences. Any failure, such as a
 * missing key, a non-string value or a non-numeric level or size, is swallowed.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.model.UpdateEnum;
import com.alibaba.android.babylon.push.handler.PushHandler;

import java.util.Map;

import org.json.JSONObject;

import unnamed.PreferenceUtils;
import unnamed.PushPayload;

public class UpgradeHandler extends PushHandler {

	public UpgradeHandler(Context context) {
		super(context);
	}

	@Override
	public String getTickerTitle() {
		return "";
	}

	@Override
	public void notify(Map<String, Object> notify) {
		
	}

	@Override
	public void handlerBiz(Map<String, Object> biz) {
		try {
			JSONObject jo = ((JSONObject)biz.get("object")).getJSONObject("context");
			// get throws for missing keys and the casts need string values; the optString fields
			// below default to empty strings.
			String versionName = (String)jo.get("verName");
			String versionDesc = (String)jo.get("verDesc");
			String downloadUrl = (String)jo.get("appDownloadUrl");
			String verImportanceLevel = (String)jo.get("verImportanceLevel");
			String patchDownloadUrl =jo.optString("patchUrl");
			String apkMd5 = jo.optString("md5");
			String patchSize =jo.optString("patchSize");
			// A non-numeric level throws here and is swallowed, so neither branch runs.
			if(!TextUtils.isEmpty(patchDownloadUrl) &&( Integer.parseInt(verImportanceLevel) == UpdateEnum.QUIESCE.value())){
				PushPayload updateInfo = new PushPayload();
				// PushPayload slots hold different data: title holds the download URL, extra the
				// MD5, action the description and content the patch URL.
				updateInfo.title = downloadUrl;
				updateInfo.extra = apkMd5;
				updateInfo.action = versionDesc;
				updateInfo.content = patchDownloadUrl;
				updateInfo.priority = UpdateEnum.QUIESCE.value();
				// An empty or non-numeric patchSize throws NumberFormatException, which is
				// swallowed.
				updateInfo.startTime = Long.parseLong(patchSize);
			}else{
				// commit writes synchronously; every key is written in one edit.
				PreferenceUtils.getInstance().getPreferences().edit()
					.putBoolean("has_new_version", true)
					.putString("versionName", versionName)
					.putString("versionDesc", versionDesc)
					.putString("downloadUrl", downloadUrl)
					.putString("verImportanceLevel", verImportanceLevel)
					.putString("md5", apkMd5)
					.commit();
				
			}
			
		} catch (Throwable e) {
			
		}		
	}
}
