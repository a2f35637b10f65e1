/*
 * Offers a choice between two kinds of new session in a dialog without a title, and reports the
 * choice as a string through the ResultCallback given to setActionListener. A button press reports
 * "create_secret_session" or "create_normal_session", and cancelling the dialog reports "cancel".
 * While no listener is set, both clicks and cancellation are ignored.
 */
package com.alibaba.android.babylon.biz.im.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alibaba.android.babylon.R;

import unnamed.ResultCallback;

public class SessionCreateDialog extends DialogFragment implements View.OnClickListener {
    private ResultCallback<String> actionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.session_create_dialog, null);
        view.findViewById(R.id.btnSecretGroup).setOnClickListener(this);
        view.findViewById(R.id.btnNormalGroup).setOnClickListener(this);

        return view;
    }

    public void showDialog(FragmentManager manager) {
        super.show(manager, "session_create_dialog");
    }

    /**
     * The title feature is removed on the newly created dialog before the fragment attaches the
     * view from onCreateView, because window features must be requested before content is set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (actionListener != null) {
            if (v.getId() == R.id.btnSecretGroup) {
                actionListener.onResult("create_secret_session");
            } else if (v.getId() == R.id.btnNormalGroup) {
                actionListener.onResult("create_normal_session");
            }
        }
    }

    /**
     * super.onCancel runs first, and then the listener learns of the cancellation as "cancel".
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (actionListener != null) {
            actionListener.onResult("cancel");
        }
    }

    public void setActionListener(ResultCallback<String> action) {
        this.actionListener = action;
    }
}
