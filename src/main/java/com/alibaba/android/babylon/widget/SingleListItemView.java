/*
 * A general list row with a top divider, a padded RelativeLayout content area and a bottom divider
 * is built entirely in code. The content area holds a left icon, a title to its right, three
 * right-aligned badges (dot, number and new) and a hint text, all hidden until their setters show
 * them. The shared pixel sizes are computed once and kept in static fields for all instances. The
 * XML attributes for position, icon, icon visibility and title are read at the end of init, each
 * in its own try block. setPositionType then decides which dividers show, so rows stacked in a
 * list do not draw doubled lines.
 */
package com.alibaba.android.babylon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import unnamed.BadgeViews;
import unnamed.DisplayUtils;
import unnamed.ImageLoaderManager;
import unnamed.ResourceIds4;

/**
 * 通用的list item 项目，可设置图标，文本
 * 
 */
public class SingleListItemView extends LinearLayout {

	private static boolean hasApi16 = DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN);
	private static final PositionType[] positionTypes = { PositionType.TOP,
			PositionType.MIDDLE, PositionType.BOTTOM, PositionType.SINGLE };

	private TextView titleText;
	private ImageView iconImage;
	private ImageView dotNoticeView;
	private TextView newBadgeView;
	private TextView countBadgeView;
	private RelativeLayout contentContainer;
	private TextView hintText;

	private View topDivider;
	private View bottomDivider;

	/**
	 * -1 marks the shared sizes as not yet computed; init calls initDimensions the first time
	 * dividerHeight is at or below zero, and later instances reuse the values.
	 */
	private static int dividerHeight = -1;
	private static float titleTextSize = -1;
	private static int horizontalPadding = -1;
	private static int verticalPadding = -1;
	private static int iconSize = -1;
	private static int largeIconSize = -1;
	private static int smallMargin = -1;
	private static int hintMargin = -1;

	public enum PositionType {
		TOP(0), MIDDLE(1), BOTTOM(2), SINGLE(3);

		final int nativeInt;

		PositionType(int ni) {
			nativeInt = ni;
		}
	}

	@SuppressLint("NewApi")
	public SingleListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * The image is loaded through the shared image loader into the icon view; the int overload
	 * sets a drawable resource directly.
	 */
	public void setItemIcon(String uri) {
		ImageLoaderManager.getImageLoader().displayImage(uri, iconImage);
	}

	public void setItemIcon(int drawableId) {
		iconImage.setImageResource(drawableId);
	}

	public void setItemContent(String content) {
		titleText.setText(content);
	}

	public SingleListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SingleListItemView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Fills every static size together, so the single dividerHeight check in init covers all of
	 * them; dp values are converted with the current context's density.
	 */
	private void initDimensions(final Resources resource, final Context context) {
		dividerHeight = resource.getDimensionPixelSize(R.dimen.ff);
		titleTextSize = resource.getDimensionPixelSize(R.dimen.fh);
		horizontalPadding = DisplayUtils.dipToPx(context, 10);
		largeIconSize = DisplayUtils.dipToPx(context, 28);
		verticalPadding = DisplayUtils.dipToPx(context, 15);
		iconSize = DisplayUtils.dipToPx(context, 24);
		smallMargin = DisplayUtils.dipToPx(context, 8);
		hintMargin = DisplayUtils.dipToPx(context, 4);
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs) {
		Resources resource = context.getResources();
		if (dividerHeight <= 0) {
			initDimensions(resource, context);
		}
		setOrientation(LinearLayout.VERTICAL);

		topDivider = new View(context);
		LayoutParams lparam = new LayoutParams(LayoutParams.MATCH_PARENT,
				dividerHeight);
		addView(topDivider, lparam);

		contentContainer = new RelativeLayout(context);
		contentContainer.setPadding(horizontalPadding, verticalPadding,
				horizontalPadding, verticalPadding);
		LayoutParams lparam1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(contentContainer, lparam1);

		bottomDivider = new View(context);
		LayoutParams lparam2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				dividerHeight);
		addView(bottomDivider, lparam2);
		// Both divider views share one drawable instance. Any failure while loading the
		// backgrounds is swallowed, so the row still builds without them.
		try {
			contentContainer.setBackgroundResource(R.drawable.at);
			Drawable default_divider = resource.getDrawable(R.drawable.i9);
			if (hasApi16) {
				topDivider.setBackground(default_divider);
				bottomDivider.setBackground(default_divider);
			} else {
				topDivider.setBackgroundDrawable(default_divider);
				bottomDivider.setBackgroundDrawable(default_divider);
			}
		} catch (Throwable ignore) {
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.rightMargin = horizontalPadding;
		iconImage = new ImageView(context);
		// The title's RIGHT_OF rule anchors on this id; if the icon is GONE, RelativeLayout aligns
		// the title to the parent's left edge.
		iconImage.setId(R.id.v);
		contentContainer.addView(iconImage, params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.RIGHT_OF, R.id.v);
		titleText = new TextView(context);
		titleText.setId(R.id.u);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		try {
			titleText.setTextColor(resource.getColorStateList(R.color.fs));
		} catch (Throwable ignore) {
		}

		contentContainer.addView(titleText, params1);

		// The dot, number and new badges all use the same right-aligned placement, so they overlap
		// and are meant to be shown one at a time.
		dotNoticeView = new ImageView(context);
		dotNoticeView.setLayoutParams(createBadgeParams());
		contentContainer.addView(dotNoticeView);
		dotNoticeView.setVisibility(View.GONE);

		countBadgeView = BadgeViews.createNumberBadge(context);
		countBadgeView.setLayoutParams(createBadgeParams());
		contentContainer.addView(countBadgeView);
		countBadgeView.setVisibility(View.GONE);

		newBadgeView = BadgeViews.createNewBadge(context);
		newBadgeView.setLayoutParams(createBadgeParams());
		contentContainer.addView(newBadgeView);
		newBadgeView.setVisibility(View.GONE);

		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.addRule(RelativeLayout.LEFT_OF, R.id.x);
		params1.rightMargin = hintMargin;
		hintText = new TextView(context);
		hintText.setId(R.id.ac);
		contentContainer.addView(hintText, params1);
		hintText.setVisibility(View.GONE);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					ResourceIds4.EmotionPanelStyleable.SingleListItemView);
			try {
				int index = typedArray.getInt(
						0, -1);
				// Only indexes 0 to 3 reach setPositionType; with a missing attribute (-1) both
				// dividers stay visible.
				if (index >= 0 && index < positionTypes.length) {
					setPositionType(positionTypes[index]);
				}
			} catch (Throwable ignore) {
			}

			try {
				Drawable drawable = typedArray
						.getDrawable(1);
				iconImage.setImageDrawable(drawable);
				// The icon shows unless the attribute turns it off, so a row without an icon
				// attribute still keeps space for the icon.
				boolean showIcon = typedArray.getBoolean(
						3, true);
				iconImage.setVisibility(showIcon ? View.VISIBLE : View.GONE);
			} catch (Throwable ignore) {
			}

			try {
				String content = typedArray
						.getString(2);
				titleText.setText(content);
			} catch (Throwable ignore) {

			}
			// Recycled after all reads; each read above sits in its own try block, so one failing
			// attribute does not skip the others.
			typedArray.recycle();
		}
	}

	/**
	 * A new params object is returned on each call, because one LayoutParams instance cannot be
	 * shared by several children.
	 */
	private RelativeLayout.LayoutParams createBadgeParams() {
		RelativeLayout.LayoutParams fparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fparams.addRule(RelativeLayout.CENTER_VERTICAL);
		fparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fparams.rightMargin = smallMargin;
		return fparams;
	}

	/**
	 * The dot image is set only when the badge is made visible, so a hidden dot carries no
	 * drawable until it is first shown.
	 */
	public void setDotNoticeViewVisibility(int visibility) {
		dotNoticeView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			try {
				dotNoticeView.setImageResource(R.drawable.a88);
			} catch (Throwable ignore) {

			}
		}
	}

	public void setNewBadgeViewVisibility(int visibility) {
		newBadgeView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			newBadgeView.setBackgroundResource(R.drawable.a8_);
		}
	}

	public void setNewBageViewText(String text) {
		newBadgeView.setText(text);
	}

	public int getNewBageViewVisibility() {
		return newBadgeView.getVisibility();
	}

	/**
	 * Both visibilities are set on every call, so switching types also restores a divider hidden
	 * earlier. TOP hides the bottom line, MIDDLE and BOTTOM hide the top line, and SINGLE or any
	 * other value keeps both.
	 */
	public void setPositionType(PositionType type) {
		int topVisibility = View.VISIBLE;
		int bottomVisibility = View.VISIBLE;

		switch (type) {
		case TOP:
			bottomVisibility = View.GONE;
			break;
		case BOTTOM:
			topVisibility = View.GONE;
			break;
		case MIDDLE:
			topVisibility = View.GONE;
			break;
		default:
			break;
		}

		bottomDivider.setVisibility(bottomVisibility);
		topDivider.setVisibility(topVisibility);
	}

	public void setItemContent(int resId) {
		if (titleText != null) {
			titleText.setText(resId);
		}
	}

	/**
	 * The hint starts as GONE in init, so setting its text alone does not show it.
	 */
	public void setHintViewVisibility(int visibility) {
		if (hintText != null) {
			hintText.setVisibility(visibility);
		}
	}

	public void setHint(String text) {
		if (hintText != null) {
			hintText.setText(text);
		}
	}

	public void setHint(int resId) {
		if (hintText != null) {
			hintText.setText(resId);
		}
	}

}
