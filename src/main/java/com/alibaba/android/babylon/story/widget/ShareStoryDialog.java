package com.alibaba.android.babylon.story.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.alibaba.android.babylon.R;

import unnamed.DefaultShareDialogClickListener;

/**
 * The dialog shown while a story is made ready for sharing: it tells that the story is being
 * prepared, then that it is ready (the confirm button turns on) or that it failed.
 */
public class ShareStoryDialog extends AlertDialog {

    private final ShareCallback config;

    private ShareStoryDialog(Context context, ShareCallback config) {
        super(context);
        this.config = config;
        if (config.titleRes != 0) {
            setTitle(config.titleRes);
        }
        setMessage(context.getString(config.messageRes));
        setCancelable(config.cancelable);
        if (config.positiveTextRes != 0) {
            setButton(BUTTON_POSITIVE, context.getString(config.positiveTextRes), config.positiveListener);
        }
        if (config.negativeTextRes != 0) {
            setButton(BUTTON_NEGATIVE, context.getString(config.negativeTextRes), config.negativeListener);
        }
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = getButton(BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setEnabled(ShareStoryDialog.this.config.positiveEnabled);
                    if (ShareStoryDialog.this.config.positiveColorRes != 0) {
                        positive.setTextColor(getContext().getResources()
                                .getColorStateList(ShareStoryDialog.this.config.positiveColorRes));
                    }
                }
            }
        });
    }

    /**
     * The dialog for a story whose media is not made yet: it says so, with one button that
     * closes it.
     */
    public static ShareCallback builder(Context context) {
        ShareCallback callback = new ShareCallback(context);
        callback.messageRes = R.string.story_share_not_ready;
        callback.setCancelable(true);
        callback.setPositiveButton(android.R.string.ok, 0, true, DefaultShareDialogClickListener.getInstance());
        return callback;
    }

    /**
     * Click of a dialog built with a context; it closes the dialog.
     */
    public static void handleShareClick(Context context, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Click of a dialog without a context; it closes the dialog.
     */
    public static void handleDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showResult(boolean success) {
        setMessage(getContext().getString(success ? R.string.story_share_ready : R.string.story_share_failed));
        Button positive = getButton(BUTTON_POSITIVE);
        if (positive != null) {
            positive.setEnabled(success);
        }
    }

    /**
     * Sets up the dialog and, once it is built, takes the outcome of the preparation.
     */
    public static class ShareCallback {
        private final Context context;
        private int titleRes;
        private int messageRes = R.string.story_share_preparing;
        private boolean cancelable = true;
        private int positiveTextRes;
        private int positiveColorRes;
        private boolean positiveEnabled = true;
        private DialogInterface.OnClickListener positiveListener;
        private int negativeTextRes;
        private DialogInterface.OnClickListener negativeListener;
        private ShareStoryDialog dialog;

        public ShareCallback(Context context) {
            this.context = context;
        }

        public ShareCallback setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public ShareCallback setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * @param colorRes color of the button text (0 keeps the theme's)
         * @param enabled  whether the button can be pressed before the story is ready
         */
        public ShareCallback setPositiveButton(int textRes, int colorRes, boolean enabled,
                                               DialogInterface.OnClickListener listener) {
            this.positiveTextRes = textRes;
            this.positiveColorRes = colorRes;
            this.positiveEnabled = enabled;
            this.positiveListener = listener;
            return this;
        }

        public ShareCallback setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            this.negativeTextRes = textRes;
            this.negativeListener = listener;
            return this;
        }

        public ShareStoryDialog build() {
            dialog = new ShareStoryDialog(context, this);
            return dialog;
        }

        /**
         * The story is ready: the dialog says so and its confirm button turns on.
         */
        public void onSuccess() {
            if (dialog != null) {
                dialog.showResult(true);
            }
        }

        public void onFailure() {
            if (dialog != null) {
                dialog.showResult(false);
            }
        }
    }
}
