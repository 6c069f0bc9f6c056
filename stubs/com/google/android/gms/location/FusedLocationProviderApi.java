// Stand-in for Google Play services' FusedLocationProviderApi: hands on to the device's
// android.location.LocationManager. A request first gets the freshest last known position (if
// any), then the updates of the enabled providers (GPS and network for high accuracy, network
// otherwise), all on the main thread, until removeLocationUpdates or the client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Needs the location permission, as LocationManager does (SecurityException otherwise).
     * A listener already registered is moved to the new request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final Registration registration = new Registration(client, locationManager, listener);
        registrations.put(listener, registration);

        List<String> providers = new ArrayList<>();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0,
                        registration, Looper.getMainLooper());
            }
        }

        final Location last = lastKnownLocation(locationManager);
        if (last != null) {
            mainHandler.post(() -> registration.onLocationChanged(last));
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.active = false;
            registration.locationManager.removeUpdates(registration);
        }
    }

    private static Location lastKnownLocation(LocationManager locationManager) {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * One app listener's registration with the LocationManager.
     */
    private final class Registration implements android.location.LocationListener {

        final GoogleApiClient client;
        final LocationManager locationManager;
        final LocationListener listener;
        boolean active = true;

        Registration(GoogleApiClient client, LocationManager locationManager, LocationListener listener) {
            this.client = client;
            this.locationManager = locationManager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!active) {
                return;
            }
            if (!client.isConnected()) {
                removeLocationUpdates(client, listener);
                return;
            }
            listener.onLocationChanged(location);
        }
    }
}
