/*
 * Dialog that only inflates the scan help layout; it takes no arguments and its click handler is
 * empty.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * 扫描帮助 dialog
 *
 */
public class KakaLibScanHelpDialogFragment extends KaDialogFragment {

	public static KakaLibScanHelpDialogFragment newInstance() {
		return new KakaLibScanHelpDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_scan_help_dialog", R.layout.a0), container, false);
	}

	@Override
	public void onClick(View v) {
	}


}
