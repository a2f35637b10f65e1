/*
 * Stateless dialog click listener that passes each click straight to
 * ShareStoryDialog.handleDialogClick. Because it keeps no state, one shared instance, created
 * eagerly and returned by getInstance, serves every dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.android.babylon.story.widget.ShareStoryDialog;

/**
 * Forwards dialog clicks to the share dialog.
 */
public final class DefaultShareDialogClickListener implements DialogInterface.OnClickListener {
    private static final DefaultShareDialogClickListener instance = new DefaultShareDialogClickListener();

    private DefaultShareDialogClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareStoryDialog.handleDialogClick(dialog, which);
    }
}
