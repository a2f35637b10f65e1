/*
 * A vertical settings row is built in code: a top divider, a padded RelativeLayout content area
 * and a bottom divider. The view type read from the XML attributes picks which controls go into
 * the content area: a name label alone or beside a check box, an image or a second text. The
 * constructors run init, which fills the shared size values once. It then creates the name label
 * and hands it to addContentView, which places the other controls and adds the label. The
 * attributes are applied last, before the TypedArray is recycled. The public setters reach only
 * the controls that the chosen type created and do nothing when a control is absent.
 */
package com.alibaba.android.babylon.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import unnamed.BadgeViews;
import unnamed.DisplayUtils;
import unnamed.ResourceIds4;

/**
 * 设置列表项视图，可显示文本、勾选框、右侧图片或右侧文本
 * 
 */
public class SettingItemView extends LinearLayout {
	/**
	 * Read once per class load, so the divider code picks between setBackground and the older
	 * setBackgroundDrawable without repeating the SDK check.
	 */
	private static boolean hasApi16 = DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN);
	/**
	 * Indexed by the integer read from the styleable, so position in the array must match each
	 * constant's nativeInt.
	 */
	private static final LineFrameType[] lineFrameTypes = { LineFrameType.TOP,
			LineFrameType.MIDDLE, LineFrameType.BOTTOM, LineFrameType.SINGLE };
	/**
	 * Maps the styleable integer to a view type by array position; the order must follow the
	 * nativeInt values 0 to 6.
	 */
	private static final SettingViewType[] viewTypes = {
			SettingViewType.Default, SettingViewType.TextAlone,
			SettingViewType.CheckBox, SettingViewType.TextImageArrow,
			SettingViewType.TextTextArrow, SettingViewType.CheckBoxText, SettingViewType.TextLeftText };

	private View topDivider;
	private View bottomDivider;

	/**
	 * Fixed at one pixel for both dividers whatever the screen density.
	 */
	private static int dividerHeight = 1;
	/**
	 * A value of -1 marks the shared sizes as not yet loaded; init loads them the first time it
	 * finds this at or below zero, and every later instance reuses them.
	 */
	private static int nameTextSize = -1;
	private static int contentPadding = -1;
	private static int checkBoxSize = -1;

	private TextView nameText;
	private TextView rightText;
	private CheckBox checkBox;
	private ImageView rightImage;
	private ImageView arrowImage;
	private RelativeLayout contentContainer;
	private TextView newBadgeView;

	public static enum SettingViewType {
		Default(0), TextAlone(1), CheckBox(2), TextImageArrow(3), TextTextArrow(
				4), CheckBoxText(5), TextLeftText(6);
		final int nativeInt;

		SettingViewType(int ni) {
			nativeInt = ni;
		}
	}

	public static enum LineFrameType {
		TOP(0), MIDDLE(1), BOTTOM(2), SINGLE(3);
		final int nativeInt;

		LineFrameType(int ni) {
			nativeInt = ni;
		}
	}

	@SuppressLint("NewApi")
	public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SettingItemView(Context context) {
		super(context);
		init(context, null);
	}

	private void initDimensions(Resources resource, Context context) {
		nameTextSize = resource.getDimensionPixelSize(R.dimen.d2);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		// The three static sizes are filled together, so one check on nameTextSize covers
		// contentPadding and checkBoxSize too.
		Resources resource = context.getResources();
		if (nameTextSize <= 0) {
			initDimensions(resource, context);
			// For example, on a density-2 screen 10 dp gives 20 px of padding, and addContentView
			// uses half of that, 10 px, as the gap between controls.
			contentPadding = DisplayUtils.dipToPx(context, 10);
			checkBoxSize = DisplayUtils.dipToPx(context, 25);
		}
		int type = SettingViewType.Default.nativeInt;
		// Stays null when the view is built from code; the attribute block below is then skipped,
		// so no divider drawable is set and no text is applied.
		TypedArray typedArray = null;
		if (attrs != null) {
			typedArray = context.obtainStyledAttributes(attrs,
					ResourceIds4.EmotionPanelStyleable.SettingItemView);
			type = typedArray.getInt(2,
					SettingViewType.Default.nativeInt);
		}

		// The type index comes from attribute index 2, or Default (0) when the view is built from
		// code.
		SettingViewType viewType = viewTypes[type];

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				dividerHeight);
		topDivider = new View(context);
		addView(topDivider, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentContainer = new RelativeLayout(context);
		contentContainer.setPadding(contentPadding, contentPadding,
				contentPadding, contentPadding);
		addView(contentContainer, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
		bottomDivider = new View(context);
		addView(bottomDivider, params);

		// The label is created before addContentView because that method sets its gravity and
		// colour and adds it to the container last.
		nameText = new TextView(context);
		// Sibling controls place themselves against this id with RIGHT_OF rules.
		nameText.setId(android.R.id.message);
		nameText.setTextColor(resource.getColorStateList(R.color.az));
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
		// The same TypedArray is passed on so that size and scale-type attributes are read before
		// the array is recycled at the end of init.
		addContentView(context, viewType, typedArray);

		try {
			contentContainer.setBackgroundResource(R.drawable.at);
		} catch (Throwable ignore) {
		}

		if (typedArray != null) {
			// Reuses type for the frame attribute; SINGLE (3) is the default, which keeps both
			// dividers visible.
			type = typedArray.getInt(1,
					LineFrameType.SINGLE.nativeInt);
			LineFrameType frameType = lineFrameTypes[type];
			setLineFrameType(frameType);

			if (nameText != null) {
				String content = typedArray
						.getString(3);
				nameText.setText(content);
			}

			if (checkBox != null) {
				boolean values = typedArray.getBoolean(4, false);
				checkBox.setChecked(values);
			}

			if (rightImage != null) {
				Drawable drawable = typedArray.getDrawable(7);
				// A result of -1 is the sentinel for "attribute not given"; any other value
				// replaces the image's right margin.
				float margin = typedArray
						.getDimension(
								11,
								-1);
				rightImage.setImageDrawable(drawable);
				if (margin != -1) {
					// The cast holds because addContentView added rightImage straight to the
					// RelativeLayout container.
					RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightImage
							.getLayoutParams();
					rightParams.rightMargin = (int) margin;
					rightImage.setLayoutParams(rightParams);
				}
			}

			if (rightText != null) {
				String content = typedArray.getString(8);
				rightText.setText(content);
			}
			// Recycled only after every attribute read, including those done in addContentView.
			typedArray.recycle();
		}
	}

	/**
	 * Builds the controls for the chosen type inside contentContainer and gives the name label its
	 * placement rules in params. TextAlone centres the label alone. CheckBoxText puts a check box
	 * at the right with the label to its left. Every other type aligns the label left and may add
	 * one right-hand control.
	 */
	private void addContentView(Context context, SettingViewType viewType,
			TypedArray array) {
		View contentView = null;
		boolean isShowArrow = false;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		int width = LayoutParams.WRAP_CONTENT;
		int height = LayoutParams.WRAP_CONTENT;

		int scaleTypeIndex = -1;

		if (array != null) {
			// When the attribute is missing, getDimension returns the default passed in.
			// WRAP_CONTENT (-2) therefore comes back as -2 after the int cast and keeps
			// wrap-content sizing.
			width = (int) array.getDimension(
					9, width);
			height = (int) array.getDimension(
					10,
					height);
			scaleTypeIndex = array.getInt(
					0,
					scaleTypeIndex);
		}

		if (SettingViewType.TextAlone == viewType) {
			nameText.setGravity(Gravity.CENTER);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (SettingViewType.CheckBoxText == viewType) {
			checkBox = BadgeViews.createCheckBox(context);
			// The id gives the label's LEFT_OF rule an anchor.
			checkBox.setId(R.id.a);

			nameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.LEFT_OF, R.id.a);
			// The label sits half a padding to the left of the check box, for example 10 px when
			// the padding is 20 px.
			params.rightMargin = contentPadding / 2;

			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					checkBoxSize, checkBoxSize);
			contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentContainer.addView(checkBox, contentParams);
		} else {
			nameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			switch (viewType) {
			case CheckBox:
				checkBox = BadgeViews.createCheckBox(context);
				isShowArrow = false;
				contentView = checkBox;
				// A check box always takes the fixed 25 dp square, so any width and height read
				// from the attributes are replaced.
				width = checkBoxSize;
				height = checkBoxSize;
				break;
			case TextImageArrow: {
				rightImage = new ImageView(context);
				ImageView.ScaleType[] types = BadgeViews.SCALE_TYPES;
				// The index is range-checked against BadgeViews.SCALE_TYPES; an out-of-range or
				// missing (-1) value keeps the ImageView's default scale type.
				if (scaleTypeIndex >= 0
						&& scaleTypeIndex < types.length) {
					rightImage.setScaleType(types[scaleTypeIndex]);
				}
				contentView = rightImage;
				break;
			}
			case TextTextArrow:
			case TextLeftText:
				rightText = new TextView(context);
				contentView = rightText;
				if(SettingViewType.TextLeftText == viewType){
					isShowArrow = false;
					Resources resource = context.getResources();
					rightText.setTextColor(resource.getColorStateList(R.color.gl));
					// For this type the name label's colour is replaced with a fixed grey, and the
					// right text gets its own colour.
					nameText.setTextColor(Color.parseColor("#888888"));
				}

				break;
			default:
				break;
			}

			// width and height reach the right-hand control here, so attribute sizes apply to the
			// image and text types.
			if (SettingViewType.CheckBoxText != viewType) {
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(width, height);

				if (isShowArrow) {
					arrowImage = new ImageView(context);
					arrowImage.setId(android.R.id.toggle);

					try {
						arrowImage
								.setImageResource(R.drawable.k5);
					} catch (Throwable ignore) {

					}
					RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
					arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					contentContainer.addView(arrowImage, arrowParams);

					contentParams.addRule(RelativeLayout.LEFT_OF, android.R.id.toggle);
					contentParams.rightMargin = contentPadding / 2;
					
					// The text is wrapped in its own RelativeLayout aligned right, so it hugs the
					// arrow while the wrapper stretches between the label and the arrow.
					if(SettingViewType.TextTextArrow == viewType){
						contentParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.message);
						contentParams.addRule(RelativeLayout.LEFT_OF, android.R.id.toggle);
						contentParams.leftMargin = contentPadding/2;
						
						View view = contentView;
						RelativeLayout container2 =  new RelativeLayout(getContext());
						RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						pa.addRule(RelativeLayout.CENTER_VERTICAL);
						pa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						container2.addView(view,pa);
						
						contentView = container2;
					}
				} else if (SettingViewType.TextLeftText == viewType) {
					contentParams.addRule(RelativeLayout.RIGHT_OF,android.R.id.message);
					contentParams.leftMargin = contentPadding/2;
				} else if (SettingViewType.TextTextArrow == viewType) {
					contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					contentParams.addRule(RelativeLayout.RIGHT_OF,android.R.id.message);
					contentParams.leftMargin = contentPadding/2;
					if(contentView instanceof TextView){
						 ((TextView)contentView).setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					 }

				} else {
					contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
				// Default and TextAlone create no right-hand control, so only the label is added.
				if (contentView != null) {
					contentContainer.addView(contentView, contentParams);
				}
			}
		}
		contentContainer.addView(nameText, params);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setLineFrameType(LineFrameType frameType) {
		Drawable default_divider = getContext().getResources().getDrawable(
				R.drawable.i9);
		if (hasApi16) {
			topDivider.setBackground(default_divider);
			bottomDivider.setBackground(default_divider);
		} else {
			topDivider.setBackgroundDrawable(default_divider);
			bottomDivider.setBackgroundDrawable(default_divider);
		}
		switch (frameType) {
		case MIDDLE:
		case BOTTOM:
			topDivider.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void setRightContentText(int resourceId) {
		if (rightText != null) {
			rightText.setText(resourceId);
		}
	}
	
	/**
	 * Unlike the resource-id overload, this one also limits the text to one line and ends overflow
	 * with an ellipsis.
	 */
	public void setRightContentText(String content) {
		if (rightText != null) {
			rightText.setSingleLine(true);
			rightText.setEllipsize(TextUtils.TruncateAt.END);
			rightText.setText(content);
		}
	}
	
	public void setSettingNameText(String name){
		if(nameText!=null){
			nameText.setText(name);
		}
	}
	
	public TextView getSettingNameText(){
		return nameText;
	}

	/**
	 * Has an effect only when an arrow image was created for this row.
	 */
	public void setRightArrowVisiblity(int visiblity) {
		if (arrowImage != null) {
			arrowImage.setVisibility(visiblity);
		}
	}

	public ImageView getRightImageView() {
		return rightImage;
	}

	public void setCheckboxChecked(boolean isChecked) {
		if (checkBox != null) {
			checkBox.setChecked(isChecked);
		}
	}

	public void setCheckboxButtonDrawable(Drawable drawable) {
		if (checkBox != null) {
			checkBox.setButtonDrawable(drawable);
		}
	}

	/**
	 * Passing false does nothing; it does not remove an ellipsis set earlier.
	 */
	public void setEllipsizeEnd(boolean end) {
		if (nameText != null && end) {
			nameText.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	public void setSingleLine(boolean singleLine) {
		if (nameText != null) {
			nameText.setSingleLine(singleLine);
		}
	}

	/**
	 * Reports false for rows with no check box.
	 */
	public boolean isChecked() {
		return checkBox != null ? checkBox.isChecked() : false;
	}

	public void setRightImageResource(final int resourceId) {
		if (rightImage != null) {
			try {
				rightImage.setImageResource(resourceId);
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * The badge is created and placed to the right of the name label the first time it is shown,
	 * then reused. Any value other than VISIBLE, INVISIBLE included, hides an existing badge with
	 * GONE.
	 */
	public void setNewBadgeViewVisible(final int visibility) {
		if (visibility == View.VISIBLE) {
			if (newBadgeView == null) {
				newBadgeView = BadgeViews.createNewBadge(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, android.R.id.message);
				contentContainer.addView(newBadgeView, params);
			}
			newBadgeView.setVisibility(View.VISIBLE);
		} else {
			if (newBadgeView != null) {
				newBadgeView.setVisibility(View.GONE);
			}
		}
	}
}
