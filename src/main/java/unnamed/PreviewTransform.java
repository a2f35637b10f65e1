/*
 * Builds a Matrix from the preview size, a right-angle rotation and the camera's facing.
 * Front-camera images are first mirrored horizontally about the centre, unless mirroring is
 * disabled, and are then rotated. mapToPreview uses the inverse to take view-space rectangles back
 * into preview space. The setters only store values, so updateMatrix must run after them for
 * mapToPreview to see any change.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera.CameraInfo;

public class PreviewTransform {

    private int width, height;
    private int rotation;
    private final CameraInfo cameraInfo = new CameraInfo();
    private boolean mirrorDisabled = false;
    private final Matrix matrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    public void setRotation(int value) {
        // Only 0, 90, 180 and 270 are accepted; anything else throws.
        if (value != 0 && value != 90 && value != 180 && value != 270) {
            throw new IllegalArgumentException("unsupported rotation: " + value);
        }
        rotation = value;
    }

    public void setCameraInfo(CameraInfo value) {
        cameraInfo.facing = value.facing;
        cameraInfo.orientation = value.orientation;
    }

    public void setSize(int width, int height) {
        // Even sizes make width / 2 and height / 2 exact centres.
        if (width % 2 != 0 || height % 2 != 0) {
            throw new IllegalArgumentException("unsupported size: "
                    + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public void setMirrorDisabled(boolean value) {
        this.mirrorDisabled = value;
    }

    public void updateMatrix() {
        matrix.reset();
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT
                && !mirrorDisabled) {
            // Reflects x about width/2, so x becomes width - x. For example, with width 640, x =
            // 100 maps to 540.
            matrix.postTranslate(-width / 2, 0);
            matrix.postScale(-1, 1);
            matrix.postTranslate(width / 2, 0);
        }
        if (rotation != 0) {
            int center_x, center_y;
            switch (rotation) {
            // These centres keep the rotated image's top-left at the origin. For 640x480 at 90,
            // (0,0) goes to (480,0) and (640,480) goes to (0,640), covering 0..480 by 0..640. At
            // 270 about (320,320), the same corners map to (0,640) and (480,0).
            case 90:
                center_x = height / 2;
                center_y = height / 2;
                break;
            case 180:
                center_x = width / 2;
                center_y = height / 2;
                break;
            case 270:
                center_x = width / 2;
                center_y = width / 2;
                break;
            default:
                throw new AssertionError("unsupported rotation: " + rotation);
            }
            matrix.postRotate(rotation, center_x, center_y);
        }
        // Made only of translations, flips and right-angle rotations, the matrix is invertible;
        // the assertion checks that.
        boolean succ = matrix.invert(inverseMatrix);
        Assertion.assertTrue(succ);
    }

    /**
     * Changes rect in place. mapRect stores the axis-aligned bounds of the mapped rectangle.
     */
    public void mapToPreview(RectF rect) {
        inverseMatrix.mapRect(rect);
    }
}
