/*
 * Callbacks for canvas start, named events, pause and resume, plus a nested listener for loaded
 * data and load progress.
 */
package unnamed;

public interface CanvasListener {
  public interface DataListener {
    void onData(int isHighQuality, byte[] bytes, String path);
    void onProgress(String path, int total, int loaded);
  }

  void onStart();

  void onEvent(String name, String detail, int sourceID);

  void onPause();

  void onResume();

}
