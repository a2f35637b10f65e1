/*
 * Creates badge TextViews and a check box in code, with paddings in pixels derived from the screen
 * density. The density and paddings are static fields that start at -1. The first badge call that
 * finds its padding unset fills them in, and later calls reuse that first context's density.
 * SCALE_TYPES lists the ImageView scale types in a fixed order so a caller can pick one by index.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

/**
 * Helper for creating badge and check box views in code.
 **/
public class BadgeViews {
    /**
     * Pixels per dip, set by initDensity. It stays -1 until a badge is created.
     */
    private static float density = -1.0f;
    private static int newBadgeVerticalPadding = -1;
    private static int newBadgeHorizontalPadding = -1;
    private static int numberBadgePadding = -1;

    public static final ImageView.ScaleType[] SCALE_TYPES = {ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE};

    private static void initDensity(Context context) {
        density = DisplayUtils.dipToPxFloat(context, 1f);
    }

    public static TextView createNewBadge(Context context) {
        // A non-positive padding means it has not been computed yet. At density 2.0 this gives 10
        // px vertical and 12 px horizontal padding, with fractions cut off by the int cast.
        if (newBadgeVerticalPadding <= 0) {
            initDensity(context);
            newBadgeVerticalPadding = (int) (5.0f * density);
            newBadgeHorizontalPadding = (int) (6.0f * density);
        }

        TextView newNoticeView = new TextView(context);
        newNoticeView.setId(R.id.x);
        newNoticeView.setGravity(Gravity.CENTER);
        // The top padding is zero, and only the bottom gets the vertical padding.
        newNoticeView.setPadding(newBadgeHorizontalPadding, 0, newBadgeHorizontalPadding, newBadgeVerticalPadding);
        newNoticeView.setTextColor(Color.WHITE);
        newNoticeView.setSingleLine(true);
        newNoticeView.setTextSize(12.0f);
        newNoticeView.setText("new");
        return newNoticeView;
    }

    public static TextView createNumberBadge(Context context) {
        // Computed lazily like the new badge. At density 1.5, 3 × 1.5 = 4.5 truncates to 4 px.
        if (numberBadgePadding <= 0) {
            initDensity(context);
            numberBadgePadding = (int) (3.0f * density);
        }

        TextView numberNoticeView = new TextView(context);
        numberNoticeView.setId(R.id.y);
        numberNoticeView.setGravity(Gravity.CENTER);
        numberNoticeView.setPadding(numberBadgePadding,
                0,
                numberBadgePadding,
                0);

        numberNoticeView.setTextColor(Color.WHITE);
        numberNoticeView.setSingleLine(true);
        numberNoticeView.setTextSize(10.0f);

        return numberNoticeView;
    }

    public static CheckBox createCheckBox(Context context) {
        CheckBox checkbox = new CheckBox(context);
        // Because the box is neither clickable nor focusable, taps and focus are left to the view
        // that contains it.
        checkbox.setClickable(false);
        checkbox.setFocusable(false);
        checkbox.setGravity(Gravity.CENTER);
        checkbox.setButtonDrawable(R.drawable.cd);
        return checkbox;
    }
}
