/*
 * Shows a product card built from a ProductInfo passed through the fragment arguments: title,
 * picture, offline and online prices, and a hint comparing the two prices. Tapping anywhere on the
 * root view sends the product's code, title, picture and raw JSON to a CardList intent when the
 * app named by kakalib_kaka_package_name is installed. If that intent fails, the app is simply
 * launched; if the app is not installed, a download page opens. setImageBinder must be called
 * before the view is created, or a bundled placeholder image is shown.
 */
package com.cyrarex.kakalib.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.TbCdn;

import unnamed.ImageBinder;

public class KakaLibProductDialogFragment extends KaDialogFragment implements View.OnClickListener {

    public static final String TAG = "ProductDialogFragment";

    private ProductInfo mProductInfo;
    private String jsonString;

    /**
     * Set from outside and never stored in the arguments, so it is null after the fragment is
     * recreated unless it is set again.
     */
    private ImageBinder mImageBinder;

    @Override
    public void setImageBinder(ImageBinder imageBinder) {
        mImageBinder = imageBinder;
    }

    /**
     * Returns null for null info, so callers must check before showing. jsonString may be null and
     * is passed through unchanged.
     */
    public static KakaLibProductDialogFragment newInstance(ProductInfo info, String jsonString) {
        if (info == null) {
            return null;
        }
        KakaLibProductDialogFragment fragment = new KakaLibProductDialogFragment();
        Bundle args = new Bundle();
        args.putString("jsonString", jsonString);
        args.putSerializable("product", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mProductInfo = (ProductInfo) getArguments().getSerializable("product");
        jsonString = getArguments().getString("jsonString");
        // -1 marks a price that could not be read. Every check below treats it as absent.
        float offline = -1;
        try {
            offline = mProductInfo.getOffLinePrice();
        } catch (Exception e) {
            e.printStackTrace();
        }
        float online = -1;
        try {
            online = mProductInfo.getOnLinePrice();
        } catch (Exception e) {
            e.printStackTrace();
        }

        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_info_dialog", R.layout.w), container, false);


        View offlinePriceContainer = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "offlinepricecontainer", R.dimen.bp));
        // The offline price is shown only when it is strictly positive; 0 and -1 both hide its
        // container.
        if (offline > 0) {
            TextView offlinePrice = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_offline_price", R.dimen.e7));
            offlinePrice.setText("￥" + offline);
            offlinePriceContainer.setVisibility(View.VISIBLE);
        } else {
            offlinePriceContainer.setVisibility(View.GONE);
        }

        TextView onlinePriceHint = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price_hint", R.dimen.a0));
        // The hint needs both prices to be positive. If online is cheaper, it shows the saving; if
        // online is at least double, it shows a pieces message; otherwise it stays hidden. For
        // example, online 15 against offline 10 hides it.
        if (online > 0 && offline > 0) {
            onlinePriceHint.setVisibility(View.VISIBLE);
            if (online < offline) {
                float fSave = (offline - online);
                String save;
                // Savings above 10 drop the decimals: 25.5 - 12 gives 13.5, formatted as "14". An
                // exact 10.0 keeps two places, as "10.00", and 4.99 stays "4.99".
                if (fSave > 10.0) {
                    save = String.format("%.0f", fSave);
                } else {
                    save = String.format("%.2f", fSave);
                }
                onlinePriceHint.setText(
                        String.format(
                                getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_save", R.raw.formcss))
                                , save)
                );
            } else if (online >= 2 * offline) {
                onlinePriceHint.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_pieces", R.raw.j));
            } else {
                onlinePriceHint.setVisibility(View.GONE);
            }
        } else {
            onlinePriceHint.setVisibility(View.GONE);
        }

        TextView onlinePrice = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price", R.dimen.o));
        // An online price of exactly 0, or the -1 sentinel, hides its container. Any other value is
        // printed as is, e.g. 12.0f as "￥12.0".
        if (online == 0 || online == -1) {
            v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "onlinepricecontainer", R.dimen.z)).setVisibility(View.GONE);
        } else {
            onlinePrice.setText("￥" + online);
        }

        ImageView imgView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_loadingImageView", R.dimen.w));
        String pic = mProductInfo.getPic();


        // The picture is loaded remotely only when there is both a URL and a binder, after TbCdn
        // rewrites the URL. Otherwise the placeholder drawable is set.
        if ((pic != null) && (mImageBinder != null)) {
            pic = TbCdn.appendingCdnType(pic, 13);
            KakaLibLog.Logi(TAG, "pic is =" + pic);
            mImageBinder.bindImage(pic, imgView);
        } else {
            if (mImageBinder == null) {
                KakaLibLog.Loge(TAG, " mImageBinder == null ,must need init");

            }
            imgView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_goods_icon", R.drawable.j0));
        }

        TextView producetTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dialog_product_title", R.dimen.x));
        producetTitle.setText(String.valueOf(mProductInfo.getKeyword()));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The listener is attached to the root view, so the whole card acts as one button.
        if (view != null)
            view.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The install state is checked again on every click, rather than cached from creation.
        final boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name",R.raw.androidcss)));
        if (isHuoyanInstalled) {
            try {
                // With no product info, the click does nothing on this branch.
                if (mProductInfo != null) {
                    Intent intent = new Intent("com.cyrarex.kaka.CardList");
                    intent.putExtra("code", mProductInfo.getBarcode());
                    intent.putExtra("title", mProductInfo.getTitle());
                    intent.putExtra("img", mProductInfo.getPic());
                    intent.putExtra("beanJson", jsonString);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // startActivity throws when no activity handles the custom action. In that case
                // the app is simply launched instead.
                KaKaLibUtils.openApp(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name",R.raw.androidcss)));
            }
        } else {
            KaKaLibUtils.openAnUrlByBrowser(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_huoyan_apk_download",R.raw.alipay_push_prop)));
        }
    }
}
