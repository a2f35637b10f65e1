/*
 * Shows decoded QR text in a dialog with a copy button. newInstance puts the text in the arguments
 * under "text". onCreateView reads it into mText, shows a text icon, and passes the text view and
 * the text to setTextViewFilterUrl, which fills the view. The copy button copies mText and toasts
 * success or failure, while the fragment's own onClick does nothing.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;

/**
 * 二维码识别文字结果 dialog
 *
 */
public class KakaLibQrTextDialogFragment extends KaDialogFragment implements View.OnClickListener{
	
	private String mText;
	
	public static KakaLibQrTextDialogFragment newInstance(String text) {
		KakaLibQrTextDialogFragment f = new KakaLibQrTextDialogFragment();
		// Supply input text as an argument.
		Bundle args = new Bundle();
		args.putString("text", text);
		f.setArguments(args);
		return f;
	}
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Kept in a field because the copy listener runs later and needs the text.
		 mText = getArguments().getString("text");
        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_qr_text_result", R.layout.h), container, false);
        
        ImageView qrTypeImg = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_product_img", R.dimen.a3));
        qrTypeImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_text_icon", R.drawable.xo));
        
        TextView qrContent = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_content", R.dimen.a5));
        KaKaLibUtils.setTextViewFilterUrl(getActivity(),qrContent,mText);
        
        ImageButton qrTextCopy = (ImageButton) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_text_copy", R.dimen.a6));
        qrTextCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Shows the copied toast when copyTextToClipboard returns true, and the
				 // copy-error toast otherwise.
				 if(KaKaLibUtils.copyTextToClipboard(getActivity(),mText)){
					ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyed", R.raw.r));
				}else{
					ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyError", R.raw.s));
				}				
			}
		});
        
        return v;
	}
	 @Override
	public void onClick(View v) {
	}
}
