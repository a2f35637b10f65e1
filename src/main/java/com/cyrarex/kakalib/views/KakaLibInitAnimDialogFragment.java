/*
 * Provides one shared full-screen dialog for initialization. Its content is either a built-in
 * animated layout or a layout id taken from KaKaLibConfig. newInstance always returns the same
 * static instance. show refuses to add that instance again while it is visible; otherwise it first
 * removes it in the same transaction. startAnimAndDismisDialog is the exit path: with no animation
 * configured it dismisses at once, otherwise it starts three animations and dismisses when the
 * icon animation ends. Config flags are read both at view creation and at exit, so changing them
 * in between changes which branch runs.
 */
package com.cyrarex.kakalib.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibInitAnimDialogFragment extends KaDialogFragment {

    /**
     * show reads this field directly rather than using this, so newInstance must have run before
     * either show overload is called.
     */
    private static KakaLibInitAnimDialogFragment kakaLibProductMsgDialogFragment;

    public static KakaLibInitAnimDialogFragment newInstance() {
        if (kakaLibProductMsgDialogFragment == null) {
            kakaLibProductMsgDialogFragment = new KakaLibInitAnimDialogFragment();
        }
        return kakaLibProductMsgDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = null;
        // needInitAnim takes precedence. A custom initLayoutId is used only when it is positive.
        // If neither applies, or inflating the custom layout throws, v stays null and the dialog
        // has no content view.
        if (KaKaLibConfig.needInitAnim) {
            v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_init_anim_dialog", R.layout.n), container, false);
        } else if (KaKaLibConfig.initLayoutId > 0) {
            try {
                v = inflater.inflate(KaKaLibConfig.initLayoutId, container, false);
            } catch (Exception e) {
                KakaLibLog.Loge("Init", e.getLocalizedMessage());
            }
        }
        return v;
    }

    /**
     * Does not call super.onClick, so clicks on this dialog do nothing here.
     */
    @Override
    public  void onClick(View v) {
    }

    @Override
    public synchronized void show(FragmentManager manager, String tag) {
        // A null manager makes the call return silently, without showing anything.
        if (manager == null)
            return;

        FragmentTransaction ft = manager.beginTransaction();
        // The transaction begun above is committed by the overload below, through super.show.
        show(ft, tag);
    }

    @Override
    public synchronized int show(FragmentTransaction transaction, String tag) {
        KakaLibLog.Logd("TAG", "####### KakaLibInitAnimDialogFragment show");
        // When the dialog is already visible, -1 is returned instead of a commit id, and nothing
        // is added.
        if (kakaLibProductMsgDialogFragment.isVisible()) {
            KakaLibLog.Logd("TAG", "####### kakaLibProductMsgDialogFragment 已存在");
            return -1;
        } else {
            // The shared instance is removed in this transaction before super.show adds it, so any
            // earlier attachment of it that is not visible is taken out first.
            remove(transaction, kakaLibProductMsgDialogFragment);
            return super.show(transaction, tag);
        }
    }

    public void startAnimAndDismisDialog() {

        // With no animation there is nothing to play. The dialog is closed right away, but only if
        // it is attached to a manager.
        if (!KaKaLibConfig.needInitAnim) {
            if (this != null && isAdded())
                dismiss();
            return;
        }

        // The view is null before it has been created, or when onCreateView produced no content;
        // the animations below need it.
        if (getView() == null) {
            return;
        }

        if (this != null && !isDetached()) {
            View view = getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "rlAnimBg", R.dimen.e9));
            // The backdrop colour is cleared before the animations start, so only the animated
            // parts are drawn over what lies behind.
            view.setBackgroundColor(Color.TRANSPARENT);

            View viewTestDown = getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "viewInitDown", R.dimen.av));

            View ivUp = getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "imageViewInitUp", R.dimen.e_));


            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    KakaLibResourceUtil.getAnimByName(getActivity(), "kakalib_anim_init_up", R.anim.c));
            ivUp.startAnimation(anim);


            Animation anim1 = AnimationUtils.loadAnimation(getActivity(),
                    KakaLibResourceUtil.getAnimByName(getActivity(), "kakalib_anim_init_down", R.anim.a));
            viewTestDown.startAnimation(anim1);


            Animation anim_icon = AnimationUtils.loadAnimation(getActivity(),
                    KakaLibResourceUtil.getAnimByName(getActivity(), "kakalib_anim_init_icon", R.anim.b));

            View viewAnimIcon = getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "imageViewInitIcon", R.dimen.ax));
            viewAnimIcon.startAnimation(anim_icon);

            // Only the end of this icon animation dismisses the dialog, so the dialog stays open
            // until it finishes, however long the other two run.
            anim_icon.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }
            });
        }
    }


    /**
     * Skips null arguments and logs any exception from remove instead of throwing, so show can
     * still go on to add the dialog.
     */
    private void remove(FragmentTransaction transaction, Fragment prev) {
        if (transaction != null && prev != null) {
            try {
                KakaLibLog.Logd("TAG", "#####remove  prev initDialog");
                transaction.remove(prev);
            } catch (Exception e) {
                KakaLibLog.Loge("TAG", "#####remove  prev initDialog erro" + e.getLocalizedMessage());
            }
        }
    }

}
