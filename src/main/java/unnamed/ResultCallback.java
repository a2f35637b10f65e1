/*
 * Receives a ready path and a finished flag, and supplies a file path.
 */
package unnamed;

public interface ResultCallback {

    void onPathReady(String path);

    void onFinished(boolean result);

    String getFilePath();
}
