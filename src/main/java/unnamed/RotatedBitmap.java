/*
 * Pairs a bitmap with a rotation in degrees and derives from the two the size the bitmap takes
 * once rotated, plus a Matrix that draws it that way. isSideways feeds getDisplayWidth and
 * getDisplayHeight, which always read the bitmap, and createRotateMatrix reads it whenever the
 * rotation is non-zero, so each of these needs a non-null bitmap set first.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * <p>RotatedBitmap holds a bitmap together with its rotation angle in regard to the original resource</p>
 */
public class RotatedBitmap {
	private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap() {
        this.rotation = 0;
    }

    public RotatedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return this.rotation;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Matrix createRotateMatrix() {
        Matrix localMatrix = new Matrix();
        if (this.rotation != 0) {
        	int width = this.bitmap.getWidth()/2;
        	int height = this.bitmap.getHeight()/2;
            // Moves the centre to the origin, rotates about it, then moves it to the centre of the
            // rotated size. For example, 200x100 at 90 degrees: translate by (-100,-50), rotate,
            // then translate by (50,100), so the image fills 0..100 by 0..200.
            localMatrix.preTranslate(-width, -height);
            localMatrix.postRotate(this.rotation);
            localMatrix.postTranslate(getDisplayWidth()/2, getDisplayHeight()/2);
        }
        return localMatrix;

    }

    public boolean isSideways() {
        // Odd multiples of 90 count as sideways: 90 gives 1 and 270 gives 3, while 180 gives 2.
        // Integer division truncates, so 45 gives 0 and 135 gives 1; -90 gives -1 % 2 = -1, which
        // is still non-zero.
        if (this.rotation / 90 % 2 != 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getDisplayHeight() {
        return isSideways() ? this.bitmap.getWidth() : this.bitmap.getHeight();
    }

    public int getDisplayWidth() {
        return isSideways() ? this.bitmap.getHeight() : this.bitmap.getWidth();
    }
}
