/* Stand-in for Google Play services (written for this app): hands on the fixes of Android's
 * LocationManager (GPS and network providers). A missing permission or provider gives nothing,
 * and fixes stop once the client is disconnected. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Replaces an earlier request of the same listener; the last known location, if any, is
     * handed on at once. */
    public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request,
                                       final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final LocationManager manager = manager(client);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            // Expiration, priority and fastest interval are ignored here, unlike the real fused
            // provider.
            private int left = request.getNumUpdates();

            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    manager.removeUpdates(this);
                    return;
                }
                listener.onLocationChanged(location);
                if (--left <= 0) manager.removeUpdates(this);
            }
        };
        forwarders.put(listener, forwarder);
        // Only GPS and network are asked here, whatever the priority; the real provider picks its
        // sources by priority.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                        forwarder, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider
            }
        }
        Location last = getLastLocation(client);
        if (last != null) forwarder.onLocationChanged(last);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) manager(client).removeUpdates(forwarder);
    }

    /** The newest last known location of all providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
            } catch (SecurityException e) {
                // no permission
            }
        }
        return newest;
    }
}
