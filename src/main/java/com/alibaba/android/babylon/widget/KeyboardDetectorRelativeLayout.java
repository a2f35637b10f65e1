/*
 * Guesses whether the soft keyboard is showing from how the height offered to this layout changes
 * between measure passes, and reports each guess to an optional listener. The first non-zero
 * laid-out height is kept as the height without a keyboard. A smaller proposed height signals
 * opening; a proposed height well above the current one signals closing.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardDetectorRelativeLayout extends RelativeLayout {
	private int keyboardlessHeight = 0;
	private OnKeyboardVisibilityListener visibilityListener;

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSoftKeyboardVisibleListener(OnKeyboardVisibilityListener visibleListener) {
		this.visibilityListener = visibleListener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
		final int actualHeight = getHeight();

		if (actualHeight != 0 && this.keyboardlessHeight == 0) {
			this.keyboardlessHeight = actualHeight;
		}

		if (this.keyboardlessHeight != 0
				&& proposedheight <= this.keyboardlessHeight
				&& actualHeight <= this.keyboardlessHeight) {
			// With a baseline of 1000, current 1000 and proposed 600, shown is reported. With
			// current 600 and proposed 1000, 600 is under 80% of 1000 (800), so hidden is
			// reported.
			if (actualHeight > proposedheight) {
				notifyKeyboardShown();
			} else if (actualHeight < proposedheight && actualHeight < proposedheight * 0.8) {
				notifyKeyboardHidden();
			}
		}

		// A proposed height above the baseline clears it, so the next non-zero height becomes the
		// new baseline.
		if (proposedheight > this.keyboardlessHeight) {
			this.keyboardlessHeight = 0;
		}
		// A current height above the baseline also counts as the keyboard being hidden.
		if (this.keyboardlessHeight != 0
				&& actualHeight > this.keyboardlessHeight) {
			notifyKeyboardHidden();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void notifyKeyboardHidden() {
		if (this.visibilityListener != null) {
			this.visibilityListener.onKeyboardVisibilityChanged(false);
		}
	}

	private void notifyKeyboardShown() {
		if (this.visibilityListener != null) {
			this.visibilityListener.onKeyboardVisibilityChanged(true);
		}
	}

	public static interface OnKeyboardVisibilityListener {
		public void onKeyboardVisibilityChanged(boolean isVisible);
	}
}
