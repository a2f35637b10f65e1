// Stand-in for the maps vendor's SDK fragment com.amap.api.maps.SupportMapFragment (the vendor's
// SDK, not served): a support-library fragment showing a MapView of its AMap.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final AMap map = new AMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map);
    }

    public AMap getMap() {
        return map;
    }
}
