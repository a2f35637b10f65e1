/*
 * Dialog for a barcode lookup that found no product: it shows the error text and the scanned code
 * passed to newInstance, plus a search button. Each lifecycle step from onCreate to onDestroy
 * reports the same page name to UserTrackHelper. A search tap reports that name with a "_search"
 * suffix, opens a search list with a null argument, and then dismisses the dialog.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

/**
 * 扫描条形码结果 - 没有查找到商品
 * 
 *
 */
public class KakaLibServerErrorDialogFragment extends KaDialogFragment {


	/**
	 * The page name used by every tracking call in this dialog; the search button appends
	 * "_search" to it.
	 */
	private String pageName = "huoyansdk_barcode_nobarcode";

	/**
	 * Both values are stored in the argument bundle under "Error" and "productCode" so that
	 * onCreateView can read them back after recreation.
	 */
	public static KakaLibServerErrorDialogFragment newInstance(String error, String productCode) {
		KakaLibServerErrorDialogFragment kakaLibProductMsgDialogFragment = new KakaLibServerErrorDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("Error", error);
		bundle.putString("productCode", productCode);
		kakaLibProductMsgDialogFragment.setArguments(bundle);

		return kakaLibProductMsgDialogFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserTrackHelper.onCreatePage(pageName);
	}
	@Override
	public void onResume() {
		super.onResume();
		UserTrackHelper.onResumePage(pageName);
	}
	@Override
	public void onPause() {
		super.onPause();
		UserTrackHelper.onPausePage(pageName);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		UserTrackHelper.onDestroyPage(pageName);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String error = getArguments().getString("Error");
		String productCode = getArguments().getString("productCode");

		View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_server_error_dialog", R.layout.z), container, false);

		TextView textViewProductErrorTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorTitle", R.dimen.bv));
		textViewProductErrorTitle.setText(error);

		TextView textViewProductErrorBarcode = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorBarcode", R.dimen.bw));
		textViewProductErrorBarcode.setText(productCode);

		v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "buttonProductError2Search", R.dimen.bx)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserTrackHelper.onButtonClick(pageName+"_search");
				// The order is fixed: the tap is tracked first, then the search list is opened
				// with null, then the dialog closes itself.
				KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(getActivity(), null);
				KakaLibServerErrorDialogFragment.this.dismiss();
			}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
	}


}
