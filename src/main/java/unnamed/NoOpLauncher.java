package unnamed;

import android.content.Context;

/**
 * Does nothing on start; usable wherever a Command is expected.
 */
public class NoOpLauncher implements Command {
    @Override
    public void execute(Context context) {
        // no operation
    }
}
