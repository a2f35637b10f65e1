package unnamed;

/**
 * Handed to a share executor with a share; the executor keeps it while the share is under way.
 */
public interface ShareListener {
}
