// Stand-in for Google Maps' Circle: a circle on the stand-in GoogleMap, listed there until it is
// removed or the map is cleared.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Circle {

    private final GoogleMap map;
    /**
     * The center, the outline width and the outline pattern are fixed when this stub's circle is
     * made, whereas Google Maps' Circle can change them with setCenter, setStrokeWidth and
     * setStrokePattern.
     */
    private final LatLng center;
    private double radius;
    private final float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private final List<PatternItem> strokePattern;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.strokePattern = options.getStrokePattern();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public List<PatternItem> getStrokePattern() {
        return strokePattern;
    }

    public void remove() {
        map.remove(this);
    }
}
