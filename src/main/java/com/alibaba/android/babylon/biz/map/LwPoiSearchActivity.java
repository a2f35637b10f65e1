/*
 * Restyles the place-search screen after the parent has built it: the search button gets a new
 * text colour, a 14 sp text size and a new background, and the first child of the search bar gets
 * a new background. Searching itself is left to the parent class.
 */
package com.alibaba.android.babylon.biz.map;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.map.PoiSearchActivity;

import unnamed.AppResources;

/**
 * Poi 搜索界面
 */
public class LwPoiSearchActivity extends PoiSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the search bar is the place search's own (its search button and bar by its names)
        Button searchBtn = (Button) this.findViewById(AppResources.IdRes.search);
        // Sizes are in sp, so the 14 follows the user's system font scale rather than being fixed
        // pixels.
        searchBtn.setTextColor(getResources().getColor(R.color.h));
        searchBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchBtn.setBackgroundResource(R.drawable.ay);
        LinearLayout layout = (LinearLayout) this.findViewById(AppResources.IdRes.ll_search);
        // Only the bar's first child is restyled; its other children keep the backgrounds the
        // parent gave them.
        layout.getChildAt(0).setBackgroundResource(R.drawable.lg);
    }

    @Override
    public void searchPoi() {
        // Passes straight through to the parent's search with no change in behaviour.
        super.searchPoi();
    }
}
