/*
 * Base fragment that keeps the host activity and the time it was attached, and inflates its root
 * view from the layout id that a subclass supplies.
 */
package com.alibaba.android.babylon.common.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentBase extends Fragment {

    public View rootView;

    protected Activity hostActivity;

    protected long attachTime;

    private String fragmentName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostActivity = activity;

        // Wall-clock milliseconds at attach, kept for subclasses.
        attachTime = System.currentTimeMillis();
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it to the container; the fragment manager adds it. rootView
        // is kept for later lookups such as those in AbtractListFragment.onActivityCreated.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    protected abstract int getLayoutId();
}
