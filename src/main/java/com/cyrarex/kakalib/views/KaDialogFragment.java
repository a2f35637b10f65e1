package com.cyrarex.kakalib.views;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;

import unnamed.ImageBinder;

/**
 * Base of the scan library's dialogs. A click on a dialog's view dismisses it; the listener set
 * by whoever showed the dialog hears when it goes away (the scan goes on from there).
 */
public class KaDialogFragment extends DialogFragment implements View.OnClickListener {

    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    /**
     * Hands over the binder that loads the dialog's pictures; dialogs that show none ignore it.
     */
    public void setImageBinder(ImageBinder imageBinder) {
    }

    @Override
    public void onClick(View v) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
