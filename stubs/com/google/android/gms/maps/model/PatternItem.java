// Stand-in for Google Maps' PatternItem: one element (dash or gap, its length in pixels) of the
// repeating pattern a shape's outline is stroked with.
package com.google.android.gms.maps.model;

public class PatternItem {

    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
