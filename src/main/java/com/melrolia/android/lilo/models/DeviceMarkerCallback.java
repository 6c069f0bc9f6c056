/*
 * Turns a device into a Google Maps marker in steps that must run in order. DeviceMarker fills in
 * the device, the optional log, the MarkerView, the context, the size and itself, then calls
 * run(). run() asks Glide for the profile photo, or a placeholder, at nine tenths of the marker
 * size. When the bitmap arrives it goes into the MarkerView, which is tinted with the device
 * colour, measured and drawn into a bitmap that becomes the icon of a marker added to the map. The
 * marker is stored back on the DeviceMarker and then passed to the subclass through handleMarker.
 */
package com.melrolia.android.lilo.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Color;
import com.melrolia.android.lilo.views.MarkerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class DeviceMarkerCallback implements Runnable {

    Device device;
    MarkerView markerView;
    Context context;
    int markerWidth;
    int markerHeight;
    GoogleMap googleMap;
    Marker marker;
    private DeviceMarker deviceMarker;
    Log log;

    /**
     * Formats a log's time for the marker snippet, such as 3:07:09 PM; its time zone is reset to
     * the system default before each use.
     */
    private SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("h:mm:ss aa");

    public DeviceMarkerCallback(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMarkerWidth(int markerWidth) {
        this.markerWidth = markerWidth;
    }

    public void setMarkerHeight(int markerHeight) {
        this.markerHeight = markerHeight;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    @Override
    public final void run() {
        RequestBuilder<Bitmap> glideRequest = Glide.with(context).asBitmap();
        // One drawable serves as both placeholder and error image; RESOURCE caches the decoded,
        // transformed result on disk, and centerCrop fills the target without stretching.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.temp_profile_pic2)
                .error(R.drawable.temp_profile_pic2)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop();

        String imageUrl = "";
        // A link is used only if it is non-empty and URLUtil accepts it as a URL; otherwise the
        // placeholder drawable itself is loaded, so the marker still gets a picture.
        if (!TextUtils.isEmpty(device.getImageLink()) && URLUtil.isValidUrl(device.getImageLink())) {
            imageUrl = device.getImageLink();
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            glideRequest = glideRequest.load(device.getImageLink());
        } else {
            glideRequest = glideRequest.load(R.drawable.temp_profile_pic2);
        }

        // Target sizes are truncated to int, so a 75 by 100 marker asks for a 67 by 90 bitmap.
        glideRequest
                .apply(options)
                .into(new CustomTarget<Bitmap>(
                        (int) (markerWidth * 0.9),
                        (int) (markerHeight * 0.9)) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // resource is bitmap
                        if (resource != null) {

                            markerView.setProfileImageView(resource);
                            // The marker is added once a bitmap has loaded (or, on a failed
                            // load, with the placeholder from onLoadFailed).
                            flattenMarkerView(context, markerView, null);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    // If decodeResource returns null, the null check in onResourceReady means no
                    // marker is added.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A photo that fails to load gives the marker the error placeholder.
                        onResourceReady(BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_profile_pic2), null);
                    }

                });

    }

    /**
     * The only call passes a null color, so the tint always comes from the device and
     * getDeviceColor() must not return null.
     */
    private void flattenMarkerView(Context context, MarkerView markerView, Color color) {

        final WindowManager manager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        final Display display = manager.getDefaultDisplay();

        markerView.measure(display.getWidth(), display.getHeight());

        // A view that measures to zero width is neither drawn nor added, and handleMarker is not
        // called.
        if (markerView.getMeasuredWidth() > 0) {

            markerView.setTint(color != null ? color.getColor() : device.getDeviceColor().getColor());
            // Measuring with 0, 0 (unspecified mode) lets the tinted view take the size it wants,
            // and the bitmap is created at exactly that size.
            markerView.measure(0, 0);

            Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(),
                    markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            markerView.layout(0, 0, markerView.getMeasuredWidth(),
                    markerView.getMeasuredHeight());
            markerView.draw(canvas);

            final LatLng deviceLoc;

            // With a log, the marker sits at the log fix, shows its time as the snippet and its
            // source text as the title; createdTs is read as epoch milliseconds.
            if (log != null) {
                deviceLoc = new LatLng(log.getLat(), log.getLon());
                LOG_TIME_FORMAT.setTimeZone(TimeZone.getDefault());
                marker = googleMap.addMarker(new MarkerOptions()
                        .snippet(LOG_TIME_FORMAT.format(new Date(log.getCreatedTs())))
                        .title(context.getString(log.generateSource().getDisplayTextResId())).position(deviceLoc));
            } else {
                // The device branch adds a bare marker. LatLng clamps latitude to ±90 and wraps
                // longitude, so the 200, 200 defaults land at 90, -160.
                double lat = device.getLat();
                double lon = device.getLon();

                deviceLoc = new LatLng(lat, lon);
                marker = googleMap.addMarker(new MarkerOptions().position(deviceLoc));

            }

            deviceMarker.setMarker(marker);

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            handleMarker(marker);
        }
    }

    public void setDeviceMarker(DeviceMarker deviceMarker) {
        this.deviceMarker = deviceMarker;
    }

    /**
     * Called last, once the marker is on the map and carries the rendered icon.
     */
    protected abstract void handleMarker(Marker marker);
}
