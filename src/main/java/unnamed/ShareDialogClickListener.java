/*
 * Dialog click listener that keeps the Context it was created with and hands it, together with the
 * dialog and the clicked button index, to ShareStoryDialog.handleShareClick. Unlike the shared
 * default listener it holds state for each instance, so create builds a new one each time.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.android.babylon.story.widget.ShareStoryDialog;

/**
 * Forwards dialog clicks, together with the context, to the share dialog.
 */
public final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    private ShareDialogClickListener(Context context) {
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(Context context) {
        return new ShareDialogClickListener(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareStoryDialog.handleShareClick(context, dialog, which);
    }
}
