package com.alibaba.laiwang.tide.album.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.laiwang.tide.album.app.model.ImageItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.ResourceIds2;

/** The album screen lists the device's pictures from the media store, newest first, and opens one in the pager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The media store's image and thumbnail tables, queried as the platform's provider does. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, bucket_id text, bucket_display_name text,"
                    + " _data text, _size integer, mime_type text, date_added integer)");
            db.execSQL("create table thumbnails (_id integer primary key, image_id integer, _data text)");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPath().contains("thumbnails") ? "thumbnails" : "images";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String sql = "select " + TextUtils.join(",", projection) + " from " + table(uri)
                    + (selection == null ? "" : " where (" + selection + ")")
                    + (order == null ? "" : " order by " + order);
            return db.rawQuery(sql, args);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void addPicture(Application app, String folder, String name, long added) throws Exception {
        File dir = new File(tmp.getRoot(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 1, 2, 3, 4 });
        out.close();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.hashCode()));
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Images.Media.SIZE, 4);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.DATE_ADDED, added);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test(timeout = 60000)
    public void listsTheMediaStorePicturesNewestFirst() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        addPicture(app, "Camera", "a.jpg", 100);
        addPicture(app, "Camera", "b.jpg", 300);
        addPicture(app, "Screenshots", "c.jpg", 200);
        // A row whose file is gone is not listed.
        ContentValues gone = new ContentValues();
        gone.put(MediaStore.Images.Media.BUCKET_ID, "1");
        gone.put(MediaStore.Images.Media.DATA, new File(tmp.getRoot(), "gone.jpg").getAbsolutePath());
        gone.put(MediaStore.Images.Media.DATE_ADDED, 400);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gone);

        ActivityController<AlbumsActivity> controller = Robolectric.buildActivity(AlbumsActivity.class).setup();
        AlbumsActivity activity = controller.get();
        GridView grid = (GridView) activity.findViewById(ResourceIds2.id.gv_album);
        ListAdapter adapter = grid.getAdapter();
        // The loader reads on its own thread and hands its batches to the main thread.
        while (adapter.getCount() < 4) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, adapter.getCount());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = new File(((ImageItem) adapter.getItem(i + 1)).getImagePath()).getName();
        }
        assertEquals("b.jpg c.jpg a.jpg", TextUtils.join(" ", names));

        // Cell 2 (after the camera) opens the pager on the second picture.
        adapter.getView(2, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) activity.findViewById(ResourceIds2.id.tv_title);
        assertEquals("2/3", title.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test(timeout = 60000)
    public void completeReturnsTheSelectionAndCloses() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        addPicture(app, "Camera", "a.jpg", 100);

        ActivityController<AlbumsActivity> controller = Robolectric.buildActivity(AlbumsActivity.class).setup();
        AlbumsActivity activity = controller.get();
        GridView grid = (GridView) activity.findViewById(ResourceIds2.id.gv_album);
        ListAdapter adapter = grid.getAdapter();
        while (adapter.getCount() < 2) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Ticks the picture, then taps the complete button.
        adapter.getView(1, null, grid).findViewById(unnamed.R.id.ll_selector).performClick();
        activity.findViewById(ResourceIds2.id.btn_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("a.jpg", new File(shadowOf(activity).getResultIntent()
                .getStringArrayListExtra("album_select_picture_urls").get(0)).getName());
        controller.pause().stop().destroy();
    }

    @Test(timeout = 60000)
    public void theCameraCellHandsTheCameraAFileItMayWriteAndReturnsIt() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Application app = org.robolectric.RuntimeEnvironment.getApplication();

        ActivityController<AlbumsActivity> controller = Robolectric.buildActivity(AlbumsActivity.class).setup();
        AlbumsActivity activity = controller.get();
        GridView grid = (GridView) activity.findViewById(ResourceIds2.id.gv_album);
        ListAdapter adapter = grid.getAdapter();
        while (adapter.getCount() < 1) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Cell 0 is the camera.
        adapter.getView(0, null, grid).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Another app may take no file uri (from Android 7.0); it is given the app's content uri to write.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // The picture taken comes back as the album's result; the file it names is the one behind that uri.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        File taken = new File(shadowOf(activity).getResultIntent().getData().getPath());
        FileOutputStream out = new FileOutputStream(taken);
        out.write(new byte[] { 1, 2, 3, 4, 5 });
        out.close();
        Cursor c = app.getContentResolver().query(output, new String[] { OpenableColumns.SIZE }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(5, c.getLong(0));
        c.close();
        controller.pause().stop().destroy();
    }
}
