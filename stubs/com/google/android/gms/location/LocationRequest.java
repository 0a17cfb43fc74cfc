/* Stand-in for Google Play services (written for this app): how often and how precisely
 * locations are wanted. FusedLocationProviderApi honours the interval, the smallest displacement
 * and the number of updates; the rest is kept only. */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    private int priority;
    /**
     * Both intervals start at 0 here; a real new request starts at an hour, with a fastest of ten
     * minutes.
     */
    private long interval, fastestInterval, expirationTime;
    private int numUpdates = Integer.MAX_VALUE;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Milliseconds from now, kept as an elapsed-realtime deadline. */
    public LocationRequest setExpirationDuration(long millis) {
        expirationTime = android.os.SystemClock.elapsedRealtime() + millis;
        return this;
    }

    public LocationRequest setExpirationTime(long elapsedRealtime) {
        expirationTime = elapsedRealtime;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
