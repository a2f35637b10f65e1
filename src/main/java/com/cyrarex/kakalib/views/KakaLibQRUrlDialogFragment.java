/*
 * Shows a scanned URL in a dialog and reports where its safety check stands. newInstance stores
 * the URL in the arguments, and onCreateView reads it back and binds the views. onCreateView then
 * shows one of two states: a checking state with a running loading animation, or, when no network
 * is available at creation, the network-error state. A caller later passes the lookup result to
 * updateStatusUrlResult, which stops the animation, shows a black, white or unknown status, and
 * may replace the shown URL with the result's content. Tapping the link text opens the current url
 * in a browser, and the copy button puts it on the clipboard.
 */
package com.cyrarex.kakalib.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.common.NetWork;

/**
 * 二维码网址识别结果 dialog
 *
 */
public class KakaLibQRUrlDialogFragment extends KaDialogFragment{

	private ImageView qrUrlImg ;
	private ImageView qrUrlSafeStatusImageView;
	private ImageView loadingImageView;
	private TextView qrUrlTextView;
	private TextView qrURlSafeStatusTextView;
	/**
	 * Set once per view creation from the network check; true means the checking state and its
	 * animation are skipped.
	 */
	private boolean networkError;
	/**
	 * Starts as the argument value; updateStatusUrlResult overwrites it when the result has
	 * non-empty content, so later clicks and copies use that newer value.
	 */
	private String url;
	/**
	 * Cleared in onCreateView and set in onDestroyView; updateStatusUrlResult checks it so that a
	 * late result does not write into views of a destroyed layout.
	 */
	private boolean destroyView;


	/**
	 * The URL travels in the argument bundle under "url", which onCreateView reads back, so it
	 * survives recreation of the fragment.
	 */
	public static KakaLibQRUrlDialogFragment newInstance(String url) {
		KakaLibQRUrlDialogFragment f = new KakaLibQRUrlDialogFragment();
		// Supply input url as an argument.
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset here because the same fragment instance can build its view again after
		// onDestroyView has set it.
		destroyView = false;
		url = getArguments().getString("url");
		// Checked only when the view is created; if the network comes back later, nothing here
		// restarts the checking state.
		networkError = !NetWork.isNetworkAvailable(getActivity());
		View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_qr_url_result", R.layout.i), container, false);

		qrUrlImg = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_url_icon", R.dimen.a7));
		qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_text_icon", R.drawable.xo));

		qrUrlSafeStatusImageView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_url_icon_safe_status", R.dimen.a8));
		qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);

		loadingImageView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "loadingImageView", R.dimen.ab));

		qrUrlTextView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_content", R.dimen.a5));
		qrUrlTextView.setText(url );
		qrUrlTextView.setTextColor(Color.BLUE);
		// the link, shown blue, opens it (onClick)
		qrUrlTextView.setOnClickListener(this);
		
		qrURlSafeStatusTextView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_url_status", R.dimen.aa));
		ImageButton qrTextCopy = (ImageButton) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_text_copy", R.dimen.a6));
		qrTextCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Reads the url field at click time, so after a result with content it copies the
				 // updated value; when the copy fails, the error toast is shown instead.
				 if(KaKaLibUtils.copyTextToClipboard(getActivity(),url)){
						ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyed", R.raw.r));
					}else{
						ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyError", R.raw.s));
					}				
			}
		});

		// Exactly one of the two starting states is shown; in the no-network case the loading
		// animation is never started.
		if(!networkError){
			updateStatusChecking();
		}else{
			updateStatusNetworkError();//无网络
		}
		return v;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Marks the views as stale; updateStatusUrlResult returns early once this is true.
		this.destroyView = true;
	}

	@SuppressLint("ResourceAsColor")
	public void updateStatusChecking(){
		qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_safe_checking", 2131165206));
		qrURlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(), "kakalib_color_gray", R.xml.mini_keyboard_money));
		loadingImageView.setVisibility(View.VISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
		animationDrawable.start();		
		qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_web_icon", R.drawable.xy));
		qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);

	}
	
	/**
	 *
	 * 地址识别结果
	 * @param dBarcodeSafeResult
	 */
	@SuppressLint("ResourceAsColor")
	public void updateStatusUrlResult(DBarcodeInfoResult dBarcodeSafeResult){
		// Drops a result that arrives after the view is destroyed or after the fragment has left
		// its activity.
		if(destroyView || getActivity() == null || this == null || this.isDetached()){
			return ; 
		}
		loadingImageView.setVisibility(View.GONE);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
		animationDrawable.stop();
		// A null result is treated like a network failure and gets the unknown badge and the
		// network-error text.
		if(dBarcodeSafeResult == null){
			updateStatusNetworkError();
		}else{
			if(!TextUtils.isEmpty(dBarcodeSafeResult.getContent())){
				qrUrlTextView.setText(dBarcodeSafeResult.getContent());
				url = dBarcodeSafeResult.getContent();
			}
			// A black URL takes precedence over the white flag and gets red text, the black icon
			// and no safety badge. Otherwise the web icon and a visible badge are shown; the badge
			// is white only when isUrlWhite is true, and unknown in every other case.
			if(dBarcodeSafeResult.isUrlBlack()){
				qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_black", 2131165208));
				qrURlSafeStatusTextView.setTextColor(Color.RED);
				qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_black_icon", R.drawable.xw));
				qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);
			}else {
				qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_web_icon", R.drawable.xy));
				qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
				KakaLibLog.Logd("TAG", "getActivity() ==" + getActivity());
				qrURlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(), "kakalib_color_gray", R.xml.mini_keyboard_money));
				if(dBarcodeSafeResult.isUrlWhite()){
					qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_white", 2131165209));
					qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_white", R.drawable.jv));
				}else {
					qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_unknow", 2131165210));
					qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_unknown", R.drawable.xx));
				}
			}
		}

	}

	/**
	 * 网络错误显示
	 */
	private void updateStatusNetworkError(){
		// Makes the badge visible with the unknown icon and sets the network-error text. It does
		// not stop the loading animation; updateStatusUrlResult stops it before calling here.
		qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
		qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_safe_checking_netwrong", 2131165207));
		qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_unknown", R.drawable.xx));
	}

	@Override
	public void onClick(View v) {
		// After the base class handles the click, opens the url field in a browser; that field may
		// already have been replaced by the result's content.
		super.onClick(v);
		KaKaLibUtils.openAnUrlByBrowser(getActivity(), url);
	}
}
