/* Stand-in for Google Play services (written for this app): a geofence, used here as a type
 * only. */
package com.google.android.gms.location;

public interface Geofence {
}
