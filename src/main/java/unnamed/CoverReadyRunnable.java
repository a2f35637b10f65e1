/*
 * Carries a StoryRecorder and a saved cover file so a background thread can post the cover-ready
 * callback to the main thread, where run hands the file to notifyCoverUri.
 */
package unnamed;

import java.io.File;

final class CoverReadyRunnable implements Runnable {

    private final StoryRecorder recorder;
    private final File file;

    private CoverReadyRunnable(StoryRecorder recorder, File file) {
        this.recorder = recorder;
        this.file = file;
    }

    public static Runnable create(StoryRecorder recorder, File file) {
        return new CoverReadyRunnable(recorder, file);
    }

    @Override public void run() {
        recorder.notifyCoverUri(file);
    }
}
