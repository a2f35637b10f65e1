package com.duanqu.qupai;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.duanqu.qupai.media.LibraryLoader;
import com.duanqu.qupai.media.Recorder9Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
}
