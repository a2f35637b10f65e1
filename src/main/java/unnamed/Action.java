package unnamed;

import android.app.Activity;

/**
 * Action that opens a target activity.
 */
public interface Action {

    /**
     * Open target activity.
     *
     * @param activity Activity used to show dialogs and open activity.
     */
    void open(final Activity activity);

    /**
     * Execute some code before opening target activity.
     *
     * @param activity Activity used to show progress or error dialogs.
     * @return Boolean whether to open for this action.
     */
    boolean execute(final Activity activity);
}
