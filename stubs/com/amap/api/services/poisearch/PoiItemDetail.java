// Stand-in for the maps vendor's search SDK class com.amap.api.services.poisearch.PoiItemDetail (the
// vendor's SDK, not served): the details of a found place. Searches here never ask for details.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

    public PoiItemDetail(String id, LatLonPoint point, String title, String snippet) {
        super(id, point, title, snippet);
    }
}
