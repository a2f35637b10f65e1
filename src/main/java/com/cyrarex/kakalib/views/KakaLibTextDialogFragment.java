/*
 * Dialog that shows a single line of text taken from the arguments. Callers can set an optional
 * color and size through the setters before the view is created; onCreateView reads both fields
 * only once, so later calls do not change a view that already exists.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * 单行文字消息 dialog
 *
 */
public class KakaLibTextDialogFragment extends KaDialogFragment {

	/**
	 * 0 means no color was set, and onCreateView then keeps the color from the layout.
	 */
	private int textColor;

	public void setTextColor(int textColor){
		this.textColor = textColor;
	}
	/**
	 * Applied only when it is positive; 0 or a negative value keeps the layout's size. TextView
	 * treats the value as scaled pixels.
	 */
	private int textSize;

	public void setTextSize(int textSize){
		this.textSize = textSize;
	}

	public static KakaLibTextDialogFragment newInstance(String text) {
		KakaLibTextDialogFragment kakaLibProductMsgDialogFragment = new KakaLibTextDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("Text", text);
		kakaLibProductMsgDialogFragment.setArguments(bundle);

		return kakaLibProductMsgDialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String text = getArguments().getString("Text");

		View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_one_text_msg_dialog", R.layout.r), container, false);

		TextView textView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "aaa", R.dimen.bg));
		// opaque ARGB colors are negative ints, so only 0 means "not set"
		if(textColor != 0){
			textView.setTextColor(textColor);
		}
		if(textSize > 0 ){
			textView.setTextSize(textSize);
		}
		textView.setText(text);

		return v;
	}

}
