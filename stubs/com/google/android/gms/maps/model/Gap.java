// Stand-in for Google Maps' Gap: an empty stretch of an outline pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public Gap(float length) {
        super(length);
    }
}
