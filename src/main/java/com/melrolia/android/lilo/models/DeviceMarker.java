/*
 * Wraps a Device, and optionally one of its Log fixes, to produce a map marker through a
 * DeviceMarkerCallback. Each generate method builds a fresh MarkerView and sets its indicators.
 * setupCallbackAndRun then copies all state into the callback and runs it, and the callback later
 * hands the added Marker back through setMarker. Log markers show neither source nor online state,
 * while map markers show both, taken from the device.
 */
package com.melrolia.android.lilo.models;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;
import com.melrolia.android.lilo.enums.Source;
import com.melrolia.android.lilo.views.MarkerView;
import com.melrolia.android.lilo.views.MarkerView_;

public class DeviceMarker  {

    private Device device;

    /**
     * Null when the one-argument constructor is used; the callback then places the marker at the
     * device's own position instead of a log fix.
     */
    Log log;

    /**
     * Stays null until the callback has loaded the image and added the marker to the map.
     */
    Marker marker;

    public DeviceMarker(Device device) {
        this.device = device;
    }

    public DeviceMarker(Device device, Log log) {
        this.device = device;
        this.log = log;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return this.device;
    }

    public Marker getMarker() {
        return marker;
    }

    public void updateIcons(final MarkerView markerView) {
        markerView.setOnline(device.isOnline());
        // A src equal to the LBS or API name picks that source; anything else, null included,
        // shows GPS.
        if (Source.LBS.getName().equals(device.getSrc())) {
            markerView.setSource(Source.LBS);
        } else if (Source.API.getName().equals(device.getSrc())) {
            markerView.setSource(Source.API);
        } else {
            markerView.setSource(Source.GPS);
        }
    }

    public void generateLogMarkerIcon(final Context context, final int markerWidth, final int markerHeight, DeviceMarkerCallback callback) {
        MarkerView markerView = MarkerView_.build(context);
        markerView.setSource(null);
        markerView.hideOnlineIndicator();
        setupCallbackAndRun(context, markerWidth, markerHeight, callback, markerView);
    }

    public void generateMapMarkerIcon(final Context context, final int markerWidth, final int markerHeight, DeviceMarkerCallback callback) {
        MarkerView markerView = MarkerView_.build(context);
        updateIcons(markerView);
        setupCallbackAndRun(context, markerWidth, markerHeight, callback, markerView);
    }

    /**
     * The callback reads device, context, view and this DeviceMarker without null checks, so all
     * of them must be set here before run().
     */
    public void setupCallbackAndRun(final Context context, final int markerWidth, final int markerHeight, DeviceMarkerCallback callback, MarkerView markerView) {
        callback.setDevice(device);
        callback.setLog(log);
        callback.setMarkerView(markerView);
        callback.setContext(context);
        callback.setMarkerWidth(markerWidth);
        callback.setMarkerHeight(markerHeight);
        callback.setDeviceMarker(this);
        callback.run();
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
