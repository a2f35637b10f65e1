// Stand-in for the maps vendor's search SDK class com.amap.api.services.poisearch.PoiSearch (the
// vendor's SDK, not served): finds places by key word (in a city) with the platform's Geocoder off
// the main thread, a page at a time, and answers the listener on the main thread with code 0, or 27
// when no geocoder can be reached.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemDetailSearched(PoiItemDetail detail, int code);
    }

    /** What to search: a key word, a category and a city, and which page (from 0) of results. */
    public static class Query {

        private final String query;
        private final String category;
        private final String city;
        private int pageNum;
        private int pageSize = 20;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ServiceThread.submit(new ServiceThread.Job<PoiResult>() {
            @Override
            public PoiResult run() throws IOException {
                String name = query.getQueryString();
                if (query.getCity() != null && query.getCity().length() > 0) {
                    name = query.getCity() + " " + name;
                }
                int from = query.getPageNum() * query.getPageSize();
                List<Address> found = ServiceThread.fromName(context, name, from + query.getPageSize());
                ArrayList<PoiItem> page = new ArrayList<PoiItem>();
                for (int i = from; found != null && i < found.size(); i++) {
                    Address address = found.get(i);
                    String title = address.getFeatureName() != null ? address.getFeatureName() : query.getQueryString();
                    PoiItem item = new PoiItem(String.valueOf(i), address.hasLatitude()
                            ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : null,
                            title, ServiceThread.addressLine(address));
                    item.setProvinceName(address.getAdminArea());
                    item.setCityName(address.getLocality());
                    page.add(item);
                }
                return new PoiResult(query, page);
            }

            @Override
            public void answer(PoiResult result, int code) {
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }
}
