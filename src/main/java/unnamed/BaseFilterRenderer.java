/*
 * Draws one frame of an image through a filter chosen by an integer index, with ImageFilterHelper
 * preparing the GL state for each draw. Index 0 and index 8 each have their own helper call. Any
 * other index goes through prepareFilter with the start/end pair stored for it, and the texture
 * that call returns is freed right after the draw. Subclasses supply the surface callbacks and the
 * image loading.
 */
package unnamed;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.alibaba.laiwang.tide.imageeditor.filter.helper.ImageFilterHelper;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public abstract class BaseFilterRenderer implements GLSurfaceView.Renderer {

	protected ImageFilterHelper helper;
	public int filterIndex = 0;

	/**
	 * Start/end pairs exist only for keys 1 to 7, so any other index passes null to prepareFilter.
	 */
	private Map<Integer, VignetteParams> vignetteParams = new HashMap<Integer, VignetteParams>();

	public BaseFilterRenderer() {
		super();
		helper = new ImageFilterHelper(false);
		vignetteParams.put(1, new VignetteParams(0.4f, 1.2f, null));
		vignetteParams.put(2, new VignetteParams(0.4f, 1.2f, null));
		vignetteParams.put(3, new VignetteParams(0.4f, 1.0f, null));
		vignetteParams.put(4, new VignetteParams(0.4f, 1.2f, null));
		vignetteParams.put(5, new VignetteParams(0.6f, 1.1f, null));
		vignetteParams.put(6, new VignetteParams(0.5f, 1.1f, null));
		vignetteParams.put(7, new VignetteParams(0.1f, 0.95f, null));
	}

	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void onDrawFrame(GL10 gl) {

		// Every branch draws the same four-vertex triangle strip, so only the helper's preparation
		// differs between filters.
		if (filterIndex == 0) {
			helper.prepareOriginal();
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		} else if (filterIndex == 8) {
			// OpenGL模式下的灰率
			helper.prepareGrayscale();
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		} else {
			// A texture ID comes back on each frame and is deleted once the strip is drawn, so no
			// returned texture outlives its frame.
			int textureID = helper.prepareFilter(filterIndex, vignetteParams.get(filterIndex));
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDeleteTextures(1, new int[] { textureID }, 0);
		}
	}

	public void setFilterIndex(int filterIndex) {
		this.filterIndex = filterIndex;
	}
}
