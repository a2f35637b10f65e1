/*
 * Dialog that shows the barcode passed to newInstance after a localized label. The code travels in
 * the arguments under "code" and is read into mCode when the view is created.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class UgcWillUpdateDialog extends KaDialogFragment {

	private String mCode;

	public static UgcWillUpdateDialog newInstance(String code) {
		UgcWillUpdateDialog f = new UgcWillUpdateDialog();
		// Supply input code as an argument.
		Bundle args = new Bundle();
		args.putString("code", code);
		f.setArguments(args);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 mCode = getArguments().getString("code");
		View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_ugc_will_update", R.layout.j), container, false);

		TextView tv = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "barCode", R.dimen.ac));
		String bar  = getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_ugc_bar", R.raw.kakalib_scan));
		// With the label "Bar" and the code "690123", this shows "Bar: 690123"; a null code shows
		// "null" after the colon.
		tv.setText(bar+": "+mCode);
		return v;

	}
}
