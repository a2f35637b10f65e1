// Stand-in for the maps vendor's SDK class com.amap.api.maps.model.Circle (the vendor's SDK, not
// served): a circle on an AMap.
package com.amap.api.maps.model;

public final class Circle {

    private LatLng center;
    private double radius;
    private boolean visible;
    private final Runnable remover;

    public Circle(CircleOptions options, Runnable remover) {
        this.center = options.center;
        this.radius = options.radius;
        this.visible = options.visible;
        this.remover = remover;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        remover.run();
    }
}
