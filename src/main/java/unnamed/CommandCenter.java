/*
 * Keeps one shared instance that files CommandHandlers with LocalBroadcaster under their category
 * and command, so clearCategory can remove every handler of one category at once.
 */
package unnamed;

/**
 * registers CommandHandlers for commands and clears them by category
 *
 */
public class CommandCenter {

    private CommandCenter() {
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, which creates the
     * instance lazily without explicit locking.
     */
    static class CommandCenterHolder {
        private static final CommandCenter INSTANCE = new CommandCenter();
    }

    public static CommandCenter getInstance() {
        return CommandCenterHolder.INSTANCE;
    }

    /**
     * Returns this so that several registrations can be chained.
     */
    public CommandCenter registerHandler(String cmd, CommandHandler handler) {
        LocalBroadcaster.getInstance().register(handler.getCategory(), cmd, handler);
        return this;
    }

    public void clearCategory(String category) {
        LocalBroadcaster.getInstance().unregister(category);
    }
}
