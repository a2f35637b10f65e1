// Stand-in for the maps vendor's SDK class com.amap.api.maps.model.Marker (the vendor's SDK, not
// served): a marker on an AMap; its info window is the view the map's InfoWindowAdapter makes.
package com.amap.api.maps.model;

import android.view.View;

public final class Marker {

    /** Builds the info window of a marker; the map hands on to its InfoWindowAdapter. */
    public interface InfoWindowMaker {
        View makeInfoWindow(Marker marker);
    }

    private final InfoWindowMaker maker;
    private LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    private boolean draggable;
    private View infoWindow;

    public Marker(MarkerOptions options, InfoWindowMaker maker) {
        this.maker = maker;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        infoWindow = maker == null ? null : maker.makeInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }
}
