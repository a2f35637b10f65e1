/*
 * GET task that shows a modal loading dialog while it runs and can toast an error message
 * afterwards. The context and dialog are held only through weak references, so the task does not
 * keep them alive; if either is gone, the dialog step or toast is skipped. Network access is
 * always allowed, so with caching on a request is made whenever the entry is expired or a refresh
 * was asked for.
 */
package com.selvanix.xiamisdk.asynctasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.UIUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class DialogApiGetTask<Result> extends
		ApiGetTask<Result> {

	private WeakReference<Context> mCtxWeakReference;
	private WeakReference<Dialog> mDialogWeakReference;

	boolean isEnableDialog = true;

	String mErr = "数据加载错误";

	public DialogApiGetTask(Context ctx, XiamiOAuth api, String method, Map<String, Object> params) {
		super(api, method,params);
		mCtxWeakReference = new WeakReference<Context>(ctx);
	}

	public void disableDialog() {
		this.isEnableDialog = false;
	}
	
	public Context getContext(){
		
		return mCtxWeakReference!=null? mCtxWeakReference.get():null;
	}

	@Override
	protected boolean isNetworkAllow() {
		return true;
	}

	protected void setError(String err) {
		this.mErr = err;
	}

	public String getErr() {
		return mErr;
	}

	@Override
	protected void onPreExecute() {

		if (isEnableDialog && mCtxWeakReference != null) {
			Context ctx = mCtxWeakReference.get();
			if (ctx != null) {
				// The loading text is found by the name xiami_loading, and any failure building or
				// showing the dialog is swallowed so the task runs without one.
				try {
					int resId=ctx.getResources().getIdentifier("xiami_loading", "string", ctx.getPackageName());
					Dialog dialog = ProgressDialog.show(ctx, null, ctx.getResources().getString(resId), false, false);
					mDialogWeakReference = new WeakReference<Dialog>(dialog);
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					// ignore it
				}
			}
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		// Dismisses before super, so the load listener and onRefreshTokenExpired run with the
		// dialog already gone.
		if (isEnableDialog && mDialogWeakReference != null) {
			Dialog dialog = mDialogWeakReference.get();
			if (dialog != null) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					// ignore it
				}
			}
		}
		super.onPostExecute(result);
	}

	protected void toastError() {

		if (mCtxWeakReference != null) {
			Context mActivity = mCtxWeakReference.get();
			if (mActivity == null) {
				return;
			}
			// Errors made only of lowercase letters and spaces, and the invalid-grant code, are mapped
			// to localized messages. Anything else is shown as is.
			if (isNoChinese(mErr) || "invalid_grant".equalsIgnoreCase(mErr)) {
				// For example "invalid_grant" in any letter case shows the token message,
				// "timeout" shows the generic one, and "Timeout" is shown verbatim.
				if ("invalid_grant".equalsIgnoreCase(mErr)) {
					int resId = mActivity.getResources().getIdentifier("xiami_bo_request_invaild_token", "string", mActivity.getPackageName());
					UIUtil.toast(mActivity, resId);
				} else {
					int resId = mActivity.getResources().getIdentifier("xiami_bo_unknown_request_err", "string", mActivity.getPackageName());
					UIUtil.toast(mActivity, resId);
				}

			} else
				UIUtil.toast(mActivity, mErr);
		}
	}
}
