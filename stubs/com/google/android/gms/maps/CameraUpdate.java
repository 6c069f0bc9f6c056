// Stand-in for Google Maps' CameraUpdate: a camera move made by CameraUpdateFactory and carried
// out by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** The new camera target, or null when the update fits bounds instead. */
    final LatLng target;
    /** The new zoom level, or NaN to keep the current one. */
    final float zoom;
    /** Bounds to fit on screen, with padding pixels on each side, or null. */
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
