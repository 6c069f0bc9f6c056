/*
 * Creates or edits one circular geofence for a device, then saves or deletes it on the server. The
 * centre comes from a long press on the map, a place picked in autocomplete or, for a new fence,
 * the first location fix; the radius is the seek bar value plus MIN_RADIUS. Save and delete both
 * fetch the device's geofence list first. The list comes back as an Otto event, is changed here
 * and posted back whole as JSON. The server's answer is then stored locally and the screen
 * finishes. The location client connects in onStart and disconnects in onStop.
 */
package com.melrolia.android.lilo.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.extra.Constants;
import com.melrolia.android.lilo.extra.WorkaroundMapFragment;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.DataManager;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.models.Geofence;
import com.melrolia.android.lilo.services.FetchAddressIntentService_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_geofence)
public class GeofenceActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    protected static final String TAG = "GeofenceActivity";

    // The seek bar progress is offset by MIN_RADIUS to get the radius
    private static final int MIN_RADIUS = 100;
    /**
     * Starting radius in metres. The seek bar starts at progress 400, so label and radius read
     * 500.
     */
    private static final int DEFAULT_RADIUS = 500;

    /**
     * Links the autocomplete launch in searchAddress to the onRequestLocation handler.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Bean
    OttoBus bus;

    @Bean
    APIManager apiManager;

    @Bean
    DataManager dataManager;

    @Bean
    NetworkManager networkManager;

    @ViewById(R.id.sv_parent)
    ScrollView scrollView;

    @ViewById(R.id.tv_title)
    TextView titleView;

    @ViewById(R.id.et_address)
    TextView addressEditTextView;

    @ViewById(R.id.et_location_name)
    TextView locationEditTextView;

    @ViewById(R.id.tv_radius)
    TextView radiusView;

    @ViewById(R.id.sb_radius)
    SeekBar radiusSeekBar;

    @ViewById(R.id.tv_radius_display)
    TextView radiusDisplayView;

    @ViewById(R.id.s_switch)
    Switch activateSwitch;

    @ViewById(R.id.tv_activate)
    TextView activateView;

    @ViewById(R.id.btn_save)
    Button saveButton;

    @ViewById(R.id.btn_delete_geofence)
    Button deleteGeofenceButton;

    @FragmentById(R.id.map)
    WorkaroundMapFragment mapFragment;

    @Extra("deviceId")
    String deviceId;

    @Extra("edit")
    boolean isEditing;

    @Extra("geofence")
    Geofence geofence;

    @Bean
    ProgressDialogHelper dialogHelper;

    /**
     * Copy of the geofence as it was when editing began. A non-null value also marks edit mode: it
     * stops location fixes from moving the fence, and onGetGeofence uses it to remove the old
     * entry from the server list.
     */
    private Geofence oldGeofenceRef;
    private GoogleMap googleMap;
    /**
     * The single circle drawn on the map. onGetGeofence reads the saved centre and radius from it.
     */
    private Circle circle;
    private GoogleApiClient googleApiClient;
    /**
     * The Handler is created while the activity is being built, so address results are delivered
     * on that thread's looper.
     */
    private AddressResultReceiver addressResultReceiver = new AddressResultReceiver(new Handler());
    private LocationRequest currentLocationRequest;
    private LocationListener mLocationListener;
    /**
     * Set by deleteGeofence. When true, onGetGeofence sends the list without adding the current
     * fence.
     */
    private boolean willDeleteGeofence = false;

    @AfterViews
    void initialize() {
        // High-accuracy request with a fastest interval of 1000 ms. It is used only for the
        // one-shot fix in requestCurrentLocation.
        currentLocationRequest = new LocationRequest();
        currentLocationRequest.setFastestInterval(1000);
        currentLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        Typeface typeface = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
            // Stops the ScrollView from intercepting touches on the map, so drag gestures pan the
            // map instead of scrolling the page.
            mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        }

        radiusSeekBar.setProgress(DEFAULT_RADIUS - MIN_RADIUS);
        radiusDisplayView.setText(String.format(getString(R.string.radius_display), (float) DEFAULT_RADIUS));
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Until a circle is drawn, moving the seek bar changes only the label. Example:
                // progress 400 gives a 500 m radius.
                progress += MIN_RADIUS; // radius minimum value is MIN_RADIUS, be careful when changing this.
                radiusDisplayView.setText(String.format(getString(R.string.radius_display), (float) progress));
                if (circle != null) {
                    circle.setRadius(progress);
                    geofence.setRadius(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A new fence starts as an empty Geofence, so the map and seek bar callbacks always have
        // an object to write into.
        if (geofence == null) {
            geofence = new Geofence();
        }

        if (isEditing) {
            titleView.setText(getString(R.string.edit_fence));
            deleteGeofenceButton.setVisibility(View.VISIBLE);
            locationEditTextView.setText(geofence.getName());
            // Calling setProgress fires the listener above. Example: a stored radius of 250 gives
            // progress 150, which the listener turns back into a 250 m label.
            radiusSeekBar.setProgress(geofence.getRadius() - MIN_RADIUS);
            radiusDisplayView.setText(String.format(getString(R.string.radius_display), (float) geofence.getRadius()));
            rememberEditedGeofence();
            // Draws nothing while the map is still loading. onMapReady draws the fence later from
            // the same object.
            setGeofenceOnMap(geofence);
            if (googleMap != null) {
                moveCameraToPosition(false, new LatLng(geofence.getLat(), geofence.getLon()), 1000, null);
            }
            // Looks up a readable address for the stored centre. It lands in the address field
            // through AddressResultReceiver.
            fetchAddress(new LatLng(geofence.getLat(), geofence.getLon()));
        }
    }

    private void rememberEditedGeofence() {
        // Copies the fields into a separate object, because the seek bar and map clicks change
        // geofence itself during the edit.
        oldGeofenceRef = new Geofence();
        oldGeofenceRef.setName(geofence.getName());
        oldGeofenceRef.setLon(geofence.getLon());
        oldGeofenceRef.setLat(geofence.getLat());
        oldGeofenceRef.setRadius(geofence.getRadius());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.register(this);
        buildGoogleApiClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which asks for the current location.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Expects googleMap to be set, since it is used without a null check; a null position does
     * nothing. With animate true, the duration and callback are used; otherwise the camera jumps
     * and both are ignored.
     */
    private void moveCameraToPosition(boolean animate, LatLng position, int duration, GoogleMap.CancelableCallback callback) {
        if (position != null) {
            LatLng zoomLocation = new LatLng(position.latitude, position.longitude);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(zoomLocation, 14.0f);
            if (animate) {
                googleMap.animateCamera(cameraUpdate, duration, callback);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    private void updateCurrentGeofence(double latitude, double longitude, int radius) {
        geofence.setLat(latitude);
        geofence.setLon(longitude);
        geofence.setRadius(radius);
    }

    /**
     * The parameter hides the field of the same name. Removing the previous circle keeps exactly
     * one circle on the map.
     */
    private void setGeofenceOnMap(Geofence geofence) {
        if (googleMap == null) {
            return;
        }
        if (circle != null) {
            circle.remove();
        }

        LatLng geofenceLocation = new LatLng(geofence.getLat(), geofence.getLon());
        circle = googleMap.addCircle(new CircleOptions()
                .center(geofenceLocation)
                .radius(geofence.getRadius())
                .strokeWidth(6)
                .strokeColor(Color.parseColor("#F7911E"))
                .fillColor(Color.parseColor("#4DF7911E")));
    }

    /**
     * Turns each geofence into an object with the keys name, lat, lon and radius. The key order
     * inside each object follows the HashMap, not the put order. An empty list gives "[]".
     */
    private String constructGeofenceJSON(ArrayList<Geofence> geofences) {
        JSONArray geofencesArray = new JSONArray();
        for (Geofence geofence : geofences) {
            Map<String, Object> geofenceMap = new HashMap<>();
            geofenceMap.put("name", geofence.getName());
            geofenceMap.put("lat", geofence.getLat());
            geofenceMap.put("lon", geofence.getLon());
            geofenceMap.put("radius", geofence.getRadius());
            geofencesArray.put(new JSONObject(geofenceMap));
        }
        return geofencesArray.toString();
    }

    @Subscribe
    public void onGetGeofence(EventsManager.GetGeofenceEvent event) {
        // The server's list is a static field on the event class, and it is edited in place.
        ArrayList<Geofence> geofences = EventsManager.GetGeofenceEvent.geofences;

        if (!willDeleteGeofence) {
            // When saving, the circle is the source of truth: its centre and radius, together with
            // the typed name, overwrite the geofence before it is added.
            geofence.setName(locationEditTextView.getText().toString());
            geofence.setLat(circle.getCenter().latitude);
            geofence.setLon(circle.getCenter().longitude);
            geofence.setRadius((int) circle.getRadius());
            geofences.add(geofence);
        }

        // In edit mode, the first list entry that equals the pre-edit snapshot is removed. Whether
        // a match is found depends on Geofence.equals. New fences skip this step.
        if (oldGeofenceRef != null) {

            // remove the current
            Geofence tobeRemoved = null;
            for (Geofence gf : geofences) {
                if (gf.equals(oldGeofenceRef)) {
                    tobeRemoved = gf;
                    break;
                }
            }
            if (tobeRemoved != null) {
                geofences.remove(tobeRemoved);
            }
        }

        String geofencesJSON = constructGeofenceJSON(geofences);
        apiManager.addGeofences(this.deviceId, geofencesJSON);
    }

    @Subscribe
    public void onAddGeofence(EventsManager.AddGeofenceEvent event) {
        // Hides the progress dialog in all cases. Only a non-null list is stored locally and
        // closes the screen; otherwise the user stays here.
        dialogHelper.hide();
        if (EventsManager.AddGeofenceEvent.geofences != null) {
            ArrayList<Geofence> savedGeofences = EventsManager.AddGeofenceEvent.geofences;
            dataManager.saveGeofences(this.deviceId, savedGeofences);
            finish();
        }
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    @Click(R.id.btn_delete_geofence)
    void deleteGeofence() {

        if (networkManager.hasInternetConnection()) {
            // Deletion reuses the save path. onGetGeofence skips the add, and the removal depends
            // on oldGeofenceRef, which is set only in edit mode.
            willDeleteGeofence = true;
            dialogHelper.create(this, "Geofence", "Deleting...");
            apiManager.getGeofence(this.deviceId);
        } else {
            UtilityManager.getInstance().createInstantDialog(this,
                    getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
        }
    }

    @Click(R.id.btn_save)
    void saveGeofence() {

        // The location name is the only required field; an empty name shows an error and sends
        // nothing.
        if (locationEditTextView.getText().length() > 0) {

            if (networkManager.hasInternetConnection()) {
                dialogHelper.create(this, "Geofence", "Saving...");
                // The save continues in onGetGeofence once the current list arrives.
                apiManager.getGeofence(this.deviceId);
            } else {
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
            }

        } else {
            UtilityManager.getInstance().createInstantDialog(this,
                    getString(R.string.lbl_title_error), getString(R.string.error_required_fields));
        }
    }

    @Click(R.id.et_address)
    void searchAddress() {
        try {
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        }
    }

    @OnActivityResult(PLACE_AUTOCOMPLETE_REQUEST_CODE)
    protected void onRequestLocation(int resultCode, Intent data) {
        super.onActivityResult(PLACE_AUTOCOMPLETE_REQUEST_CODE, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picked place's address fills the field. The camera animates there over 2000 ms,
            // and the long-press path then moves the fence there with the seek bar's radius.
            final Place place = PlaceAutocomplete.getPlace(this, data);

            // Display address on EditText.
            addressEditTextView.setText(place.getAddress());

            // Move camera to position.
            moveCameraToPosition(true, place.getLatLng(), 2000, null);

            // Update geofence info and draw it on map.
            onMapLongClick(place.getLatLng());
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            // On an autocomplete error only the status is logged. Any other result code, such as a
            // cancel, does nothing.
            Status status = PlaceAutocomplete.getStatus(this, data);
            Log.i(TAG, status.getStatusMessage());
        }
    }

    private void requestCurrentLocation() {
        // Called from onConnected. Without a connection or location permission, no fix is
        // requested and a new fence keeps its initial values.
        if (!googleApiClient.isConnected()) {
            return;
        }

        if (UtilityManager.getInstance().hasLocationPermission(this)) {
            // Single-use listener: enables the my-location layer, centres a new geofence's
            // default circle on the fix, then unregisters itself.
            mLocationListener = new LocationListener() {
                @Override
                @SuppressLint("MissingPermission")
                public void onLocationChanged(final Location location) {

                    if (googleMap != null) {
                        googleMap.setMyLocationEnabled(true);
                    }

                    // The camera zooms to the user only for a new fence, so an edited fence stays
                    // in view.
                    if (oldGeofenceRef == null && googleMap != null) {
                        final LatLng curr_location = new LatLng(location.getLatitude(), location.getLongitude());
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(curr_location, 15);
                        googleMap.moveCamera(cameraUpdate);
                    }
                    setDefaultGeofence(location);

                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                }
            };

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, currentLocationRequest, mLocationListener);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Same default placement as the single-use listener. Afterwards the activity itself is
        // removed as a listener.
        setDefaultGeofence(location);
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    /**
     * Example: a fix at 1.5, 2.5 with seek bar progress 400 gives a fence centred there with a 500
     * m radius.
     */
    private void setDefaultGeofence(Location location) {
        // Applies only to a new geofence. The radius is the one the seek bar shows.
        if (location != null && oldGeofenceRef == null) {
            LatLng defaultLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            int radius = radiusSeekBar.getProgress() + MIN_RADIUS;
            updateCurrentGeofence(defaultLatLng.latitude, defaultLatLng.longitude, radius);
            setGeofenceOnMap(geofence);
            moveCameraToPosition(false, new LatLng(geofence.getLat(), geofence.getLon()), 1000, null);
        }
    }

    private void fetchAddress(LatLng latLng) {
        FetchAddressIntentService_.intent(this).fetchAddress(addressResultReceiver, latLng).start();
    }

    // BEGIN -- GOOGLE API CALLBACKS FOR LOCATION UPDATES AND MAP ACTIONS

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this runs, setGeofenceOnMap draws nothing and the camera calls in initialize are
        // skipped.
        this.googleMap = googleMap;

        if (UtilityManager.getInstance().hasLocationPermission(this)) {
            googleMap.setMyLocationEnabled(true);
        }

        // The built-in location button and compass are hidden, while the blue location dot stays
        // on when permission was granted.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setOnMapLongClickListener(this);

        // Draws and centres on the current geofence. In edit mode that is the stored fence; for a
        // new fence it is whatever position it holds until a location fix arrives.
        setGeofenceOnMap(geofence);
        moveCameraToPosition(false, new LatLng(geofence.getLat(), geofence.getLon()), 1000, null);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // The radius is the one the seek bar shows. The new circle replaces any earlier one.
        int radius = radiusSeekBar.getProgress() + MIN_RADIUS;
        updateCurrentGeofence(latLng.latitude, latLng.longitude, radius);
        setGeofenceOnMap(geofence);
    }

    /**
     * Registers this activity for connection and failure callbacks, using only the location API.
     * Called in onCreate, before onStart connects the client.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "on connected");
        requestCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        // Reconnects at once after a suspension, so onConnected runs again and requests a new fix.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Writes the address from FetchAddressIntentService into the address field. The value
            // is stored under Constants.RESULT_DATA_KEY.
            String address = resultData.getString(Constants.RESULT_DATA_KEY);
            addressEditTextView.setText(address);
        }
    }
    // END -- GOOGLE API CALLBACKS FOR LOCATION UPDATES AND MAP ACTIONS
}
