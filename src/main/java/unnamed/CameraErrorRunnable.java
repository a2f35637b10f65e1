/*
 * Wraps a FaceBeautyFilter in a Runnable whose run shows the filter's memory-error toast; the
 * filter posts it to the main thread when bitmap setup fails.
 */
package unnamed;

final class CameraErrorRunnable implements Runnable {

    private final FaceBeautyFilter filter;

    private CameraErrorRunnable(FaceBeautyFilter filter) {
        this.filter = filter;
    }

    public static Runnable create(FaceBeautyFilter filter) {
        return new CameraErrorRunnable(filter);
    }

    @Override public void run() {
        filter.showMemoryError();
    }
}
