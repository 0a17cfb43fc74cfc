/* Stand-in for Google Play services (written for this app): the map's control settings. */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored; no zoom controls are drawn.
        zoomControlsEnabled = enabled;
    }
}
