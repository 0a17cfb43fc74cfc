/* Stand-in for Google Play services (written for this app): a marker on a map. The map that
 * adds it supplies remove and showInfoWindow. */
package com.google.android.gms.maps.model;

public abstract class Marker {

    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private final boolean draggable;

    protected Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public abstract void remove();

    public abstract void showInfoWindow();
}
