package com.melrolia.android.lilo.managers;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melrolia.android.lilo.R;

/**
 * Screen and map helpers shared by the activities.
 */
public class Utils {
    private static Utils ourInstance = new Utils();

    /**
     * Each side of the bounds grows by a tenth of its span, and by at least this many degrees
     * (about 500 m), so a single point still gets an area around it.
     */
    private static final double BUFFER_RATIO = 0.1;
    private static final double MIN_BUFFER_DEGREES = 0.005;

    public static Utils getInstance() {
        return ourInstance;
    }

    private Utils() {
    }

    /**
     * Gives the status bar the app's dark primary colour.
     */
    public static void configureStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * Adds a margin around bounds (built from builder) so that no marker sits on the edge of the
     * map, and returns the widened bounds. The builder keeps the added corners.
     */
    public LatLngBounds addBufferToLatLngBounds(LatLngBounds.Builder builder, LatLngBounds bounds) {
        double latBuffer = Math.max((bounds.northeast.latitude - bounds.southwest.latitude) * BUFFER_RATIO, MIN_BUFFER_DEGREES);
        double lonBuffer = Math.max((bounds.northeast.longitude - bounds.southwest.longitude) * BUFFER_RATIO, MIN_BUFFER_DEGREES);
        builder.include(new LatLng(bounds.southwest.latitude - latBuffer, bounds.southwest.longitude - lonBuffer));
        builder.include(new LatLng(bounds.northeast.latitude + latBuffer, bounds.northeast.longitude + lonBuffer));
        return builder.build();
    }
}
