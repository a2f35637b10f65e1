package com.alibaba.android.babylon.story.capture.ui;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.activity.PickupStoryActivity;
import com.alibaba.android.babylon.story.helper.LocationHelper;
import com.alibaba.android.babylon.story.mine.MineSnipListActivity;
import com.alibaba.android.babylon.story.square.StorySquareActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.support.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.UriRouter;

/** Capturing a snip, editing it and sending it to the user's story. */
@RunWith(RobolectricTestRunner.class)
// the failed send first, in a process that has sent nothing yet: after an earlier send in the same
// process the sends still reached the servers though their addresses led nowhere (cause not found)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneCaptureTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // the device: 1 GB free, its camera and location allowed, any video file playing for 3 s
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        servers();
        signIn("13800000001", "ann-pass-1");
    }

    private static File file(String name, int size) throws IOException {
        File file = new File(app().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * The camera tab's route: a clip recorded by the system's camera app, given the words, and her own
     * story chosen in the picker; returns the editor, to which {@link #picked} hands the answer.
     */
    private static SceneNewEditActivity recordAndPick(String words) throws IOException {
        UriRouter.route(caller(), R.string.x8).navigate(intent -> intent.putExtra("toStorySquare", true));
        SceneCaptureActivity capture = follow(SceneCaptureActivity.class);
        Intent record = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.VIDEO_CAPTURE", record.getAction());
        File clip = file("clip.mp4", 4096);
        // the clip's first frame, as the device's decoder reads it
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff3366cc);
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame);
        shadowOf(capture).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        SceneNewEditActivity edit = launch(shadowOf(capture).getNextStartedActivityForResult().intent);
        // the editor asks where the phone is, and the GPS answers (network location is off)
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor("the phone's place", () -> LocationHelper.getInstance(app()).getLatitude() != null);
        click(edit, R.id.a8j);
        type(edit, R.id.a1h, words);
        click(edit, R.id.a8j);
        click(edit, R.id.a1k);
        // the story picker: her own story is chosen at first
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        PickupStoryActivity pick = launch(pickIntent);
        waitFor("her story to send to", () -> shownTexts(pick).contains("Ann"));
        waitFor("the send item enabled", () -> shadowOf(pick).getOptionsMenu().findItem(1002).isEnabled());
        pick.onOptionsItemSelected(shadowOf(pick).getOptionsMenu().findItem(1002));
        picked = () -> shadowOf(edit).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        return edit;
    }

    /** Hands the picker's answer to the editor, which then sends. */
    private static Runnable picked;

    @Test
    public void videoFromTheCameraGetsASubtitleAndIsSent() throws IOException {
        SceneNewEditActivity edit = recordAndPick("Ducks on the lake");
        picked.run();
        assertTrue(edit.isFinishing());
        // the send job uploads the cover and the clip, then sends the snip
        waitServed("the clip in her story", () -> servers().ask("10001", "/story/mySnip/list").contains("Ducks on the lake"));
        JSONObject snip = JSON.parseObject(servers().ask("10001", "/story/mySnip/list")).getJSONArray("values").getJSONObject(0);
        assertEquals("video", snip.getString("type"));
        assertTrue(snip.getString("video").startsWith("http"));
        assertTrue(snip.getString("coverImgUrl").startsWith("http"));
        // the square lists her story among the stories around
        UriRouter.openPath(caller(), R.string.bf);
        StorySquareActivity square = follow(StorySquareActivity.class);
        waitFor("her story in the square", () -> shownTexts(square).contains("Ann"));
    }

    @Test
    public void aSendThatFailsIsKeptAndSentAgain() throws Exception {
        SceneNewEditActivity edit = recordAndPick("Rain on the roof");
        // the phone's network gone as the editor sends: the servers' addresses lead nowhere
        Field field = Settings.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties hosts = (Properties) field.get(null);
        Properties kept = (Properties) hosts.clone();
        for (String key : kept.stringPropertyNames()) {
            hosts.setProperty(key, kept.getProperty(key).replace("127.0.0.1:" + servers().httpPort(), "127.0.0.1:9")
                    .replace("127.0.0.1:" + servers().httpsPort(), "127.0.0.1:9"));
        }
        // told as her stories' screen is told
        boolean[] failed = new boolean[1];
        CommandCenter.getInstance().registerHandler("SNIP_SEND_FAIL", new CommandHandlerBase(SceneCaptureTest.class.getName()) {
            @Override
            public void execute(Map<String, Object> data, Bundle bundle) {
                failed[0] = true;
            }
        });
        picked.run();
        assertTrue(edit.isFinishing());
        waitServed("the send to fail", () -> failed[0]);
        // the snip kept, not sent; back online, the list of her snips shows it failed, and a tap sends it again
        assertFalse(servers().ask("10001", "/story/mySnip/list").contains("Rain on the roof"));
        hosts.putAll(kept);
        // (no screen of the program opens this list: started by its name)
        MineSnipListActivity mine = launch(new Intent(app(), MineSnipListActivity.class));
        RecyclerView snips = mine.findViewById(R.id.fe);
        waitFor("her snips, the newest first", () -> snips.getChildCount() == 3
                && shownTexts(snips.getChildAt(1)).contains(mine.getString(R.string.a4l)));
        snips.getChildAt(1).findViewById(R.id.aa6).performClick();
        waitServed("the snip sent again", () -> servers().ask("10001", "/story/mySnip/list").contains("Rain on the roof"));
    }

    /** A photo of the camera tab whose file is gone when the editor reads it: the editor says so and closes. */
    @Test
    public void photoThatCannotBeReadClosesTheEditor() {
        Intent photo = new Intent(app(), SceneNewEditActivity.class)
                .setAction("com.alibaba.android.babylon.story.capture.ui.ACTION_EDIT_IMAGE")
                .setData(Uri.fromFile(new File(app().getExternalFilesDir(null), "gone.jpg")));
        SceneNewEditActivity edit = launch(photo);
        waitFor("the editor to close", edit::isFinishing);
        assertEquals(edit.getString(R.string.y8), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void captureNeedsTheCameraAndARecorder() {
        // the camera not allowed: the screen says so and closes
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        UriRouter.openPath(caller(), R.string.x8);
        SceneCaptureActivity refused = follow(SceneCaptureActivity.class);
        assertEquals(refused.getString(R.string.ej), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        // allowed, on a phone with no app that records video
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app()).checkActivities(true);
        UriRouter.openPath(caller(), R.string.x8);
        SceneCaptureActivity none = follow(SceneCaptureActivity.class);
        assertEquals(none.getString(R.string.er), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
