/*
 * Shows a dialog whose content is one fixed inflated layout, with no arguments and no click
 * handling of its own. newInstance hands out a single shared instance, so repeated calls reuse the
 * same fragment object.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibPosterNotMatchDialogFragment extends KaDialogFragment {

    /**
     * Created on the first newInstance call and returned on every later call while the class stays
     * loaded.
     */
    private static KakaLibPosterNotMatchDialogFragment posterNotMatchDialogFragment;

    public static KakaLibPosterNotMatchDialogFragment newInstance() {
        if (posterNotMatchDialogFragment == null) {
            posterNotMatchDialogFragment = new KakaLibPosterNotMatchDialogFragment();
        }
        return posterNotMatchDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_poster_not_match_dialog", R.layout.t), container, false);
    }
}
