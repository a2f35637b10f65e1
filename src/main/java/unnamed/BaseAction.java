package unnamed;

import android.app.Activity;

/**
 * Base action.
 */
public abstract class BaseAction implements Action {

    protected String itemId;
    public CommandListener listener;

    public BaseAction(final String itemId, final CommandListener listener) {
        this.itemId = itemId;
        this.listener = listener;
    }

    @Override
    public boolean execute(Activity context) {
        return run(context);
    }

    /**
     * Making request for this action.
     *
     * @param context Activity used to show some progress or error dialogs.
     * @return Boolean whether to open for this action.
     */
    public abstract boolean run(final Activity context);
}
