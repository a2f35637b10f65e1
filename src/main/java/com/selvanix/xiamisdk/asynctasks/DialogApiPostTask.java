/*
 * POST task that shows a modal progress dialog, with a caller-given string resource, while it runs
 * and can toast its error message. Unlike the GET variant it holds the context and dialog
 * directly, so both stay referenced for the task's lifetime.
 */
package com.selvanix.xiamisdk.asynctasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.api.client.http.FileContent;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.UIUtil;

import java.util.Map;

public abstract class DialogApiPostTask<Result> extends
		ApiPostTask<Result> {

	Context mCtx;
	Dialog mDialog;
	boolean isEnableDialog;
	String mErr = "数据发送错误";

	/**
	 * Message resource for the dialog; the locals named resId in toastError are separate and leave
	 * it unchanged.
	 */
	int resId;

	public DialogApiPostTask(Context ctx, XiamiOAuth api, String method,
			Map<String, Object> params, int resId, FileContent c, String key) {
		super(api, method, params, c, key);
		isEnableDialog = true;
		this.mCtx = ctx;
		this.resId = resId;
	}

	public void disableDialog() {
		this.isEnableDialog = false;
	}
	
	public Context getContext(){
		return mCtx;
	}

	protected void setError(String err) {
		this.mErr = err;
	}

	public String getErr() {
		return mErr;
	}

	@Override
	protected void onPreExecute() {
		if (isEnableDialog)
			try {
				mDialog = ProgressDialog.show(mCtx, null, mCtx.getResources().getString(resId), false,
						false);
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {
				// ignore it
				e.printStackTrace();
			}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		// The catch also absorbs the case where onPreExecute created no dialog.
		if (isEnableDialog)
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				// ignore it
			}
		super.onPostExecute(result);
	}

	protected void toastError() {
		// Same mapping as the GET variant: invalid_grant and all-lowercase messages become
		// localized strings, and anything else is toasted as is. mCtx must be non-null here.
		if ("invalid_grant".equalsIgnoreCase(mErr) || isNoChinese(mErr)) {
			if ("invalid_grant".equalsIgnoreCase(mErr)) {
				int resId = mCtx.getResources().getIdentifier("xiami_bo_request_invaild_token", "string", mCtx.getPackageName());
				UIUtil.toast(mCtx, resId);
			} else {
				int resId = mCtx.getResources().getIdentifier("xiami_bo_unknown_request_err", "string", mCtx.getPackageName());
				UIUtil.toast(mCtx, resId);
			}

		} else
			UIUtil.toast(mCtx, mErr);
	}

}
