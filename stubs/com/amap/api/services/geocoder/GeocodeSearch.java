// Stand-in for the maps vendor's search SDK class com.amap.api.services.geocoder.GeocodeSearch (the
// vendor's SDK, not served): finds the address of a point, or the points of a place name, with
// the platform's Geocoder off the main thread, and answers the listener on the main thread with
// code 0, or 27 when no geocoder can be reached.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.ServiceThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private static final int MAX_RESULTS = 10;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        ServiceThread.submit(new ServiceThread.Job<RegeocodeResult>() {
            @Override
            public RegeocodeResult run() throws IOException {
                List<Address> found = ServiceThread.geocoder(context).getFromLocation(
                        query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                RegeocodeAddress address = found == null || found.isEmpty() ? null : new RegeocodeAddress(found.get(0));
                return new RegeocodeResult(query, address);
            }

            @Override
            public void answer(RegeocodeResult result, int code) {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        ServiceThread.submit(new ServiceThread.Job<GeocodeResult>() {
            @Override
            public GeocodeResult run() throws IOException {
                String name = query.getLocationName();
                if (query.getCity() != null && query.getCity().length() > 0 && !name.contains(query.getCity())) {
                    name = query.getCity() + name;
                }
                List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
                List<Address> found = ServiceThread.fromName(context, name, MAX_RESULTS);
                if (found != null) {
                    for (Address address : found) {
                        if (address.hasLatitude() && address.hasLongitude()) {
                            addresses.add(new GeocodeAddress(address));
                        }
                    }
                }
                return new GeocodeResult(query, addresses);
            }

            @Override
            public void answer(GeocodeResult result, int code) {
                if (listener != null) {
                    listener.onGeocodeSearched(result, code);
                }
            }
        });
    }
}
