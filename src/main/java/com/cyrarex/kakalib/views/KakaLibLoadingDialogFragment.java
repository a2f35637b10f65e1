/*
 * Shows a loading indicator dialog. It is either a plain ProgressBar or an inflated layout whose
 * image runs a frame animation, chosen by KaKaLibConfig.useSystemProgressDialog. That flag is read
 * in both onCreateView and onResume, and the two reads must agree: when it is false, onResume
 * assumes the custom layout and its image view exist.
 */
package com.cyrarex.kakalib.views;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibLoadingDialogFragment extends KaDialogFragment {

    public static KakaLibLoadingDialogFragment newInstance() {
        KakaLibLoadingDialogFragment kakaLibProductMsgDialogFragment = new KakaLibLoadingDialogFragment();
        // An empty arguments bundle is attached, so getArguments returns a non-null value for this
        // fragment.
        Bundle bundle = new Bundle();
        kakaLibProductMsgDialogFragment.setArguments(bundle);
        return kakaLibProductMsgDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        if (KaKaLibConfig.useSystemProgressDialog) {
            v = new ProgressBar(getActivity());
       } else {
            v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_loading_progress", R.layout.q), container, false);
        }
        return v;
    }

    @Override
    public void onResume() {
        if (!KaKaLibConfig.useSystemProgressDialog) {
            ImageView imageView = (ImageView) getView().findViewById(KakaLibResourceUtil
                    .getIdByName(getActivity(), "loadingImageView", R.dimen.ab));
            // The image's drawable must be an AnimationDrawable, or this cast throws. It starts in
            // onResume, after the view exists, so the animation runs again whenever the dialog
            // resumes.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                    .getDrawable();
            animationDrawable.start();
        }
        super.onResume();
    }
}
