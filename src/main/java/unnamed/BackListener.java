package unnamed;

/**
 * Back navigation requested from inside a view tree; the screen decides whether to go back.
 */
public interface BackListener {

    void handleBack();
}
