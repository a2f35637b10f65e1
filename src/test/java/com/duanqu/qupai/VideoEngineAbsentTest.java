package com.duanqu.qupai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.duanqu.qupai.media.LibraryLoader;
import com.duanqu.qupai.media.Recorder9Adapter;
import com.duanqu.qupai.tailor.VideoTailorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Recording (Recorder9 over MediaSession/MediaRecorder) and trimming (MediaImporterTask over
 * MediaSession/MediaImporter) both run on the video SDK's own native engine, which this host does
 * not have. The recorder and tailor screens check LibraryLoader.initCheck first and close with a
 * "not supported" message when it fails; this is the path here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoEngineAbsentTest {

    @Test(timeout = 20000)
    public void libraryCheckFailsAndTheRecorderNeedsTheEngine() {
        assertFalse(LibraryLoader.initCheck(RuntimeEnvironment.getApplication()));
        try {
            new Recorder9Adapter();
            fail("the recorder was built without its native engine");
        } catch (UnsatisfiedLinkError expected) {
            // MediaSession's native _initialize: nothing past the check could have recorded
        }
    }

    @Test(timeout = 20000)
    public void recorderAndTailorScreensSayNotSupportedAndClose() {
        Intent record = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .putExtra("isDynamic", false).putExtra("type", 1);
        Intent tailor = new Intent(RuntimeEnvironment.getApplication(), VideoTailorActivity.class)
                .putExtra("videoPath", "/sdcard/DCIM/clip.mp4").putExtra("duration", 12000);
        String message = RuntimeEnvironment.getApplication().getString(unnamed.R2.Strings2.video_not_support);

        ActivityController<VideoRecordActivity> recorder =
                Robolectric.buildActivity(VideoRecordActivity.class, record).create();
        assertClosedWith(recorder.get(), message);
        recorder.destroy();

        ShadowToast.reset();
        ActivityController<VideoTailorActivity> trimmer =
                Robolectric.buildActivity(VideoTailorActivity.class, tailor).create();
        assertClosedWith(trimmer.get(), message);
        trimmer.destroy();
    }

    private static void assertClosedWith(Activity activity, String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
