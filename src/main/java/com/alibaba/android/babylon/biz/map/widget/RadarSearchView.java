/*
 * Wraps a RadarWaveView from an inflated layout and starts or stops its wave animation through
 * startSearch and stopSearch.
 */
package com.alibaba.android.babylon.biz.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;

public class RadarSearchView extends RelativeLayout {
    private RadarWaveView waveView;

    public RadarSearchView(Context context) {
        super(context);
        initView();
    }

    public RadarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RadarSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void startSearch() {
        waveView.startWave();
    }

    public void stopSearch() {
        waveView.stopWave();
    }

    private void initView() {
        // Inflating with attach set to true adds the content to this view. waveView is looked up
        // afterwards, so both methods above depend on that id being in the layout.
        LayoutInflater.from(getContext()).inflate(R.layout.l2, this, true);
        waveView = (RadarWaveView) findViewById(R.id.ab5);
    }
}
