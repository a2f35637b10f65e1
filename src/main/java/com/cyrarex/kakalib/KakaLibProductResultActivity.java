/*
 * Shows the product found by a barcode scan. onCreate reads a TBBarcodeResult from the intent
 * under KEY_OF_PRODUCT and finishes if it is absent. Otherwise it creates an image binder, adds a
 * product fragment that uses it, and reveals a promotional message only when one is stored.
 * onResume sets up a button that opens an app (package name read from resources) when installed,
 * or opens a download URL in the browser. The binder created in onCreate is destroyed in
 * onDestroy.
 */
package com.cyrarex.kakalib;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.views.Product4TaobaoDialogFragment;

import unnamed.PoolImageBinder;

/**
 * 商品结果展示页面
 */
public class KakaLibProductResultActivity extends BaseFragmentActivity {

    protected static final String TAG = "KakaLibProductResultActivity";

    /**
     * Created only when a product is present, so it stays null if onCreate finishes early;
     * onDestroy checks for that.
     */
    private PoolImageBinder mImageBinder;

    public PoolImageBinder getmImageBinder() {
        return mImageBinder;
    }

    /**
     * Used both as the intent extra key for the product and as the fragment tag.
     */
    public static final String KEY_OF_PRODUCT = "KEY_OF_PRODUCT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so BaseFragmentActivity reports this page's create event.
        setPageName("BarcodeProductMsg");
        super.onCreate(savedInstanceState);
        setContentView(KakaLibResourceUtil.getLayoutIdByName(this, "kakalib_product_result_activity",
                R.layout.abc_screen_toolbar));
        TBBarcodeResult pr = (TBBarcodeResult) getIntent().getSerializableExtra(KEY_OF_PRODUCT);
        // finish() does not end onCreate; the else branch is skipped, so the binder and fragment
        // are never created.
        if (pr == null) {
            finish();
        } else {
            mImageBinder = new PoolImageBinder(this.getClass().getName(), getApplication(), 1, 0);
            showProductMessageFragment(pr);
            // The divider line and message view start hidden; checkHuoyanPRMsg shows them again
            // only when there is text.
            findViewById(KakaLibResourceUtil.getIdByName(this, "viewHuoyanLine2", R.color.base_start_color_default)).setVisibility(View.GONE);
            findViewById(KakaLibResourceUtil.getIdByName(this, "textViewMsgFromKakaServer", R.color.date_color)).setVisibility(View.GONE);
            checkHuoyanPRMsg();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the label and click action follow whether the app was installed
        // or removed while this page was in the background.
        final Button button = (Button) this.findViewById(KakaLibResourceUtil.getIdByName(this, "buttonDownloadHuoyan", R.color.base_start_color_pressed));
        final boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(KakaLibProductResultActivity.this, this.getString(KakaLibResourceUtil.getStringIdByName(this, "kakalib_kaka_package_name", R.raw.androidcss)));
        if (isHuoyanInstalled) {
            button.setText(KakaLibResourceUtil.getStringIdByName(KakaLibProductResultActivity.this, "kakalib_huoyan_ad_open", 2131165204));
        } else {
            button.setText(KakaLibResourceUtil.getStringIdByName(KakaLibProductResultActivity.this, "kakalib_huoyan_ad_download", 2131165205));
        }
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                KakaLibLog.Logd(TAG, "huoyan button clicked");
                // Uses the install state captured when onResume ran; it is not checked again on
                // click.
                if (isHuoyanInstalled) {
                    KaKaLibUtils.openApp(KakaLibProductResultActivity.this, KakaLibProductResultActivity.this
                            .getString(KakaLibResourceUtil.getStringIdByName(KakaLibProductResultActivity.this, "kakalib_kaka_package_name", R.raw.androidcss)));
                } else {
                    UserTrackHelper.onButtonClick("huoyansdk_barcode_tb_down");
                    KaKaLibUtils.openAnUrlByBrowser(KakaLibProductResultActivity.this, KakaLibProductResultActivity.this.getString(KakaLibResourceUtil.getStringIdByName(KakaLibProductResultActivity.this, "kakalib_url_huoyan_apk_download", R.raw.alipay_push_prop)));
                }
            }
        });
        // super.onResume runs after the button setup, so the tracking resume event is sent last.
        super.onResume();
    }

    private void checkHuoyanPRMsg() {
        String msg = KaKaLibUtils.readHuoyanPRMsg(this);
        KakaLibLog.Logd(TAG, "系统当前宣传文案" + msg);
        // A null or empty message leaves both views hidden.
        if (!TextUtils.isEmpty(msg)) {
            try {
                findViewById(KakaLibResourceUtil.getIdByName(this, "viewHuoyanLine2", R.color.base_start_color_default)).setVisibility(View.VISIBLE);
                findViewById(KakaLibResourceUtil.getIdByName(this, "textViewMsgFromKakaServer", R.color.date_color)).setVisibility(View.VISIBLE);
                TextView msgTV = (TextView) findViewById(KakaLibResourceUtil.getIdByName(this, "textViewMsgFromKakaServer", R.color.date_color));
                msgTV.setText(msg);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        KakaLibLog.Logi(TAG, "------onDestroy");
        super.onDestroy();
        if (getmImageBinder() != null) {
            getmImageBinder().destroy();
        }
    }

    /**
     * 添加信息显示fragment
     *
     * @param productInfo 扫码结果
     */
    private void showProductMessageFragment(final TBBarcodeResult productInfo) {
        // Only the onCreate path calls this, and only with a non-null result, so the binder passed
        // below is already created.
        if (productInfo != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Product4TaobaoDialogFragment productMessageFragment = Product4TaobaoDialogFragment.newInstance(productInfo);
            // Hands the fragment the binder that this activity owns and destroys in onDestroy.
            productMessageFragment.setImageBinder(getmImageBinder());
            productMessageFragment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserTrackHelper.onButtonClick("huoyansdk_barcode_tb_search");
                    // If the target client activity cannot be started, the exception is printed
                    // and the click has no further effect.
                    try {
                        KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(KakaLibProductResultActivity.this, productInfo.getKeyword());
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Tagged KEY_OF_PRODUCT so the fragment can be found by the same key used for the
            // intent extra.
            transaction.add(KakaLibResourceUtil.getIdByName(this, "containerOfProductMsg", R.color.create_share_hint), productMessageFragment, KEY_OF_PRODUCT);
            transaction.commit();
        }
    }

}
