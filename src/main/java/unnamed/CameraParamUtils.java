/*
 * Static helpers that turn app settings into Camera.Parameters choices. They open a camera without
 * throwing, derive display orientation from screen rotation and sensor facing, and pick preview
 * sizes, frame rates and FPS ranges closest to a target. They also choose focus and flash modes
 * from the device's supported lists. The mode setters pick from supported values and leave the
 * parameter unchanged when nothing matches. CameraController.open calls them in the order size,
 * focus area, fps, focus mode, flash mode.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.duanqu.qupai.quirks.Quirk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraParamUtils {

	private static final String TAG = CameraParamUtils.class.getSimpleName();

	/**
	 * Any throwable from Camera.open is logged and becomes null, which CameraController.open
	 * treats as failure.
	 */
	static public Camera openCamera(int id) {
		final Camera camera;

		try {
			camera = Camera.open(id);

		}catch (Throwable ex) {
			Logger3.errorWithThrowable(TAG, "failed to open camera " + id, ex);
			return null;
		}

		return camera;
	}

	static public int getDisplayRotation(Context context) {
		WindowManager   wm              = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int             rotation_id     = wm.getDefaultDisplay().getRotation();
		int             rotation        = 0;

		switch (rotation_id) {
			case Surface.ROTATION_0: rotation = 0;   break;
			case Surface.ROTATION_90: rotation = 90;  break;
			case Surface.ROTATION_180: rotation = 180; break;
			case Surface.ROTATION_270: rotation = 270; break;
			// An unexpected rotation value is logged and treated as 0 degrees.
			default:
				Logger3.error(TAG, "invalid display rotation: " + rotation_id);
		}

		return rotation;
	}

	/**
	 * Example: a back camera with sensor orientation 90 at display rotation 90 gives
	 * (90-90+360)%360 = 0. A front camera with orientation 270 at rotation 0 gives 270, then
	 * (360-270)%360 = 90.
	 */
	static public int computeOrientation(int display_rotation, CameraInfo info) {
		int result;

		if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
			result = ( info.orientation + display_rotation ) % 360;
			result = ( 360 - result ) % 360;  // compensate the mirror
		}
		else {  // back-facing
			result = ( info.orientation - display_rotation + 360 ) % 360;
		}

		return result;
	}

	static public int getDisplayOrientation(Context context, CameraInfo info) {
		final int display_rotation = getDisplayRotation(context);
		return computeOrientation(display_rotation, info);
	}

	/**
	 * Keeps sizes of at least min_width by min_height, drops square ones, then sorts ascending by
	 * pixel area. Index 0 is thus the smallest acceptable size, and an empty array means none
	 * qualified.
	 */
	static public Camera.Size[] getValidSizes(Camera.Parameters params, int min_width, int min_height) {
		List<Camera.Size> size_list  = params.getSupportedPreviewSizes();
		ArrayList<Camera.Size> valid_list  = new ArrayList<Camera.Size>();

		for(Camera.Size item : size_list) {
			if(item.width >= min_width && item.height >= min_height && item.height != item.width)
				valid_list.add(item);
		}

		Camera.Size[] size_array = valid_list.toArray(new Camera.Size[0]);

		Arrays.sort(size_array, new Comparator() {
			@Override
			public int compare(Object o, Object o1) {
				return compareSizes((Camera.Size)o, (Camera.Size)o1);
			}

			public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
				return lhs.width * lhs.height - rhs.width * rhs.height;
			}
		});

		return size_array;
	}

	/**
	 * Sorts the supported rates in place by distance from the target, nearest first, and applies
	 * the first one. Example: target 15 with [10, 24, 30] picks 10, at distance 5 against 9.
	 */
	static public void setClosestFrameRate(Camera.Parameters params, final int target_fps) {
		List<Integer> supported_list = params.getSupportedPreviewFrameRates();

		if(supported_list != null) {
			Collections.sort(supported_list, new Comparator() {
				@Override
				public int compare(Object o, Object o1) {
					return compareFrameRates((Integer)o, (Integer)o1);
				}

				private int distance(int value) {
					return -Math.abs(value - target_fps);
				}

				public int compareFrameRates(Integer lhs, Integer rhs) {
					return distance(rhs.intValue()) - distance(lhs.intValue());
				}
			});

			params.setPreviewFrameRate(supported_list.get(0));
		}
	}

	static public void setClosestFpsRange(Camera.Parameters params, final int target_fps) {
		List<int[]> supported_list = params.getSupportedPreviewFpsRange();

		if(supported_list != null) {
			Collections.sort(supported_list, new Comparator() {
				@Override
				public int compare(Object o, Object o1) {
					return compareFpsRanges((int[])o, (int[])o1);
				}

				// A range containing the target scores target_fps minus its width, so narrower
				// wins. Ranges fully above score -min, fully below max - 2 * target_fps. Example: target 15 scores
				// [15,15] at 15 and [10,20] at 5.
				private int distance(int[] value) {
					if(value[0] > target_fps)
						return -value[0];
					else if(value[1] < target_fps)
						return value[1] - 2 * target_fps;
					else
						return target_fps - (value[1] - value[0]);
				}

				public int compareFpsRanges(int[] lhs, int[] rhs) {
					// A higher score sorts first, so index 0 ends up as the best range.
					return distance(rhs) - distance(lhs);
				}
			});

			final int[] value = supported_list.get(0);
			params.setPreviewFpsRange(value[0], value[1]);
		}
	}

	/**
	 * Sets both the single-rate and the range API. The range is applied only on Gingerbread and
	 * later.
	 */
	static public void setClosestFps(Camera.Parameters params, final int target_fps) {
		setClosestFrameRate(params, target_fps);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setClosestFpsRange(params, target_fps);
	}

	/**
	 * Returns the first candidate, in the caller's order of preference, that the device lists;
	 * otherwise returns null.
	 */
	static public String findSupportedValue(List<String> supported_list, String... candidate_list) {
		for (String value : candidate_list) {
			if (supported_list.contains(value))
				return value;
		}

		return null;
	}

	/**
	 * Under the quirk, only auto focus is considered. Otherwise the order is continuous video,
	 * then continuous picture, then auto. A null result makes setFocusMode leave the mode alone.
	 */
	static public String findFocusMode(Camera.Parameters params) {
		return DeviceQuirks.isQuirkEnabled(Quirk.BROKEN_CAMERA_CAF) ?
				findSupportedValue(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO) :
				findSupportedValue(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_AUTO);
	}

	static public String setFocusMode(Camera.Parameters params) {
		final String mode = findFocusMode(params);
		if (mode != null) params.setFocusMode(mode);
		return mode;
	}

	/**
	 * 1 is the lowest Camera.Area weight. The area is set only on Ice Cream Sandwich and later,
	 * and only when the device allows at least one focus area.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	static public void setFocusArea(Camera.Parameters params, Rect rect) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			Camera.Area focus_area = new Camera.Area(rect, 1);
			int focus_area_count_max = params.getMaxNumFocusAreas();

			if (focus_area_count_max >= 1) {
				params.setFocusAreas(Arrays.asList(focus_area));
			}
		}
	}

	/**
	 * Returns null when the device reports no flash modes. When on, torch is preferred, then on,
	 * red-eye and auto; when off, off is preferred, then auto.
	 */
	static public String findFlashMode(Camera.Parameters params, boolean on) {
		List<String> supported_list = params.getSupportedFlashModes();
		return supported_list == null ? null : on ?
				findSupportedValue(supported_list, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON,
						Camera.Parameters.FLASH_MODE_RED_EYE, Camera.Parameters.FLASH_MODE_AUTO) :
				findSupportedValue(supported_list, Camera.Parameters.FLASH_MODE_OFF,
						Camera.Parameters.FLASH_MODE_AUTO);
	}

	/**
	 * True when any on-capable mode is supported, which is what CameraController.isFlashOn
	 * reports.
	 */
	static public boolean hasTorch(Camera.Parameters params) {
		return findFlashMode(params, true) != null;
	}

	static public String setFlashMode(Camera.Parameters params, boolean on) {
		String mode = findFlashMode(params, on);
		if (mode != null) params.setFlashMode(mode);
		return mode;
	}

	// Reads the hidden mHasPermission field of Camera through reflection
	static public boolean hasPermission(Camera camera){
		boolean hasPermission = false;
		try {
			// The result is set to true first, so it stays true when Camera has no such field.
			// Only an exception during reflection yields false.
			hasPermission = true;
			Class<Camera> _class = Camera.class;
			Field[] fields = _class.getDeclaredFields();
			for (Field field : fields) {
				if (field.getName().equals("mHasPermission")) {
					field.setAccessible(true);
					hasPermission = (Boolean) field.get(camera);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			hasPermission = false;
		}

		return hasPermission;
	}
}
