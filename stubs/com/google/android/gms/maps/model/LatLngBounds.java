/* Stand-in for Google Play services (written for this app): a latitude/longitude box. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("south edge above north edge");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Edges count as inside. A box whose west edge lies east of its east edge crosses 180°. */
    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) return false;
        double west = southwest.longitude, east = northeast.longitude, lon = point.longitude;
        return west <= east ? lon >= west && lon <= east : lon >= west || lon <= east;
    }

    /** The smallest box holding every included point. */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Plain min and max, so the box never crosses 180°; Play services picks the narrower
            // way round.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north) throw new IllegalStateException("nothing included");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
