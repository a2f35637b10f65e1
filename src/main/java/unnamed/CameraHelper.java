/*
 * Static helpers for the legacy android.hardware.Camera API. They open a camera without throwing,
 * turn the display rotation into a preview orientation, and choose preview sizes, frame rates,
 * focus modes and flash modes from what Camera.Parameters reports as supported. Most setters pick
 * a value, either with findFirstSupported (first match in a preference list) or by sorting the
 * supported list and taking element 0, and then write it into the Parameters object passed in.
 * They change only that object. readHasPermission reads a hidden Camera field by reflection.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.duanqu.qupai.quirks.Quirk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper {

    /**
     * Returns null instead of throwing when the camera cannot be opened. Catching Throwable means
     * runtime exceptions and errors are logged and turned into null as well, so callers must check
     * for null.
     */
    public static Camera openCamera(int index) {
        Camera camera = null;
        try {
            camera = Camera.open(index);
        } catch (Throwable t) {
            Logger.error("CameraHelper", "failed to open camera " + index, t);
        }
        return camera;
    }

    /**
     * Converts the Surface.ROTATION_* constant of the default display into degrees. An unknown
     * value is logged and treated as 0.
     */
    public static int getDisplayRotation(Context context) {
        WindowManager window_manager =
                (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int ret = 0;
        int rotation = window_manager.getDefaultDisplay().getRotation();
        switch (rotation) {
        case Surface.ROTATION_0:
            ret = 0;
            break;
        case Surface.ROTATION_90:
            ret = 90;
            break;
        case Surface.ROTATION_180:
            ret = 180;
            break;
        case Surface.ROTATION_270:
            ret = 270;
            break;
        default:
            Logger.error("CameraHelper", "invalid display rotation: " + rotation);
            ret = 0;
            break;
        }
        return ret;
    }

    /**
     * Computes the clockwise rotation that makes the preview upright for the given display
     * rotation. For a back camera with sensor orientation 90: display 0 gives 90, and display 270
     * gives (90-270+360)%360 = 180. For a front camera with orientation 270 at display 0:
     * (270+0)%360 = 270, then (360-270)%360 = 90.
     */
    public static int getPreviewOrientation(int display_rotation,
                                 Camera.CameraInfo info) {
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + display_rotation) % 360;
            // The outer % 360 turns a sum of 0 into 0 instead of 360.
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the left operand non-negative, because Java's % keeps the sign of
            // the dividend and would otherwise give a negative angle.
            result = (info.orientation - display_rotation + 360) % 360;
        }
        return result;
    }

    /**
     * Reads the current display rotation and feeds it straight into getPreviewOrientation.
     */
    public static int getDisplayOrientation(Context context,
                             Camera.CameraInfo info) {

        int rotation = getDisplayRotation(context);
        return getPreviewOrientation(rotation, info);
    }

    /**
     * Keeps sizes at least min_width by min_height that are not square, sorted by ascending pixel
     * area, so index 0 is the smallest acceptable size. The returned array is empty when nothing
     * qualifies.
     */
    public static Camera.Size [] getValidPreviewSizes(Camera.Parameters params,
                                                      int min_width,
                                                      int min_height) {
        List<Camera.Size> size_list = params.getSupportedPreviewSizes();
        ArrayList<Camera.Size> valid_list = new ArrayList<Camera.Size>();
        for (Camera.Size item : size_list) {
            if (item.width >= min_width && item.height >= min_height
                    && item.height != item.width
                    ) {
                valid_list.add(item);
            }
        }
        Camera.Size [] size_array = valid_list.toArray(new Camera.Size[0]);
        Arrays.sort(size_array, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareSizes((Camera.Size)o, (Camera.Size)o1);
            }
            public int compareSizes(Camera.Size lhs,
                                    Camera.Size rhs) {
                // Orders by width times height. For example, 640x480 (307200) sorts before
                // 1280x720 (921600). Because Arrays.sort on objects is stable, sizes of equal area
                // keep the order the camera reported.
                return lhs.width * lhs.height - rhs.width * rhs.height;
            }
        });
        return size_array;
    }

    /**
     * Only applied below API 11 (Android 3.0).
     */
    public static void setPushBuffersType(SurfaceHolder holder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Applies the supported rate closest to frame_rate. When the camera reports no list (null),
     * the params are left as they are. The sort reorders the list object returned by
     * getSupportedPreviewFrameRates.
     */
    public static void setPreviewFrameRate(Camera.Parameters params,
                                           final int frame_rate) {
        List<Integer> supported_list = params.getSupportedPreviewFrameRates();
        if (supported_list != null) {
            Collections.sort(supported_list, new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareRates((Integer)o, (Integer)o1);
                }

                private int distance(int value) {
                    return -Math.abs(value - frame_rate);
                }
                public int compareRates(Integer lhs, Integer rhs) {
                    // Since distance is the negated gap, this equals |lhs-f| - |rhs-f|, so the
                    // smaller gap sorts first. With target 30 and [15, 24, 60], the gaps are 15, 6
                    // and 30, so 24 is applied. Equal gaps such as 25 and 35 keep their reported
                    // order.
                    return distance(rhs) - distance(lhs);
                }
            });
            params.setPreviewFrameRate(supported_list.get(0));
        }
    }

    /**
     * Sorts ranges by descending score and applies the best one. A range containing frame_rate
     * scores frame_rate minus its width, so narrower enclosing ranges win. With target 30, [30,30]
     * scores 30, [15,30] scores 15 and [7,30] scores 7. A range entirely above scores minus its
     * minimum, and one entirely below scores its maximum minus twice frame_rate.
     */
    public static void setPreviewFpsRange(Camera.Parameters params,
                                          final int frame_rate) {
        List<int []> supported_list = params.getSupportedPreviewFpsRange();
        if (supported_list != null) {
            Collections.sort(supported_list, new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareFpsRanges((int [])o, (int [])o1);
                }

                private int frameRateScore(int [] value) {
                    // value[0] is the range minimum and value[1] the maximum. With target 30:
                    // [15,30] is enclosing and scores 30-15 = 15, while [30,60] is also enclosing,
                    // since 30 is neither above nor below, and scores 30-30 = 0. So [15,30] is
                    // chosen.
                    return value[0] > frame_rate ? -value[0] :
                    value[1] < frame_rate ? value[1] - 2 * frame_rate :
                    frame_rate - (value[1] - value[0]);
                }

                public int compareFpsRanges(int [] lhs, int [] rhs) {
                    // Subtracting lhs from rhs puts the higher score first, so element 0 is the
                    // best range.
                    return frameRateScore(rhs) - frameRateScore(lhs);
                }
            });
            // An empty list would make get(0) throw IndexOutOfBoundsException.
            int [] value = supported_list.get(0);
            params.setPreviewFpsRange(value[0], value[1]);
        }

    }

    /**
     * Passes the same value to the single-rate setter and, from API 9 on, to the range setter as
     * well.
     */
    public static void setPreviewFps(Camera.Parameters params,
                                          int frame_rate) {
        setPreviewFrameRate(params, frame_rate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setPreviewFpsRange(params, frame_rate);
        }
    }

    /**
     * Returns the first candidate, in the caller's order of preference, that is contained in
     * supported_list. It returns null when no candidate matches or none are given.
     */
    public static String findFirstSupported(List<String> supported_list,
                                             String ... candidate_list) {

        for (String item : candidate_list) {
            if (supported_list.contains(item)) {
                return item;
            }
        }
        return null;
    }
    /**
     * Devices flagged with the BROKEN_CAMERA_CAF quirk only consider auto focus. Otherwise
     * continuous video is preferred, then continuous picture, then auto. The result is null when
     * none of these is supported.
     */
    public static String getPreferredFocusMode(Camera.Parameters params) {
        if (DeviceQuirks.isQuirkEnabled(Quirk.BROKEN_CAMERA_CAF)) {
            return findFirstSupported(params.getSupportedFocusModes(),
                    Camera.Parameters.FOCUS_MODE_AUTO);
        }
        return findFirstSupported(
                params.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Returns the focus mode written into params, or null when none was chosen, in which case the
     * focus mode is left unchanged.
     */
    public static String applyFocusMode(Camera.Parameters params) {
        String mode = getPreferredFocusMode(params);
        if (mode != null) {
            params.setFocusMode(mode);
        }
        return mode;
    }

    /**
     * @param params  camera parameters to update
     * @param active_rect  area to focus on
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setFocusArea(Camera.Parameters params, Rect active_rect) {

        // api 14
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
        // Camera.Area takes its rect in the driver's -1000..1000 coordinate space and a weight
        // from 1 to 1000. With a single area, the weight does not change the result.
        Camera.Area focus_area = new Camera.Area(active_rect,
                                                 1);

        // getMaxNumFocusAreas returns 0 when focus areas are unsupported. In that case params keep
        // their current areas.
        int focus_area_count_max = params.getMaxNumFocusAreas();
        if (focus_area_count_max >= 1) {
            params.setFocusAreas(Arrays.asList(focus_area));
        }

    }

    /**
     * When turning on, torch is tried first, then on, red-eye and auto. When turning off, off is
     * tried, then auto. The result is null when the camera lists no flash modes or none of the
     * candidates.
     */
    public static String getPreferredFlashMode(Camera.Parameters params,
                                               boolean turn_on) {
        List<String> supported_list = params.getSupportedFlashModes();
        if (supported_list == null) {
            return null;
        }
        return turn_on ? findFirstSupported(
                supported_list,
                Camera.Parameters.FLASH_MODE_TORCH,
                Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_RED_EYE,
                Camera.Parameters.FLASH_MODE_AUTO
        )
                       : findFirstSupported(
                supported_list,
                Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_AUTO
        );
    }

    /**
     * True only if at least one of the turn-on modes (torch, on, red-eye or auto) is supported. A
     * camera that lists only off gives false.
     */
    public static boolean hasFlashMode(Camera.Parameters params) {
        return getPreferredFlashMode(params, true) != null;
    }

    /**
     * Returns the mode written into params, or null when no candidate is supported, leaving the
     * flash mode untouched.
     */
    public static String applyFlashMode(Camera.Parameters params,
                                        boolean turn_on) {
        String mode = getPreferredFlashMode(params, turn_on);
        if (mode != null) {
            params.setFlashMode(mode);
        }
        return mode;
    }

    /**
     * Any mode other than off counts as on, including auto and red-eye. A null mode counts as off.
     */
    public static boolean isFlashOn(Camera.Parameters params) {
        String mode = params.getFlashMode();
        return mode != null && !mode.equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Reads the hidden mHasPermission field of the camera.
     * @return true if this camera has permission or the field is absent
     */
    public static boolean readHasPermission(Camera camera) {

        boolean hasPermission = true;
        try {
            Class<?> cameraClass = Camera.class;
            // Scans the declared fields instead of calling getDeclaredField, so a missing field
            // simply leaves the default true and throws nothing.
            Field [] Single1Fields = cameraClass.getDeclaredFields();
            for (Field field : Single1Fields ){
                if(field.getName().equals("mHasPermission")){
                    field.setAccessible(true);
                    hasPermission = (Boolean)field.get(camera);
                }
            }
        } catch (Exception e) {
            // Any reflection failure, including unboxing a null value, reports false.
            e.printStackTrace();
            hasPermission = false;
        }
        return hasPermission;
    }

}
