/*
 * Shows a title-less dialog with two session choices and reports the user's pick to a callback as
 * a string. Tapping the view with id ady sends "create_secret_session", tapping adz sends
 * "create_normal_session", and cancelling the dialog sends "cancel". If setCallback was never
 * called, taps and cancels report nothing.
 */
package com.alibaba.android.babylon.biz.friend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.alibaba.android.babylon.R;

import unnamed.IntentConsumer;

public class SessionCreateDialog extends DialogFragment implements
		OnClickListener {

	private IntentConsumer<String> callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mf, null);
		view.findViewById(R.id.ady).setOnClickListener(this);
		view.findViewById(R.id.adz).setOnClickListener(this);
		return view;
	}

	public void showDialog(FragmentManager manager) {
		// The fixed tag lets the fragment manager find this dialog instance later by name.
		super.show(manager, "session_create_dialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog= super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before the dialog gets its content, and this
		// method runs before the view from onCreateView is attached.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			if (v.getId() == R.id.ady) {
				callback.accept("create_secret_session");
			} else if (v.getId() == R.id.adz) {
				callback.accept("create_normal_session");
			}
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// super.onCancel runs first, so the framework handles the cancel before the callback is
		// told.
		if (callback != null) {
			callback.accept("cancel");
		}
	}

	public void setCallback(IntentConsumer<String> action) {
		this.callback = action;
	}
}
