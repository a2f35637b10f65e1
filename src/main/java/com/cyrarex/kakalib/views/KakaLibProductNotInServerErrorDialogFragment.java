/*
 * Shows an error dialog whose title comes from the arguments, and reports its lifecycle to
 * UserTrackHelper under a fixed page name. Each callback calls super first and then the matching
 * tracking call, so the create, resume, pause and destroy events are all recorded for the same
 * page.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

public class KakaLibProductNotInServerErrorDialogFragment extends KaDialogFragment {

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

    /**
     * Field initializers run during construction, before onCreate, so pageName is already set even
     * though it is declared after the methods that read it.
     */
    private String pageName = "huoyansdk_barcode_nosearch";

    public static KakaLibProductNotInServerErrorDialogFragment newInstance(String title, String productCode) {
        KakaLibProductNotInServerErrorDialogFragment kakaLibProductMsgDialogFragment = new KakaLibProductNotInServerErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("productCode", productCode);
        kakaLibProductMsgDialogFragment.setArguments(bundle);
        return kakaLibProductMsgDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // getArguments is non-null only when the fragment comes from newInstance. A null title
        // leaves the text view empty.
        String title = getArguments().getString("Title");
        View v = inflater.inflate(
                KakaLibResourceUtil.getLayoutIdByName(getActivity(),
                        "kakalib_product_not_in_server_dialog", R.layout.x),
                container, false);

        TextView textViewProductTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductTitle", R.dimen.br));
        textViewProductTitle.setText(title);
        return v;
    }
}
