/*
 * Shows a bitmap through the filter renderer, scaled to fit the GL surface and centred in it. The
 * bitmap is uploaded in onSurfaceCreated, and again in the first onDrawFrame after setBitmap, so
 * every upload runs on the thread that holds the GL context. A surface size change and an image
 * change both recompute the viewport from the latest image and surface sizes.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BitmapRenderer extends BaseFilterRenderer {

	private Bitmap bitmap;
	private int surfaceWidth, surfaceHeight, imageWidth, imageHeight, viewportWidth, viewportHeight, viewportX,
			viewportY;
	private boolean viewportComputed = false;
	private boolean imageChanged = false;

	public BitmapRenderer(Bitmap bitmap) {
		super();
		updateBitmap(bitmap, false);
	}

	public void setBitmap(Bitmap bitmap) {
		updateBitmap(bitmap, true);
	}

	/**
	 * A null image clears the field but keeps the old width and height and leaves imageChanged
	 * untouched.
	 */
	private void updateBitmap(Bitmap image, boolean changed) {
		this.bitmap = image;
		if (this.bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			this.imageChanged = changed;
		}
	}

	/**
	 * Only clears the flag; the viewport is recomputed at the next surface change or image change.
	 */
	public void invalidateViewport() {
		this.viewportComputed = false;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		helper.loadBitmap(bitmap);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (imageChanged) {
			helper.loadBitmap(bitmap);
			imageChanged = false;
			viewportComputed = false;
			updateViewport();
		}

		super.onDrawFrame(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		viewportComputed = false;
		updateViewport();
	}

	/**
	 * Fits the image into the surface keeping its aspect ratio and centers it.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void updateViewport() {
		// Example: a 1000x500 image on an 800x800 surface gives ratios 1.25 and 0.625, so the
		// width fills and the viewport is 800x400 at (0, 200).
		if (!viewportComputed) {
			float widthRatio = imageWidth * 1.0f / surfaceWidth;
			float heightRatio = imageHeight * 1.0f / surfaceHeight;
			if (widthRatio > heightRatio) {
				viewportWidth = surfaceWidth;
				viewportHeight = (int) (imageHeight * surfaceWidth * 1.0f / imageWidth);
				viewportX = 0;
				viewportY = Math.abs(surfaceHeight - viewportHeight) / 2;
			} else {
				viewportWidth = (int) (imageWidth * surfaceHeight * 1.0f / imageHeight);
				viewportHeight = surfaceHeight;
				viewportX = Math.abs(surfaceWidth - viewportWidth) / 2;
				viewportY = 0;
			}
			if (UiUtils.isApiLevelAtLeast(Build.VERSION_CODES.FROYO)) {
				GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
			}
			viewportComputed = true;
		}
	}
}
