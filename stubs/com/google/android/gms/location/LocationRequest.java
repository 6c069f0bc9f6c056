// Stand-in for Google Play services' LocationRequest: how often and how precisely the app wants
// positions from FusedLocationApi.
package com.google.android.gms.location;

public final class LocationRequest {

    /** Satellite (GPS) positions as well as network ones. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Network positions only; the default. */
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long fastestInterval = 10 * 60 * 1000;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * Positions come no more often than every millis milliseconds.
     */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }
}
