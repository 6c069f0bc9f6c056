// Stand-in for the Places SDK compat library's PlaceAutocomplete: the Places service is not
// reachable here, so the intent opens PlaceSearchActivity, which looks the typed address up with
// the device's android.location.Geocoder; getPlace / getStatus read its result.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;

    /** Result code of the search screen when the look-up failed; getStatus tells why. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_ADDRESS = "places.address";
    static final String EXTRA_LAT_LNG = "places.lat_lng";
    static final String EXTRA_STATUS_CODE = "places.status_code";
    static final String EXTRA_STATUS_MESSAGE = "places.status_message";

    private PlaceAutocomplete() {
    }

    public static class IntentBuilder {

        /**
         * The one search screen serves every mode.
         */
        public IntentBuilder(int mode) {
        }

        /**
         * The exceptions are those of the real service; the stand-in never throws them.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceSearchActivity.class);
        }
    }

    /**
     * The place picked, or null when the result holds none.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LAT_LNG)) {
            return null;
        }
        LatLng latLng = intent.getParcelableExtra(EXTRA_LAT_LNG);
        return new Place(intent.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    /**
     * Why the search ended: success with a place, the error it failed with, or cancelled.
     */
    public static Status getStatus(Context context, Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_STATUS_CODE)) {
            return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR),
                    intent.getStringExtra(EXTRA_STATUS_MESSAGE));
        }
        if (getPlace(context, intent) != null) {
            return new Status(CommonStatusCodes.SUCCESS);
        }
        return new Status(CommonStatusCodes.CANCELED);
    }
}
