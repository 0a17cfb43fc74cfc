/* Stand-in for Google Play services (written for this app): receives fused location fixes. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
