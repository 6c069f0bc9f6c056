/*
 * Reverse-geocodes a latitude/longitude and reports the outcome through a ResultReceiver.
 * fetchAddress stores the receiver in a field and asks the platform Geocoder for at most one
 * address. It then calls deliverResultToReceiver, which reads that field, so the receiver must be
 * stored before any delivery. Result code 1 with an empty message means no address was found; code
 * 0 carries the address lines joined by the system line separator.
 */
package com.melrolia.android.lilo.services;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.api.support.app.AbstractIntentService;

@EIntentService
public class FetchAddressIntentService extends AbstractIntentService {

    protected static final String TAG = "FetchAddIntentService";
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @ServiceAction
    void fetchAddress(ResultReceiver receiver, LatLng latLng) {
        this.resultReceiver = receiver;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // I/O failures and out-of-range coordinates are only logged and leave addresses null,
            // which leads to the code 1 result below.
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, ". Latitude = " + latLng.latitude + ", Longitude = " + latLng.longitude, e);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            Log.e(TAG, "");
            deliverResultToReceiver(1, "");
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            for (int i = 0; i < address.getMaxAddressLineIndex() + 1; i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            deliverResultToReceiver(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }

    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        // The receiver must read the message under this exact key.
        bundle.putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
