package unnamed;

import android.content.DialogInterface;

import com.alibaba.android.babylon.biz.InitActivity;

/**
 * The confirm button of InitActivity's permission rationale: asks for the permissions again.
 */
public final class InitActivityClickListener implements DialogInterface.OnClickListener {
    private final InitActivity activity;

    private InitActivityClickListener(InitActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(InitActivity activity) {
        return new InitActivityClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onRationaleConfirmed(dialog, which);
    }
}
