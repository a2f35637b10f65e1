package com.alibaba.android.babylon.biz.event.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.R;

/**
 * The ValidFragment lint check is suppressed. The inflated layout below is returned as the fragment's view.
 */
@SuppressLint("ValidFragment")
public class EventRecommandFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aq, null);
    }
}
