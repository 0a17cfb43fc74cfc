/* Stand-in for Google Play services (written for this app): a polygon on a map. The map that
 * adds it supplies remove. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Polygon {

    private final String id;
    private final List<LatLng> points;
    private final float strokeWidth;
    private int strokeColor, fillColor;
    private boolean clickable, geodesic;

    protected Polygon(String id, PolygonOptions options) {
        this.id = id;
        this.points = new ArrayList<>(options.points);
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
    }

    public String getId() {
        return id;
    }

    /** A copy of the outline. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public abstract void remove();
}
