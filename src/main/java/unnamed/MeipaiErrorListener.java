package unnamed;

/**
 * Told when a share to the video app could not be handed over.
 */
public interface MeipaiErrorListener {
    void onError(String error);
}
