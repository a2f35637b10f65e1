/*
 * Shows a pull-to-refresh header with a label, an arrow and a progress bar in three displays:
 * pull, release and refreshing. The constructor inflates the layout into this frame, builds two
 * 150 ms arrow flips and picks the arrow image from mode. Callers then drive showPull,
 * showRelease, reverseToPull and showRefreshing as the gesture goes on. The label setters only
 * store the text, so a change appears on the next show or reverse call.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

public class RefreshHeaderView extends FrameLayout {

	private final ImageView arrowView;
	private final ProgressBar progressBar;
	private final TextView labelView;

	private String pullLabel;
	private String releaseLabel;
	private String refreshingLabel;

	private final Animation flipUpAnimation;
	private final Animation flipDownAnimation;

	public RefreshHeaderView(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel,
			TypedArray attrs) {
		super(context);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lz, this);

		labelView = (TextView) header.findViewById(R.id.ad1);

		arrowView = (ImageView) header.findViewById(R.id.ad4);
		progressBar = (ProgressBar) header.findViewById(R.id.ad3);

		final Interpolator interpolator = new LinearInterpolator();
		// Type 1 with 0.5 is Animation.RELATIVE_TO_SELF at half the size, so the arrow turns about
		// its own centre; fillAfter keeps it at -180 once done.
		flipUpAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
		flipUpAnimation.setInterpolator(interpolator);
		flipUpAnimation.setDuration(150L);
		flipUpAnimation.setFillAfter(true);
		// Runs from -180 back to 0, undoing flipUpAnimation.
		flipDownAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
		flipDownAnimation.setInterpolator(interpolator);
		flipDownAnimation.setDuration(150L);
		flipDownAnimation.setFillAfter(true);

		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		// Mode 2 selects one arrow image and any other mode the other.
		switch (mode) {
		case 2: {
			arrowView.setImageResource(R.drawable.a84);
			break;
		}
		default:
			arrowView.setImageResource(R.drawable.a83);
			break;
		}

		// If the background color is set, apply it
		if (attrs.hasValue(1)) {
			int color = attrs.getColor(1, Color.WHITE);
			setBackgroundColor(color);
		}

		// If the values are set, lets update the text color
		if (attrs.hasValue(2)) {
			int color = attrs.getColor(2, Color.BLACK);
			setTextColor(color);
		}
	}

	public void showPull() {
		labelView.setText(pullLabel);
		arrowView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public void showRelease() {
		labelView.setText(releaseLabel);
		// Clearing first cuts off any running flip so the new one starts from its own start angle.
		arrowView.clearAnimation();
		// The arrow's visibility is not touched here, so a prior showPull is what makes it
		// visible.
		arrowView.startAnimation(flipUpAnimation);
	}

	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void showRefreshing() {
		labelView.setText(refreshingLabel);
		arrowView.clearAnimation();
		// INVISIBLE keeps the arrow's space in the layout, while showPull uses GONE for the
		// progress bar.
		arrowView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void reverseToPull() {
		labelView.setText(pullLabel);
		arrowView.clearAnimation();
		arrowView.startAnimation(flipDownAnimation);
	}

	public void setTextColor(int color) {
		labelView.setTextColor(color);
	}
}
