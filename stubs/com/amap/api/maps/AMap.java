// Stand-in for the maps vendor's SDK class com.amap.api.maps.AMap (the vendor's SDK, not served;
// its map renderer is native). The map here draws no tiles: it keeps the markers, circles and
// lines added to it and where its camera looks, and makes info windows through the adapter.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    /** Makes the views of marker info windows. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Object> overlays = new ArrayList<Object>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f);
    private InfoWindowAdapter infoWindowAdapter;

    AMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Marker.InfoWindowMaker() {
            @Override
            public View makeInfoWindow(Marker m) {
                if (infoWindowAdapter == null) {
                    return null;
                }
                View window = infoWindowAdapter.getInfoWindow(m);
                return window != null ? window : infoWindowAdapter.getInfoContents(m);
            }
        });
        overlays.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        final Circle[] circle = new Circle[1];
        circle[0] = new Circle(options, remover(circle));
        overlays.add(circle[0]);
        return circle[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] line = new Polyline[1];
        line[0] = new Polyline(options, remover(line));
        overlays.add(line[0]);
        return line[0];
    }

    private Runnable remover(final Object[] holder) {
        return new Runnable() {
            @Override
            public void run() {
                overlays.remove(holder[0]);
            }
        };
    }

    /** The markers on the map (this map draws no tiles, so all of them are on its screen). */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Object overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }
}
