/*
 * Plain AsyncTask that shows a non-cancelable progress dialog before the work and dismisses it
 * after, ignoring any error from either step.
 */
package com.selvanix.xiamisdk.asynctasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class DialogAsyncTask<T, E, F> extends AsyncTask<T, E, F> {

	Context mCtx;
	Dialog mDialog;

	public DialogAsyncTask(Context ctx) {
		mCtx = ctx;
	}

	public Context getContext() {
		return mCtx;
	}

	@Override
	protected void onPreExecute() {

		try {
			mDialog = new ProgressDialog(mCtx);
			mDialog.setCancelable(false);
			mDialog.show();
		} catch (Exception e) {
			// ignore the error
		}

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(F result) {

		try {
			mDialog.dismiss();
		} catch (Exception e) {
			// ignore it
		}

		super.onPostExecute(result);
	}

}
