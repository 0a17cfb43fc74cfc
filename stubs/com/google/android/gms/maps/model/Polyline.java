/* Stand-in for Google Play services (written for this app): a line on a map. The map that
 * adds it supplies remove. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Polyline {

    private final String id;
    private final List<LatLng> points;
    private final float width;
    private int color;
    private boolean clickable, geodesic;

    protected Polyline(String id, PolylineOptions options) {
        this.id = id;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    public String getId() {
        return id;
    }

    /** A copy of the line's points. */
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

    public void setColor(int color) {
        this.color = color;
    }

    public abstract void remove();
}
