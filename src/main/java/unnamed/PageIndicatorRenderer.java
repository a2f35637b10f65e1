package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws the dots under a paged panel: one dot per page in a row, the current page's dot with
 * the selected drawable and the others with the normal one.
 */
public class PageIndicatorRenderer {

    /**
     * @param selected the current page, counted from 1
     * @return null when there are no pages
     */
    public static Bitmap createIndicatorBitmap(Context context, int count, int selected, int selectedRes,
                                               int normalRes) {
        if (count <= 0) {
            return null;
        }
        Drawable selectedDot = context.getResources().getDrawable(selectedRes);
        Drawable normalDot = context.getResources().getDrawable(normalRes);
        int dotWidth = Math.max(1, Math.max(selectedDot.getIntrinsicWidth(), normalDot.getIntrinsicWidth()));
        int dotHeight = Math.max(1, Math.max(selectedDot.getIntrinsicHeight(), normalDot.getIntrinsicHeight()));
        int gap = dotWidth;
        Bitmap bitmap = Bitmap.createBitmap(count * dotWidth + (count - 1) * gap, dotHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < count; i++) {
            Drawable dot = (i + 1 == selected) ? selectedDot : normalDot;
            int left = i * (dotWidth + gap);
            dot.setBounds(left, 0, left + dotWidth, dotHeight);
            dot.draw(canvas);
        }
        return bitmap;
    }

    public static Bitmap createIndicator(Context context, int count, int selected, int selectedRes, int normalRes) {
        return createIndicatorBitmap(context, count, selected, selectedRes, normalRes);
    }
}
