/*
 * Shows a scanned product card built from a TBBarcodeResult: title, picture, offline and online
 * prices, and a hint comparing the two. newInstance returns null for null info and otherwise
 * stores the info as a serializable argument. Callers set two optional collaborators before the
 * view is built: an ImageBinder that loads the picture, and a click listener that receives taps on
 * the root view, which onViewCreated registers. A price that fails to parse stays 0, and its row
 * is hidden.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

import unnamed.ImageBinder;

/**
 * 条形码扫描成功弹窗页面
 * 
 *
 */
public class Product4TaobaoDialogFragment extends  Fragment  implements View.OnClickListener{

	public static final String TAG = "ProductDialogFragment";

	/**
	 * Read back from the arguments in onCreateView; it is null before that.
	 */
	private TBBarcodeResult mProductInfo;
	/**
	 * Optional; when it is missing, or the product has no picture URL, the default goods icon is
	 * shown.
	 */
	private ImageBinder mImageBinder;

	/**
	 * Receives every click forwarded by onClick; when it is null, clicks are ignored.
	 */
	private View.OnClickListener onClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setImageBinder(ImageBinder imageBinder){
		this.mImageBinder = imageBinder;
	}

	/**
	 * Callers must handle the null that comes back for null info.
	 */
	public static Product4TaobaoDialogFragment newInstance(TBBarcodeResult info) {
		if (info == null) {
			return null;
		}
		Product4TaobaoDialogFragment f = new Product4TaobaoDialogFragment();
		// Supply product info as an argument.
		Bundle args = new Bundle();
		args.putSerializable("product", info);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mProductInfo = (TBBarcodeResult) getArguments().getSerializable("product");
		float offline = 0f;
		float online = 0f;
		String offlineString = null;
		String onlineString = null;
		// prices end with a unit character, which is cut off before parsing
		try {
			// For example, "12.5X" becomes "12.5" and then 12.5f. A null string, an empty string
			// or non-numeric text throws, and the price stays 0.
			offlineString = mProductInfo.getOffline().substring(0, mProductInfo.getOffline().length() - 1);
			offline = Float.valueOf(offlineString);
		} catch (Exception ignored) {
		}

		try {
			onlineString = mProductInfo.getOnline().substring(0, mProductInfo.getOnline().length() - 1);
			online = Float.valueOf(onlineString);
		} catch (Exception ignored) {
		}
		View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_4_taobao_info_dialog", R.layout.v), container, false);

		View offlinepricecontainer = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "offlinepricecontainer", R.dimen.bp));
		// The offline row appears only for a positive price and uses the float's default text, so
		// 12.5 shows as "￥12.5".
		if ( offline > 0) {
			TextView tv = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_offline_price", R.dimen.e7));
			tv.setText("￥" + offline);
			offlinepricecontainer.setVisibility(View.VISIBLE);
		} else {
			offlinepricecontainer.setVisibility(View.GONE);//not show
		}

		TextView onlinepricehint = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price_hint", R.dimen.a0));		
		// The hint appears only when both prices are positive. With offline 30 and online 18 it
		// shows a saving of "12". With offline 10 and online 20 or more it shows the pieces text.
		// For any online price from offline up to just under twice offline, the hint is hidden.
		if(online > 0f && offline > 0f){
			onlinepricehint.setVisibility(View.VISIBLE);
			if (online < offline) {
				String save = null;
				float fSave = offline - online;
				// Savings above 10 drop the decimals and smaller ones keep two: 12.4 gives "12",
				// and 2.5 gives "2.50".
				if(fSave > 10f){
					save = String.format("%.0f", fSave);
				}else {
					save = String.format("%.2f", fSave);
				}
				// The save string fills the placeholder in the format resource string.
				onlinepricehint.setText(String.format(getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_save", R.raw.formcss)), save));
			} else if (online >= offline * 2) {// 大于双倍
				onlinepricehint.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_pieces", R.raw.j));
			}else {
				onlinepricehint.setVisibility(View.GONE);//not show
			}
		}else {
			onlinepricehint.setVisibility(View.GONE);//not show
		}

		TextView onlinePriceTv = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price", R.dimen.o));
		// Hides the online row only for exactly 0, which is the value left when parsing fails.
		if (online == 0f) {
			v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "onlinepricecontainer", R.dimen.z)).setVisibility(View.GONE); // not show
		} else {
			onlinePriceTv.setText("￥" + online);
		}

		ImageView imgView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_loadingImageView", R.dimen.w));
		String pic = mProductInfo.getPic();
		if (pic != null && mImageBinder != null) {
			// Swaps the 60x60 thumbnail suffix for the 170x170 one; a URL without that suffix is
			// passed on unchanged.
			pic = pic.replace("_60x60.jpg", "_170x170.jpg");
			KakaLibLog.Logi(TAG, "pic is =" + pic);
			mImageBinder.bindImage(pic,imgView);
		} else {
			imgView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_goods_icon", R.drawable.j0));
		}

		TextView t = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dialog_product_title", R.dimen.x));
		// String.valueOf turns a null keyword into the text "null".
		t.setText(String.valueOf(mProductInfo.getKeyword()));

		return v;
	}


	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState) { 
		// Makes the whole card a click target; onClick forwards each tap to onClickListener.
		if(view!=null) {
			view.setOnClickListener(this); 
		}
		super.onViewCreated(view, savedInstanceState); 
	}

	@Override
	public void onClick(View v) {
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
	}
}
