// Stand-in for Google Maps' GoogleMap: nothing is rendered; the map keeps the markers, circles,
// polylines, camera, padding, info window and listeners the app sets, so screens and tests can
// read what was drawn through plain getters (getMarkers(), getCircles(), getPolylines(),
// getCameraPosition(), getPadding(), getInfoWindowMarker()...), and a test can fire the user's
// gestures with performMarkerClick, performMapClick and performMapLongClick. Camera moves take
// effect at once; their callbacks (CancelableCallback, OnCameraIdleListener) come on the main
// thread afterwards, as on a device.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Width of the whole world, in dp, at zoom level 0. */
    private static final double WORLD_DP = 256;

    public interface OnMarkerClickListener {
        /**
         * @return true when the click was handled; otherwise the map opens the marker's info
         * window and centres on it.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        /**
         * The whole window; null asks for getInfoContents inside the default frame.
         */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextMarkerId;

    private View view;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private final int[] padding = new int[4];
    private int cameraMoves;
    private CancelableCallback runningAnimation;
    private boolean myLocationEnabled;

    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap() {
    }

    /**
     * The view the map fills; its size decides the zoom level that fits bounds.
     */
    void setView(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ----- shapes

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Takes a marker, circle or polyline off the map; their remove() calls this.
     */
    public void remove(Object shape) {
        if (shape == infoWindowMarker) {
            showInfoWindow(null);
        }
        markers.remove(shape);
        circles.remove(shape);
        polylines.remove(shape);
    }

    /**
     * Removes every marker, circle and polyline.
     */
    public void clear() {
        showInfoWindow(null);
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // ----- info window

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Opens marker's info window, closing any other; null closes it. The window's view comes
     * from the adapter; without one a marker that has no title shows no window.
     * Marker.showInfoWindow / hideInfoWindow call this.
     */
    public void showInfoWindow(Marker marker) {
        View window = null;
        if (marker != null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (marker != null && window == null && marker.getTitle() == null) {
            marker = null;
        }
        infoWindowMarker = marker;
        infoWindowView = window;
    }

    /**
     * The marker whose info window is open, or null.
     */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /**
     * The adapter's view of the open info window, or null (none open, or the default window).
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    // ----- camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    /**
     * The camera is at its new place at once; callback.onFinish follows on the main thread, or
     * onCancel if another camera move comes first.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /**
     * Insets of the map's visible area, in pixels; camera targets are centred in what is left.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /**
     * {left, top, right, bottom} as last set.
     */
    public int[] getPadding() {
        return padding.clone();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    private void changeCamera(CameraUpdate update, CancelableCallback callback) {
        cameraPosition = resolve(update);
        CancelableCallback interrupted = runningAnimation;
        runningAnimation = callback;
        final int move = ++cameraMoves;
        if (interrupted != null) {
            interrupted.onCancel();
        }
        mainHandler.post(() -> {
            // A later move ends in its own turn.
            if (move != cameraMoves) {
                return;
            }
            CancelableCallback finished = runningAnimation;
            runningAnimation = null;
            if (finished != null) {
                finished.onFinish();
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.bounds == null) {
            float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
            return new CameraPosition(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        }
        return new CameraPosition(update.bounds.getCenter(), zoomToFit(update.bounds, update.padding));
    }

    /**
     * The highest zoom level at which the bounds fit inside the map, less its padding and the
     * given padding on each side (Web Mercator, 256 dp world at zoom 0).
     *
     * @throws IllegalStateException when the padding leaves no room on the laid-out map
     */
    private float zoomToFit(LatLngBounds bounds, int boundsPadding) {
        int width;
        int height;
        float density;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
            density = view.getResources().getDisplayMetrics().density;
        } else {
            // Not laid out yet: assume the map fills the screen.
            DisplayMetrics metrics = view != null ? view.getResources().getDisplayMetrics() : null;
            width = metrics != null ? metrics.widthPixels : 1080;
            height = metrics != null ? metrics.heightPixels : 1920;
            density = metrics != null ? metrics.density : 3f;
        }
        double availableWidth = (width - padding[0] - padding[2] - 2.0 * boundsPadding) / density;
        double availableHeight = (height - padding[1] - padding[3] - 2.0 * boundsPadding) / density;
        if (availableWidth <= 0 || availableHeight <= 0) {
            throw new IllegalStateException("Padding leaves no room on a " + width + "x" + height + " map");
        }
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude))
                / (2 * Math.PI);
        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(availableWidth / WORLD_DP / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(availableHeight / WORLD_DP / latFraction));
        }
        return (float) Math.max(MIN_ZOOM, zoom);
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.0511, Math.min(85.0511, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    // ----- my location

    /**
     * Shows the user's position as a dot (no camera move).
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ----- gestures

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /**
     * Test helper: the user taps marker. Unless the listener handles it, the marker's info
     * window opens and the camera centres on it.
     *
     * @return whether the listener handled the click
     */
    public boolean performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }

    /**
     * Test helper: the user taps the map at point (not on a marker); an open info window closes.
     */
    public void performMapClick(LatLng point) {
        showInfoWindow(null);
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * Test helper: the user presses on the map at point.
     */
    public void performMapLongClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }
}
