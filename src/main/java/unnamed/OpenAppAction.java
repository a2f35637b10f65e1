/*
 * Command that opens the route named by a string resource and launches it as a new task.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.R;

public class OpenAppAction implements Command {
    @Override
    public void execute(final Context ctx) {
        UriRouter.openPathWithAction(ctx, R.string.a9t, NewTaskIntentHandler.getInstance());
    }
}
