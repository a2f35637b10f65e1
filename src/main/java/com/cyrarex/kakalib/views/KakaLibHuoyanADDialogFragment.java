/*
 * Shows a full-screen, frameless dialog with one button. The button either opens the app named by
 * the kakalib_kaka_package_name string or opens a download page in the browser. The install check
 * runs in onResume, so the button's label and action are refreshed each time the dialog returns to
 * the foreground. The click handler uses the result of that last check and does not check again.
 * Every click dismisses the dialog before it launches anything.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

public class KakaLibHuoyanADDialogFragment extends KaDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is built, which is why it sits in onCreate.
        // The translucent full-screen theme leaves the inflated layout to supply its own
        // background.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_huoyan_ad_layout", R.layout.m), container, false);
        // Passing a null listener still makes the view clickable, so touches on the background are
        // consumed there and do not fall through to the dialog's own handling.
        v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "relativeLayoutHuoyanADBg", R.dimen.ak)).setOnClickListener(null);
        return v;
    }

    @Override
    public void onResume() {
        Button huoyanDownloadButton = (Button) getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "buttonDownloadHuoyan", R.dimen.e8));
        // The package name is looked up by resource name. The same lookup is repeated inside the
        // click handler to launch the app.
        final boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name",R.raw.androidcss)));
        if (isHuoyanInstalled) {
            huoyanDownloadButton.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_huoyan_ad_open", R.string.kakalib_huoyan_ad_open));
        } else {
            huoyanDownloadButton.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_huoyan_ad_download", R.string.kakalib_huoyan_ad_download));
        }
        huoyanDownloadButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KakaLibLog.Logd("TAG", "huoyanDownloadButton  clicked,isHuoyanInstalled" + isHuoyanInstalled);
                        // The dialog is dismissed first, so it is gone whichever branch runs next.
                        dismiss();
                        if (isHuoyanInstalled) {
                            KaKaLibUtils.openApp(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name",R.raw.androidcss)));
                        } else {
                            // Only the download path records a tracking event; opening an already
                            // installed app records nothing.
                            UserTrackHelper.onButtonClick("huoyansdk_main_down");
                            KaKaLibUtils.openAnUrlByBrowser(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_huoyan_apk_download",R.raw.alipay_push_prop)));
                        }
                    }
                });
        super.onResume();
    }
}
