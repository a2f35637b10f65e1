/*
 * Drives a set of title-bar views found by id inside a given view: an action button, a hint label,
 * and a status icon with its label. Each preset state method rewrites the button image and the
 * hint text in place. The message state instead hides those two views and shows the status pair.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

public class EventActionBar {
    private ImageButton actionButton;
    private ImageButton secondaryButton;
    private TextView hintText;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView footerText;

    /**
     * All ids are looked up once here, so titleBar must contain the four views the state methods
     * touch, or those calls fail on a null view.
     */
    public EventActionBar(Activity context, View titleBar) {
        actionButton = (ImageButton) titleBar.findViewById(R.id.ma);
        secondaryButton = (ImageButton) titleBar.findViewById(R.id.y_);
        hintText = (TextView) titleBar.findViewById(R.id.h0);
        statusIcon = (ImageView) titleBar.findViewById(R.id.yb);
        statusText = (TextView) titleBar.findViewById(R.id.yc);
        footerText = (TextView) titleBar.findViewById(R.id.yd);
    }

    public void showEmptyState() {
        actionButton.setImageResource(R.drawable.a4u);
        hintText.setText(R.string.n8);
    }

    public void showLoadingState() {
        actionButton.setImageResource(R.drawable.a4u);
        hintText.setText(R.string.n7);
    }

    public void showErrorState() {
        actionButton.setImageResource(R.drawable.a4v);
        hintText.setText(R.string.l2);
    }

    /**
     * General form of the preset state methods: any drawable and string resource pair is shown the
     * same way.
     */
    public void setState(int stateDrawable, int hintTextRes) {
        actionButton.setImageResource(stateDrawable);
        hintText.setText(hintTextRes);
    }

    public void showDefaultState() {
        actionButton.setImageResource(R.drawable.lo);
        hintText.setText(R.string.jx);
    }

    /**
     * No other method here changes visibility, so after this call the button and hint stay hidden
     * even when a later state call updates their image or text.
     */
    public void showMessageState() {
        actionButton.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        statusIcon.setImageResource(R.drawable.a4u);
        statusIcon.setVisibility(View.VISIBLE);
        statusText.setText(R.string.l3);
        statusText.setVisibility(View.VISIBLE);
    }

}
