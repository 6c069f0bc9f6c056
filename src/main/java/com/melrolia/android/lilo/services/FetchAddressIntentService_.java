package com.melrolia.android.lilo.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * A service to reverse geo-code a location. This service should be called by a
 * {@link FetchAddressIntentService_.IntentBuilder_} object, passing a location
 * and a {@link ResultReceiver} object. After the address has been looked up, the service returns
 * the result to the receiver.
 */
public final class FetchAddressIntentService_
    extends FetchAddressIntentService
{

    public final static String RESULT_RECEIVER_EXTRA = "resultReceiver";
    public final static String LAT_LNG_EXTRA = "latLng";
    public final static String ACTION_FETCH_ADDRESS = "fetchAddress";

    /**
     * Only the fetchAddress action with non-null extras reaches the lookup; any other intent sends
     * no result at all.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_FETCH_ADDRESS .equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                // These literals must stay equal to RESULT_RECEIVER_EXTRA and LAT_LNG_EXTRA, which
                // the builder writes.
                ResultReceiver receiver = extras_ .getParcelable("resultReceiver");
                LatLng latLng = extras_ .getParcelable("latLng");
                super.fetchAddress(receiver, latLng);
            }
        }
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The builder targets FetchAddressIntentService_ so the action dispatch in onHandleIntent
     * runs.
     */
    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, FetchAddressIntentService_.class);
        }

        /**
         * Sets the action together with both extras; an intent missing the action is ignored by
         * onHandleIntent.
         */
        public IntentBuilder_ fetchAddress(ResultReceiver receiver, LatLng latLng) {
            action(ACTION_FETCH_ADDRESS);
            super.extra(RESULT_RECEIVER_EXTRA, receiver);
            super.extra(LAT_LNG_EXTRA, latLng);
            return this;
        }

    }

}
