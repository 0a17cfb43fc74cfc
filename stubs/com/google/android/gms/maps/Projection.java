/* Stand-in for Google Play services (written for this app): turns map points into view pixels
 * by a linear rule over the visible box (no Mercator). */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(map.visibleBounds());
    }

    /** The pixel of the map's view (from its top left) where the point is shown. */
    public Point toScreenLocation(LatLng location) {
        return map.toScreen(location);
    }
}
