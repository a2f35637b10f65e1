/*
 * Lets the user pick one of four chat font sizes and stores the choice as a float under
 * "prefer_chat_font_size". The static applyPreferredFontSize applies that choice to any TextView.
 * Each size comes from a dimension resource read as its raw number, and each option's label is
 * drawn in its own size. On start the saved value is matched against the four sizes to decide
 * which box to check. A click clears all four boxes and then checks the one that was clicked.
 */
package com.alibaba.android.babylon.biz.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SettingItemView;

import unnamed.PreferenceUtils;

public class ChatFontSizeSettingActivity extends BaseActionbarActivity {

	private SettingItemView largeItem;
	private SettingItemView mediumItem;
	private SettingItemView smallItem;
	private SettingItemView smallestItem;

	private float sizeLarge;
	private float sizeMedium;
	private float sizeSmall;
	private float sizeSmallest;

	public static void start(Context context) {
		Intent i = new Intent(context, ChatFontSizeSettingActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ck);
		setTitle(getString(R.string.f4));

		Resources res = getResources();

		largeItem = (SettingItemView) findViewById(R.id.ov);
		sizeLarge = readDimension(res, R.dimen.bn);
		largeItem.getSettingNameText().setTextSize(sizeLarge);

		mediumItem = (SettingItemView) findViewById(R.id.ow);
		sizeMedium = readDimension(res, R.dimen.bm);
		mediumItem.getSettingNameText().setTextSize(sizeMedium);

		smallItem = (SettingItemView) findViewById(R.id.ox);
		sizeSmall = readDimension(res, R.dimen.bk);
		smallItem.getSettingNameText().setTextSize(sizeSmall);

		smallestItem = (SettingItemView) findViewById(R.id.oy);
		sizeSmallest = readDimension(res, R.dimen.bl);
		smallestItem.getSettingNameText().setTextSize(sizeSmallest);

		float size = PreferenceUtils.getInstance().getFloat("prefer_chat_font_size", -1);
		// No positive saved value (the default is -1) means nothing was chosen, so medium is shown
		// checked. A saved value that matches none of the four leaves every box unchecked.
		if (size > 0) {
			if (isSameSize(size, sizeLarge)) {
				largeItem.setCheckboxChecked(true);
			} else if (isSameSize(size, sizeMedium)) {
				mediumItem.setCheckboxChecked(true);
			} else if (isSameSize(size, sizeSmall)) {
				smallItem.setCheckboxChecked(true);
			} else if (isSameSize(size, sizeSmallest)) {
				smallestItem.setCheckboxChecked(true);
			}
		} else {
			mediumItem.setCheckboxChecked(true);
		}
	}

	/**
	 * Returns the number as written in the resource, without converting to pixels; for example a
	 * 16sp dimension gives 16. Callers hand it to setTextSize, which treats it as sp.
	 */
	private static float readDimension(Resources res, int resId) {
		TypedValue typedValue = new TypedValue();
		res.getValue(resId, typedValue, true);
		return TypedValue.complexToFloat(typedValue.data);
	}

	public void setFontSize(View view) {
		// Clears all four checkboxes before checking one. An unmatched id leaves them all cleared
		// and saves nothing.
		applyContentInsets();
		switch (view.getId()) {
			case R.id.ov:
				saveFontSize(sizeLarge);
				largeItem.setCheckboxChecked(true);
				break;
			case R.id.ow:
				saveFontSize(sizeMedium);
				mediumItem.setCheckboxChecked(true);
				break;
			case R.id.ox:
				saveFontSize(sizeSmall);
				smallItem.setCheckboxChecked(true);
				break;
			case R.id.oy:
				saveFontSize(sizeSmallest);
				smallestItem.setCheckboxChecked(true);
				break;
		}
	}

	private void saveFontSize(float size) {
		PreferenceUtils.getInstance().putFloat2("prefer_chat_font_size", size);
	}

	public static void applyPreferredFontSize(TextView tv) {
		float size = PreferenceUtils.getInstance().getFloat("prefer_chat_font_size", -1);
		if (tv != null) {
			// Falls back to the medium dimension when nothing positive has been saved, matching
			// the default shown on the settings screen.
			if (size <= 0) {
				size = readDimension(BBLApplication.getInstance().getResources(), R.dimen.bm);
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	private void applyContentInsets() {
		largeItem.setCheckboxChecked(false);
		mediumItem.setCheckboxChecked(false);
		smallItem.setCheckboxChecked(false);
		smallestItem.setCheckboxChecked(false);
	}

	/**
	 * Compares with a tolerance of 0.000001 so that tiny float differences do not break the match.
	 */
	private static boolean isSameSize(float first, float second) {
		return Math.abs(first - second) < 0.000001f;
	}
}
