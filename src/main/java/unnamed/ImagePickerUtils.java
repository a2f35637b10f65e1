/*
 * Starts the screens used to get a picture: the album picker, the system camera and the crop
 * screen, each launched for a result under the caller's request code. Each method comes in an
 * Activity form and a Fragment form, so the result returns to whichever one started it.
 * captureImage also reserves the place the camera writes to and returns its URI. The caller must
 * keep that URI to read the photo once the result arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.laiwang.tide.album.app.AlbumsActivity;
import com.alibaba.laiwang.tide.crop.CropImage;
import com.alibaba.laiwang.tide.crop.CropType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tools method which used to pick picture from Album or Camera. Choosed
 * pictures can crop.
 */
public class ImagePickerUtils {
    /**
     * Start the album activity to pick a photo.
     */
    public static void openAlbum(Activity context, int requestCode) {
        // Any Throwable raised while starting the album, such as no matching activity, is logged
        // and swallowed, so the caller gets neither an exception nor a result callback.
        try {
            AlbumsActivity.startSingleFromActivity(context, true, requestCode);
        } catch (Throwable e) {
            Logger2.error("AndTool", "No Activity found to handle");
        }
    }

    /**
     * Same as the Activity form, but the album is started from the fragment, and failures are
     * swallowed in the same way.
     */
    public static void openAlbum(Fragment context, int requestCode) {
        try {
            AlbumsActivity.startSingleFromFragment(context, true, requestCode);
        } catch (Throwable e) {
            Logger2.error("AndTool", "No Activity found to handle");
        }
    }

    /**
     * open a camera page
     * @param context
     * @param requestCode
     * @return file uri, you can use it to get it from picture
     */
    public static Uri captureImage(final Activity context, final int requestCode) {
        Uri photoUri = null;
        // Without mounted external storage no output location is prepared: a short toast is shown
        // and null is returned, so callers must handle a null URI.
        if (!FileUtils.isSdCardMounted()) {
            Toast.makeText(context, R.string.a1o, Toast.LENGTH_SHORT).show();
            return null;
        }
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp runs from year to second, joined by underscores, and becomes the image
        // title, so two captures within the same second share it.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String filename = timeStampFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        // Inserting into the MediaStore creates the entry the camera writes into. If the insert
        // throws, a plain file URI is used instead, pointing to a .jpg named after the timestamp
        // in the picture directory, so same-second captures map to the same file.
        try {
            photoUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable e) {
            File path = FileUtils.getPictureDir(context);
            File file = new File(path.getAbsolutePath(), filename + ".jpg");
            photoUri = Uri.fromFile(file);
        }
        // EXTRA_OUTPUT makes the camera write the full image to photoUri, which is also what this
        // method returns to the caller.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        openCameraIntent.putExtra("android.intent.extra.videoQuality", 1);
        context.startActivityForResult(openCameraIntent, requestCode);
        return photoUri;
    }

    /**
     * open a camera page
     * @param context
     * @param requestCode
     * @return file uri, you can use it to get it from picture
     */
    public static Uri captureImage(final Fragment context, final int requestCode) {
        Uri photoUri = null;
        // Unlike the Activity form, this form has no file fallback: an exception from the
        // MediaStore insert propagates to the caller.
        if (!FileUtils.isSdCardMounted()) {
            Toast.makeText(context.getActivity(), R.string.a1o, Toast.LENGTH_SHORT)
                    .show();
            return null;
        }
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String filename = timeStampFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        photoUri = context.getActivity().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        openCameraIntent.putExtra("android.intent.extra.videoQuality", 1);
        context.startActivityForResult(openCameraIntent, requestCode);

        return photoUri;
    }

    // Crop the picture
    public static void cropImage(Activity context, Uri uri, boolean cutPerfectSquare,
                                 int requestCode, String filePath) {
        // Delegates with coefficients 100 and 100, which are sent as equal aspect_x and aspect_y
        // values.
        cropImage(context, uri, cutPerfectSquare, requestCode, filePath, 100, 100);
    }

    public static void cropImage(Fragment context, Uri uri, boolean cutPerfectSquare,
                                 int requestCode, String filePath, int widthCoefficient, int heightCoefficient) {
        // Sends the source URI, CROP_SQUARE and the two coefficients as aspect_x and aspect_y to
        // the crop screen. The result returns to this fragment under requestCode.
        Intent intent = new Intent(context.getActivity(), CropImage.class);
        intent.putExtra("image_uri", uri);
        intent.putExtra("crop_type", CropType.CROP_SQUARE);
        intent.putExtra("aspect_x", widthCoefficient);
        intent.putExtra("aspect_y", heightCoefficient);
        context.startActivityForResult(intent, requestCode);
    }

    public static void cropImage(Activity context, Uri uri, boolean cutPerfectSquare,
                                 int requestCode, String filePath, int widthCoefficient, int heightCoefficient) {
        // Activity form of the fragment overload, with the same extras, so the result returns to
        // the activity instead.
        Intent intent = new Intent(context, CropImage.class);
        intent.putExtra("image_uri", uri);
        intent.putExtra("crop_type", CropType.CROP_SQUARE);
        intent.putExtra("aspect_x", widthCoefficient);
        intent.putExtra("aspect_y", heightCoefficient);
        context.startActivityForResult(intent, requestCode);
    }
}
