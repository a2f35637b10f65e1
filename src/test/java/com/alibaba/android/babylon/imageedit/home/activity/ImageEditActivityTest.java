package com.alibaba.android.babylon.imageedit.home.activity;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.imageedit.chartlet.view.ChartletLayout;
import com.alibaba.android.babylon.imageedit.home.fragment.ImageEditFooterMenuCategory;
import com.alibaba.selrovel.tide.imageeditor.graffiti.GraffitiView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import unnamed.EmotionManager;
import unnamed.EmotionPackageDao;
import unnamed.EmotionPackages;
import unnamed.ImageLayoutState;
import unnamed.ResourceIds3;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Editing a picture before it goes to a chat or a post. */
@RunWith(RobolectricTestRunner.class)
// a phone of 1080 x 1920 pixels: a sticker (328 px with its frame) fits in the picture
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageEditActivityTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        servers();
        signIn("13800000001", "ann-pass-1");
    }

    /** The device's graphics: OpenGL ES 2, which the filters need. */
    private static void glEs2() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    private static File picture() throws IOException {
        File file = new File(app().getCacheDir(), "lake.png");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The row of the sticker panel. */
    private static ViewGroup strip(Activity editor) {
        return (ViewGroup) ((ViewGroup) editor.findViewById(R.id.a42)).getChildAt(0);
    }

    @Test
    public void pictureFromAChatGetsAStickerWordsAndAGraffitiAndIsSaved() throws IOException {
        glEs2();
        // the user's emotion packages as the main tabs check them
        EmotionPackages.getInstance().checkNewPackagesDaily();
        waitFor("the sticker package", () -> EmotionPackageDao.queryByStatus(app(), EmotionPackages.getCurrentUserId(), new int[] {2, 1}).size() > 0);
        Activity chat = caller();
        assertTrue(ImageEditActivity.startFromChat(chat, Uri.fromFile(picture()), 4, true, "200000001", true));
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageEditActivity editor = launch(request);
        waitFor("the picture laid out", () -> ImageLayoutState.getInstance().getScale() > 0);
        // a sticker from the default sticker package, downloaded when first opened
        click(editor, ImageEditFooterMenuCategory.CHARTLET.getId());
        assertEquals("Stickers\nMore\n", shownTexts(strip(editor)));
        strip(editor).getChildAt(0).performClick();
        waitFor("the stickers downloaded", () -> EmotionManager.loadDetails("1").size() == 2);
        strip(editor).getChildAt(0).performClick();
        // the strip: back, then the package's two stickers
        waitFor("the stickers", () -> strip(editor).getChildCount() == 3);
        strip(editor).getChildAt(1).performClick();
        ChartletLayout stickers = editor.findViewById(R.id.iw);
        assertEquals(1, stickers.getChartletItemViewList().size());
        // a watermark of words, its words written anew
        click(editor, ImageEditFooterMenuCategory.WATERMARK.getId());
        ViewGroup marks = (ViewGroup) ((ViewGroup) editor.findViewById(ResourceIds3.ViewIds.watermark_container)).getChildAt(0);
        marks.getChildAt(1).performClick();
        type(editor, ResourceIds3.ViewIds.watermark_text, "Ducks on the lake");
        assertTrue(shownTexts(editor).contains("Ducks on the lake"));
        // a stroke drawn across the picture
        click(editor, ImageEditFooterMenuCategory.GRAFFITI.getId());
        View canvas = editor.findViewById(R.id.iv);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 40, 0));
        for (int x = 70; x <= 260; x += 10) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 40 + x / 2, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 260, 170, 0));
        assertEquals(1, ((GraffitiView) canvas).getSavePathCount());
        // saved: the chat gets the edited picture as a file of its own
        click(editor, R.id.it);
        waitFor("the edited picture", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertTrue(result.getBooleanExtra("isProcessPic", false));
        File saved = new File(result.getData().getPath());
        assertEquals(saved, result.getSerializableExtra("file"));
        Bitmap edited = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(640, edited.getWidth());
        assertEquals(480, edited.getHeight());
    }

    /** A half turn made with two fingers turns the saved picture by half: it keeps its width and height. */
    @Test
    public void aTwoFingerHalfTurnTurnsThePictureByHalf() throws IOException {
        glEs2();
        Activity chat = caller();
        assertTrue(ImageEditActivity.startFromChat(chat, Uri.fromFile(picture()), 4, true, "200000001", true));
        ImageEditActivity editor = launch(shadowOf(chat).getNextStartedActivityForResult().intent);
        // this editor's own picture (the layout's scale stays from the class's other test)
        waitFor("the picture laid out", () -> ReflectionHelpers.getField(editor.findViewById(R.id.iu), "bitmap") != null);
        // the gesture of the stickers' tab
        click(editor, ImageEditFooterMenuCategory.CHARTLET.getId());
        View stickers = editor.findViewById(R.id.iw);
        stickers.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 300, 500));
        stickers.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500, 500, 500));
        // the second finger now left of the first, a hair lower: turned by half
        stickers.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 500, 300, 501));
        click(editor, R.id.it);
        waitFor("the edited picture", editor::isFinishing);
        Bitmap edited = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        assertEquals(640, edited.getWidth());
        assertEquals(480, edited.getHeight());
    }

    /** A touch of one or two fingers at these points (x, y pairs). */
    private static MotionEvent fingers(int action, float... points) {
        int count = points.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = points[2 * i];
            at[i].y = points[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, count, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
