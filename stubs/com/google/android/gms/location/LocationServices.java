// Stand-in for Google Play services' LocationServices: the location API a GoogleApiClient is
// built with, and FusedLocationApi, which here hands on to the device's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
