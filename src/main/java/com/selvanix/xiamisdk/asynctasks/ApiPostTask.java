/*
 * Runs an authenticated POST in the background, optionally wrapping one file as a multipart body,
 * and turns the reply into a result through the subclass's parse. Unlike the GET task it has no
 * cache and does not consult isNetworkAllow.
 */
package com.selvanix.xiamisdk.asynctasks;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpContent;
import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.oauth.AuthExpiredException;
import com.selvanix.xiamisdk.oauth.MultipartFormDataContent;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;

import java.io.IOException;
import java.util.Map;

public abstract class ApiPostTask<Result> extends
		ApiTask<Void, Void, Result> {

	HttpContent mContent;

	public ApiPostTask(XiamiOAuth api, String method,
			Map<String, Object> params, FileContent c, String key) {
		super(api, method, params);
		setContent(c, key);
	}

	/**
	 * With a null file mContent stays null; otherwise the body holds a single part named key, with
	 * the file's own name as filename.
	 */
	protected void setContent(FileContent c, String key) {
		if (c != null) {
			MultipartFormDataContent content = new MultipartFormDataContent();
			MultipartFormDataContent.Part part = new MultipartFormDataContent.Part();
			part.setName(key);
			part.setFilename(c.getFile().getName());
			part.setContent(c);
			content.addPart(part);
			mContent = content;
		}
	}

	@Override
	protected Result doInBackground(Void... params) {
		backgroundPrepare();
		ApiResponse resp = null;

		try {
			resp = mApi.postResponse(mMethod, mParams, mContent);
			return parse(resp);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthExpiredException e) {
			e.printStackTrace();
			refreshTokenExpired = true;
		}
		return null;
	}
}
