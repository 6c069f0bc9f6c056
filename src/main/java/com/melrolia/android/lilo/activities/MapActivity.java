/*
 * Shows the user's devices as markers on a Google map, with a slide-up profile panel for the
 * chosen device, a device list, geofence and location-accuracy circles, and a notification badge
 * that is polled. Requests go out through apiManager, and their results come back as Otto events
 * to the @Subscribe methods. Those methods clear the in-flight flags, store data in dataManager
 * and redraw the map. A device reply rebuilds the markers through addDevicesToMap and then asks
 * for geofences, whose reply draws the circles. The camera is fitted only once every marker icon
 * has become a map marker, using the user's one-shot location fix as well. Map calls depend on
 * googleMap from onMapReady, and the panel's hidden offset is measured on the first layout.
 */
package com.melrolia.android.lilo.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.MapViewMode;
import com.melrolia.android.lilo.enums.Screen;
import com.melrolia.android.lilo.enums.Source;
import com.melrolia.android.lilo.fragments.SendMessageDialogFragment_;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.Constants;
import com.melrolia.android.lilo.managers.DataManager;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.managers.Utils;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.models.DeviceMarker;
import com.melrolia.android.lilo.models.DeviceMarkerCallback;
import com.melrolia.android.lilo.models.Geofence;
import com.melrolia.android.lilo.services.FetchAddressIntentService_;
import com.melrolia.android.lilo.views.MarkerView;
import com.melrolia.android.lilo.views.NotificationIconView;
import com.melrolia.android.lilo.views.ProfileListView;
import com.melrolia.android.lilo.views.ProfileView;
import com.melrolia.android.lilo.views.behaviors.DisableSwipeBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_map)
public class MapActivity extends SideMenuActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, ProfileView.Delegate {
    protected static final String TAG = "MapActivity";

    private static final int DP_MIN_PADDING = 8;
    /**
     * Used by adjustMapView, after conversion to pixels, as the edge padding for the bounds fit,
     * so markers near the edge stay fully visible.
     */
    private static final int DP_MARKER_HEIGHT = 105;

    /**
     * Lets the notification extra in onResume open NotificationsActivity only once for this
     * instance, even though onResume runs again each time the user returns.
     */
    private boolean intentConsumed = false;

    @FragmentById(R.id.map)
    MapFragment mapFragment;

    @Bean
    OttoBus bus;

    @ViewById(R.id.ibtn_refresh)
    ImageButton btnRefresh;

    @ViewById(R.id.ibtn_devices)
    ImageButton btnDevices;

    @ViewById(R.id.ibtn_locate)
    ImageButton btnLocate;

    @ViewById(R.id.v_marker_template)
    MarkerView markerTemplateView;

    @ViewById(R.id.profile_view)
    ProfileView profileView;

    @ViewById(R.id.profile_list_view)
    ProfileListView profileListView;

    @ViewById(R.id.v_notification_icon)
    NotificationIconView notificationIconView;

    @ViewById(R.id.root_view)
    ViewGroup rootView;

    @Bean
    APIManager apiManager;

    @Bean
    DataManager dataManager;

    @Bean
    NetworkManager networkManager;

    @Bean
    ProgressDialogHelper dialogHelper;

    /**
     * Filled in addDevicesToMap before each icon is made, while mapMarkers fills from the icon
     * callbacks (at once on a cached image); equal sizes mean all markers are on the map.
     */
    private ArrayList<DeviceMarker> deviceMarkers = new ArrayList<>();
    private ArrayList<Marker> mapMarkers = new ArrayList<>();
    /**
     * Geofence circles drawn by addGeofencesToMap, which removes them at the start of each redraw.
     */
    private ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Dashed accuracy circles for devices whose location source is LBS; addDevicesToMap removes
     * them before markers are rebuilt.
     */
    private ArrayList<Circle> lbsCircles = new ArrayList<>();
    private MapViewMode currentView = MapViewMode.CENTER_FIT_DEVICES;
    /**
     * Measured height of the profile panel in pixels. It serves as the panel's translationY when
     * hidden, the map's bottom padding when shown, and the distance the three map buttons shift.
     */
    private float profileViewOffset = 0;
    /**
     * Flipped, not assigned, by showProfileView and hideProfileView, so each must only run in the
     * opposite state; every caller checks this flag first.
     */
    private boolean isProfileViewHidden = true;
    /**
     * Makes the "no watches" dialog appear at most once while this activity instance lives,
     * however often an empty device list arrives.
     */
    private boolean noWatchesErrorShown = false;
    /**
     * Null until onMapReady; methods that touch the map either check it or run only after a marker
     * or panel action that needs the map.
     */
    @Nullable
    private GoogleMap googleMap;
    /**
     * True after each onResume, so the first bounds fit moves the camera without animation;
     * adjustMapView clears it after that fit.
     */
    private boolean justResumed = true;


    /**
     * Rebuilt on each requestCurrentLocation call, and removes itself after its first fix, so
     * location is read once per connection.
     */
    LocationListener mLocationListener;

    /**
     * Intent extra that opens the device list on resume; closeDeviceProfiles resets it so later
     * resumes show the map.
     */
    @Extra("showDevices")
    boolean showDevices = false;

    private GoogleApiClient googleApiClient;
    private LocationRequest currentLocationRequest;
    private Device selectedDevice;
    /**
     * Decoded once in onCreate; the code uses only its scaled width and height, as the marker icon
     * size and as the panel padding offset.
     */
    private Bitmap liloMarker;
    /**
     * Marker whose info window was shown last; setDeviceProfile hides it before showing the new
     * one, and hideProfileView uses it to decide whether to recenter.
     */
    DeviceMarker lastClickedMarker;
    /**
     * Null while no poll runs; startNotificationLoop creates it and onStop removes and nulls it.
     */
    private Runnable notificationLoop;
    private final Handler notificationHandler = new Handler();
    Snackbar listenSnackbar;
    Snackbar syncSnackbar;
    private DisplayMetrics metrics;

    /**
     * The bus registers here and unregisters in onDestroy, so event handlers fire only while the
     * activity exists. The client is built here but connects in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.register(this);
        buildGoogleApiClient();
        metrics = getResources().getDisplayMetrics();
        liloMarker = BitmapFactory.decodeResource(getResources(), R.drawable.lilo_marker);
    }

    /**
     * Stores dataManager state each time the screen leaves the foreground, so it holds even if the
     * process ends before onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
        savePreferences();
    }

    /**
     * The client reports to this activity: onConnected starts the location request, and
     * onConnectionSuspended reconnects.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Connecting here pairs with the disconnect in onStop; the notification poll starts at once
     * and repeats while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
        startNotificationLoop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        // The badge poll stops with the screen; onStart starts it again.
        notificationHandler.removeCallbacks(notificationLoop);
        notificationLoop = null;
    }

    /**
     * Runs each time the screen returns. It refreshes an open profile panel, handles a launch from
     * a notification, reloads devices once the map exists, and sets list visibility from
     * showDevices.
     */
    @Override
    protected void onResume() {
        super.onResume();
        justResumed = true;
        checkProfileView();
        // Only an intent carrying this boolean extra as true opens the notifications screen, and
        // intentConsumed keeps it to one time per instance.
        if (!intentConsumed && getIntent() != null && getIntent().getBooleanExtra("com.google.android.gms.location.sample.locationaddress.FROM_NOTIF", false)) {
            intentConsumed = true;
            Intent intent = new Intent(this, NotificationsActivity.class);
            startActivity(intent);
        }
        // Before onMapReady no reload is made here; onMapReady makes the first getDevices call
        // itself.
        if (googleMap != null) {
            getDevices(false);
        }
        if (showDevices) {
            openDeviceProfiles();
        } else {
            closeDeviceProfiles();
        }

        // Clears every notification this app has posted, since the user is now looking at the app.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Only a visible panel is refreshed; a hidden one is filled anew by setDeviceProfile when it
     * opens.
     */
    private void checkProfileView() {
        if (!isProfileViewHidden) {
            profileView.refreshInfo();
        }
    }

    /**
     * Ignored while a listen request is pending; onMonitorDevice clears isListeningToDevice and
     * dismisses the snackbar shown here.
     */
    @Override
    public void onListenClicked(final Device device) {
        if (isListeningToDevice) {
            return;
        }
        if (networkManager.hasInternetConnection()) {
            isListeningToDevice = true;
            setupListenSnackbar();
            apiManager.monitorDevice(device.getDeviceId());
        } else {
            UtilityManager.getInstance().createInstantDialog(this,
                    getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
        }
    }

    /**
     * Opens the generated message dialog for this device, passing the device id as its argument.
     */
    @Override
    public void onMessageClicked(Device device) {
        SendMessageDialogFragment_.builder().deviceId(device.getDeviceId()).build().show(getSupportFragmentManager(), "message");
    }


    /**
     * Runs after the views are bound. It starts async map loading, sets up the one-shot location
     * request, measures the profile panel, wires the device list, and starts the user fetch and
     * push registration.
     */
    @AfterViews
    @Override
    void initialize() {
        super.initialize();

        // prepare google map object
        mapFragment.getMapAsync(this);

        // initialize location request
        currentLocationRequest = new LocationRequest();
        // Set the fastest update interval to 60 seconds
        currentLocationRequest.setFastestInterval(60000);
        currentLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The panel's height is known only after layout, so this listener waits for the first
        // pass, records it as profileViewOffset, then removes itself so it runs just once.
        profileView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Before API 16 only the old removal method exists; both versions remove
                        // this same listener.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            profileView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            profileView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        profileViewOffset = profileView.getMeasuredHeight();
                        // Moves the panel fully off the bottom by its own height with no
                        // animation, matching isProfileViewHidden's starting value of true.
                        hideProfileViewAfterInit();
                    }
                });

        // Choosing a device in the list hides the list and opens that device's profile panel.
        profileListView.setProfileListener(new ProfileListView.ProfileListListener() {
            @Override
            public void onItemClick(Device device) {
                closeDeviceProfiles();
                setDeviceProfile(device);
            }
        });

        fetchUser();
        registerPushNotificationToken();
    }

    private void hideProfileViewAfterInit() {
        profileView.setTranslationY(profileViewOffset);
    }

    private void fetchUser() {
        apiManager.getUser();
    }

    /**
     * Keeps the last good user; a null user in the event leaves dataManager unchanged.
     */
    @Subscribe
    public void onGetUser(EventsManager.GetUserEvent event) {
        if (event.user != null) {
            dataManager.setUser(event.user);
        }
    }

    /**
     * Answer to getDevices. It clears isGettingDevices so the next refresh can go out, then either
     * empties the screen or redraws markers and asks for geofences.
     */
    @Subscribe
    public void onGetDevices(EventsManager.GetDevicesEvent event) {
        isGettingDevices = false;
        List<Device> devices = event.devices;
        // Null and empty are treated alike: the map, the stored devices and the list are all
        // emptied.
        if (devices == null || devices.isEmpty()) {
            if (googleMap != null) {
                googleMap.clear();
            }
            dataManager.saveDevices(new ArrayList<Device>());
            profileListView.addDevices(new ArrayList<Device>());

            // The pairing prompt shows only when the server answered with success; other status
            // codes just leave the screen empty.
            if (event.statusCode == Constants.STATUS_CODE_SUCCESS) {
                if (!noWatchesErrorShown) {
                    UtilityManager.getInstance().createInstantDialog(MapActivity.this,
                            "",
                            getString(R.string.err_no_watches),
                            getString(R.string.lbl_pair),
                            getString(android.R.string.cancel),
                            new Runnable() {
                                @Override
                                public void run() {
                                    AddDeviceActivity_.intent(MapActivity.this).start();
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                }
                // Set even when the dialog was already shown before, so later empty replies stay
                // silent.
                noWatchesErrorShown = true;
            }
        } else {
            // Devices are stored before processDevices, because addDevicesToMap reads the stored
            // list from dataManager, not the event list.
            dataManager.saveDevices(devices);
            processDevices(devices);
            getGeofences();

            // If a device was selected, its panel is refreshed with the new data, matched by
            // device id ignoring case. A selected id that is missing leaves the panel as it was.
            if (profileView != null && selectedDevice != null) {
                for (Device device : devices) {
                    if (device.getDeviceId().equalsIgnoreCase(selectedDevice.getDeviceId())) {
                        setDeviceProfile(device);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Answer to syncDevices. A null list counts as failure, leaving syncedDevices at 0, and the
     * refresh button is enabled again in every case.
     */
    @Subscribe
    public void onSyncDevices(EventsManager.SyncDevicesEvent event) {
        isSyncingDevices = false;
        List<Device> devices = event.devices;

        int syncedDevices = 0;
        if (devices != null) {
            dataManager.saveDevices(devices);
            processDevices(devices);

            // Counted from the same list that was just stored, so the snackbar text below matches
            // what the map shows.
            syncedDevices = checkSyncedDevices(devices);

            getGeofences();

            if (profileView != null && selectedDevice != null) {
                for (Device device : devices) {
                    if (device.getDeviceId().equalsIgnoreCase(selectedDevice.getDeviceId())) {
                        setDeviceProfile(device);
                        break;
                    }
                }
            }
        }

        btnRefresh.setEnabled(true);

        if (syncSnackbar != null && syncSnackbar.isShownOrQueued()) {
            // The snackbar closes only when every device synced; otherwise it stays with a failure
            // text and a dismiss action. E.g. 3 devices with 0 synced show err_failed_to_sync,
            // with 1 synced err_failed_to_sync_some; a single device always shows
            // err_failed_to_sync_1, and a failed sync (no list) err_failed_to_sync.
            if (devices != null && syncedDevices == devices.size()) {
                syncSnackbar.dismiss();
            } else {
                if (devices == null || devices.size() > 1) {
                    syncSnackbar.setText(syncedDevices == 0 ? R.string.err_failed_to_sync : R.string.err_failed_to_sync_some);
                } else {
                    syncSnackbar.setText(R.string.err_failed_to_sync_1);
                }

                syncSnackbar.setAction(R.string.dismiss, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        syncSnackbar.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Counts devices whose isSynced() is true; for instance, a list of synced, unsynced, synced
     * gives 2, and an empty list gives 0.
     */
    private int checkSyncedDevices(List<Device> devices) {
        int result = 0;
        for (Device device : devices) {
            result += device.isSynced() ? 1 : 0;
        }
        return result;

    }

    /**
     * Stops overlapping geofence requests; onGetGeofences clears it when the reply arrives.
     */
    private boolean isGettingGeofences = false;
    private void getGeofences() {
        if (isGettingGeofences) {
            return;
        }
        isGettingGeofences = true;
        apiManager.getGeofences();
    }

    /**
     * The list view gets the passed devices, while the map draws dataManager's stored list, which
     * callers have just saved from the same data.
     */
    void processDevices(List<Device> devices) {
        if (devices != null) {
            profileListView.addDevices(devices);
            addDevicesToMap(dataManager.getDevices());
        }
    }

    /**
     * Merges into the stored map with putAll, so a device id missing from the reply keeps its old
     * geofences in dataManager. A null map leaves both the data and the circles unchanged.
     */
    @Subscribe
    public void onGetGeofences(EventsManager.GetGeofencesEvent event) {
        isGettingGeofences = false;

        if (event.geofenceMap != null) {
            dataManager.getGeofenceMap().putAll(event.geofenceMap);
            addGeofencesToMap(event.geofenceMap);
        }
    }

    /**
     * Set alongside googleMap; adjustCamera needs both before it moves the camera.
     */
    private boolean mapReady;

    /**
     * Stores the map, hides the built-in location, compass and toolbar controls, routes marker and
     * map clicks here, and starts the first device load.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        mapReady = true;
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        // The info window is a TextView holding a single space. setDeviceProfile calls
        // showInfoWindow on the chosen marker, so the selected marker shows this small empty
        // window.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                TextView txt = new TextView(MapActivity.this);
                txt.setText(" ");
                return txt;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

        });
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        getDevices(false);
    }

    /**
     * Finds the DeviceMarker by comparing map marker ids and opens its profile. Returning true
     * consumes the click, so the map does not run its default camera move or info window.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        Log.d(TAG, "marker click " + marker.getTitle() + " " + marker.getId());
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        for (DeviceMarker deviceMarker : deviceMarkers) {
            Log.d(TAG, "device marker click " + deviceMarker.getDevice().getName() + " " + deviceMarker.getMarker().getId());
            if (marker.getId().equals(deviceMarker.getMarker().getId())) {
                    setDeviceProfile(deviceMarker.getDevice());
                    lastClickedMarker = deviceMarker;
                    break;
            }
        }
        return true;
    }

    /**
     * A tap on the empty map closes an open profile panel; with the panel hidden the tap does
     * nothing.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (!isProfileViewHidden) {
            hideProfileView(true);
        }
    }

    /**
     * Receives the address lookup result. The Handler is created with the activity on the main
     * thread, so the result can update the profile view directly.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Display the address string sent from the intent service.
            String addressData = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
            profileView.setLocation(addressData);
        }
    }

    private AddressResultReceiver addressResultReceiver = new AddressResultReceiver(new Handler());

    /**
     * Starts the generated intent service, which replies through addressResultReceiver; each call
     * starts a new lookup.
     */
    private void fetchAddress(LatLng latLng) {
        FetchAddressIntentService_
                .intent(this)
                .fetchAddress(addressResultReceiver, latLng)
                .start();
    }

    /**
     * Does nothing while the Play services client is not connected; onConnected calls it again
     * once the connection is up.
     */
    private void requestCurrentLocation() {
        if (googleApiClient.isConnected()) {
            // request the current location of the user
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without fine or coarse location, permission is asked for and the method returns.
                // onRequestPermissionsResult calls it again if the first result is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
                return;
            }

            // Stores the fix for adjustMapView and turns on the map's my-location layer. It refits
            // only once all markers are on the map, then unregisters itself.
            mLocationListener = new LocationListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;
                    if (googleMap != null) {
                        googleMap.setMyLocationEnabled(true);
                    }
                    // The same completeness test as in addDevicesToMap, so a fix that arrives
                    // first does not fit the view to a partial set of markers.
                    if (deviceMarkers.size() > 0 && deviceMarkers.size() == mapMarkers.size()) {
                        adjustMapView();
                    }
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                    }
                }
            };

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, currentLocationRequest, mLocationListener);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "On connected");
        requestCurrentLocation();
    }

    /**
     * Reconnecting at once; once connected, onConnected asks for location again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "On connection suspended");
        // Retry
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "On connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Camera moves go through here so that none happen before the map is ready. The animated path
     * uses the given duration in ms and an optional callback.
     */
    private void adjustCamera(boolean animate, CameraUpdate cameraUpdate, int duration, GoogleMap.CancelableCallback cancelableCallback) {
        if (googleMap == null || !mapReady) {
            return;
        }

        if (animate) {
            googleMap.animateCamera(cameraUpdate, duration, cancelableCallback);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Fills the profile panel for the device, slides it in if hidden, centers on the device and
     * shows its marker's info window. A null device is ignored.
     */
    private void setDeviceProfile(Device device) {
        if (device == null) {
            return;
        }

        selectedDevice = device;
        profileView.setDateView(device.getLastActiveDate());
        profileView.setDeviceElements(device);

        if (isProfileViewHidden) {
            showProfileView();
            // Bottom padding becomes the panel height less the marker height; for instance, a 600
            // px panel with a 150 px marker gives 450 px. This replaces the padding set in
            // showProfileView.
            int markerHeight = liloMarker.getScaledHeight(metrics);
            googleMap.setPadding(0, 0, 0, (int) profileViewOffset - markerHeight);
        }

        // Centering also starts the address lookup whose result fills the panel's location line.
        centerMarker(device);
        if (lastClickedMarker != null && lastClickedMarker.getMarker() != null) {
            lastClickedMarker.getMarker().hideInfoWindow();
        }

        // Looks for the marker by device id; the first match shows its info window. A device with
        // no map marker yet shows none.
        for (DeviceMarker deviceMarker : deviceMarkers) {
            if (deviceMarker.getDevice().getDeviceId().equals(device.getDeviceId())) {
                if (deviceMarker.getMarker() != null) {
                    deviceMarker.getMarker().showInfoWindow();
                }
                break;
            }
        }
    }

    /**
     * Moves the camera over 500 ms to the device's stored coordinates, and starts reverse
     * geocoding for the same point.
     */
    private void centerMarker(final Device device) {
        if (device == null) {
            return;
        }
        LatLng latlng = new LatLng(device.getLat(), device.getLon());
        fetchAddress(latlng);
        adjustCamera(true, CameraUpdateFactory.newLatLng(latlng), 500, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Slides the panel from profileViewOffset to 0 over 300 ms and gives the map matching bottom
     * padding.
     */
    private void showProfileView() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(profileView, "translationY", profileViewOffset, 0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        isProfileViewHidden = !isProfileViewHidden;

        profileView.scrollToMiddle();
        googleMap.setPadding(0, 0, 0, (int) profileViewOffset);

        // The buttons rise by the panel height so they stay above it; hideProfileView moves them
        // back by the same amount, so calls must alternate.
        btnDevices.setY(btnDevices.getY() - profileViewOffset);
        btnLocate.setY(btnLocate.getY() - profileViewOffset);
        btnRefresh.setY(btnRefresh.getY() - profileViewOffset);
    }

    @Click(R.id.iv_close)
    void hideProfileView() {
        hideProfileView(true);
    }

    /**
     * animate=false jumps the panel straight to its hidden offset. Either way the map padding is
     * cleared and the buttons move down.
     */
    void hideProfileView(boolean animate) {
        if (animate) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(profileView, "translationY", 0, profileViewOffset);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        } else {
            profileView.setTranslationY(profileViewOffset);
        }

        isProfileViewHidden = !isProfileViewHidden;
        googleMap.setPadding(0, 0, 0, 0);

        // Recenters on the device that was shown before selectedDevice is cleared below, now that
        // there is no bottom padding.
        if (lastClickedMarker != null) {
            centerMarker(selectedDevice);
        }

        btnDevices.setY(btnDevices.getY() + profileViewOffset);
        btnLocate.setY(btnLocate.getY() + profileViewOffset);
        btnRefresh.setY(btnRefresh.getY() + profileViewOffset);
        selectedDevice = null;
    }

    /**
     * Blocks repeated listen taps; set in onListenClicked and cleared in onMonitorDevice.
     */
    private boolean isListeningToDevice = false;

    /**
     * Answer to monitorDevice. It clears the pending flag and snackbar, then acts on the status
     * code for the device now shown in the profile panel.
     */
    @Subscribe
    public void onMonitorDevice(EventsManager.MonitorDeviceEvent event) {
        isListeningToDevice = false;
        if (listenSnackbar != null && listenSnackbar.isShownOrQueued()) {
            listenSnackbar.dismiss();
        }
        // Taken from the panel, not from the request, so it is whichever device the panel shows
        // when the reply comes back.
        Device device = profileView.getDevice();

        int statusCode = event.statusCode;
        String errorCode = event.statusExtra;

        switch (statusCode) {
            case Constants.STATUS_CODE_SUCCESS:
                // Success places a call only if call permission is held. A missing device or empty
                // mobile number opens the profile editor so the number can be entered.
                if (UtilityManager.getInstance().hasCallPermission(this)) {
                    if (device == null || TextUtils.isEmpty(device.getMobileNo())) {
                        UtilityManager.getInstance().showEditDeviceProfileDialog(this, device);
                    } else {
                        UtilityManager.getInstance().callMobile(this, device.getMobileNo());
                    }
                }
                break;

            case Constants.STATUS_CODE_UNAUTHORIZED_SENDER:
                // Detail codes other than the unverified-number code are handled as follows: a
                // watch with a different owner reloads the devices, and a missing watch number
                // opens the profile editor. Any other detail code does nothing.
                if (errorCode != null && !errorCode.equals(Constants.STATUS_CODE_UNVERIFIED_NUMBER)) {
                    if (errorCode.equals(Constants.STATUS_CODE_WATCH_DIFFERENT_OWNER)) {
                        getDevices(false);

                    } else if (errorCode.equals(Constants.STATUS_CODE_NO_WATCH_NUMBER)) {
                        UtilityManager.getInstance().showEditDeviceProfileDialog(this, device);
                    }

                } else {
                    // A null detail or the unverified-number code asks the user to confirm their
                    // own number, offering to open MyProfileActivity.
                    UtilityManager.getInstance().createInstantDialog(this, "Error",
                            getString(R.string.err_listen_need_confirmed),
                            getString(R.string.set),
                            getString(android.R.string.cancel),
                            new Runnable() {
                                @Override
                                public void run() {
                                    MyProfileActivity_.intent(MapActivity.this).start();
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                }

                break;

            // Not found opens a help dialog for a watch that cannot be reached, with a link to a
            // support page.
            case Constants.STATUS_CODE_NOT_FOUND:
                UtilityManager.getInstance()
                        .showNeedHelpDialog(this,
                                R.string.lbl_title_watch,
                                R.string.error_device_not_found,
                                "https://support.example/faq/topics/watch-online?app=1");
                break;

            // Any other status shows the generic error dialog, whose message is the no-internet
            // text.
            default:
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_error), getString(R.string.lbl_title_no_internet));
                break;
        }
    }

    /**
     * A count of 0 hides the badge number; any positive count shows it.
     */
    @Subscribe
    public void onNotificationCountResponse(EventsManager.NotificationCountReceivedEvent event) {
        final int count = event.count;
        notificationIconView.setNotificationCount(count);
        notificationIconView.setCountVisibility(count > 0);
    }

    /**
     * Deleting a device closes its open profile panel so it no longer shows removed data.
     */
    @Subscribe
    public void onDeleteDevice(EventsManager.DeleteDeviceEvent event) {
        if (!isProfileViewHidden) {
            hideProfileView(true);
        }
    }

    /**
     * Rebuilds every device marker. Each DeviceMarker is listed first, then its icon callback adds
     * the map marker, and the view is fitted when the two lists reach the same size.
     */
    public void addDevicesToMap(ArrayList<Device> devices) {
        if (googleMap == null) {
            return;
        }
        // clear removes every marker and circle, geofence circles included; those come back when
        // the geofence reply calls addGeofencesToMap.
        googleMap.clear();
        mapMarkers.clear();
        deviceMarkers.clear();

        // Circle.remove on circles already cleared has no further effect on the map; the list is
        // emptied so addLbsCircles starts fresh.
        for (Circle circle : lbsCircles) {
            circle.remove();
        }
        lbsCircles.clear();

        for (int i = 0; i < devices.size(); i++) {
            final Device device = devices.get(i);
            DeviceMarker deviceMarker = new DeviceMarker(devices.get(i));
            deviceMarkers.add(deviceMarker);
            // The icon is generated at the marker bitmap's size scaled to the screen density;
            // DeviceMarkerCallback is given the map so it can add the marker.
            deviceMarker.generateMapMarkerIcon(this, liloMarker.getScaledWidth(metrics), liloMarker.getScaledHeight(metrics), new DeviceMarkerCallback(googleMap) {
                @Override
                protected void handleMarker(final Marker marker) {
                    mapMarkers.add(marker);
                    MapActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Icons are usually generated asynchronously, so the view is fitted
                            // once every listed DeviceMarker has produced its map Marker; equal
                            // list sizes mark that point.
                            if (deviceMarkers.size() == mapMarkers.size()) {
                                adjustMapView();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds one dashed circle per device whose source matches the LBS name, ignoring case. Devices
     * with a null source get none.
     */
    public void addLbsCircles(ArrayList<Device> devices) {
        lbsCircles.clear();
        for (Device device : devices) {
            if (device.getSrc() != null && device.getSrc().equalsIgnoreCase(Source.LBS.getName())) {
                int fillColor = getResources().getColor(R.color.cl_device_9_10);
                int strokeColor = getResources().getColor(R.color.cl_device_9_50);
                // The radius is in metres, from the device's display accuracy cut to a whole
                // number by longValue; for instance, 152.7 becomes 152.
                Circle circle = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(device.getLat(), device.getLon()))
                        .radius(device.getDisplayAccuracy().longValue())
                        .strokeWidth(6)
                        .strokePattern(Arrays.asList(new Dash(15), new Gap(15)))
                        .strokeColor(strokeColor)
                        .fillColor(fillColor));
                lbsCircles.add(circle);
            }
        }
    }

    /**
     * Removes the previous geofence circles, then draws each activated geofence of every device
     * still in the stored list, tinted with that device's color. It ends by redrawing the LBS
     * circles.
     */
    public void addGeofencesToMap(HashMap<String, List<Geofence>> geofenceMap) {
        for (Circle circle : circles) {
            circle.remove();
        }
        circles.clear();

        if (googleMap == null) {
            return;
        }

        // Keys are device ids; entries for devices no longer stored are skipped, so removed
        // devices leave no circles.
        for (Map.Entry<String, List<Geofence>> entry : geofenceMap.entrySet()) {
            String deviceId = entry.getKey();
            Device matchDevice = null;
            boolean isDeviceListed = false;
            for (Device device : dataManager.getDevices()) {
                if (deviceId.equals(device.getDeviceId())) {
                    isDeviceListed = true;
                    matchDevice = device;
                    break;
                }
            }

            if (isDeviceListed) {
                for (Geofence geofence : entry.getValue()) {
                    // Only activated geofences are drawn; the radius is passed to the map in
                    // metres.
                    if (geofence.isActivated()) {
                        LatLng latLng = new LatLng(geofence.getLat(), geofence.getLon());
                        Circle circle = googleMap.addCircle(new CircleOptions()
                                .center(latLng)
                                .radius(geofence.getRadius())
                                .strokeWidth(6));
                        circles.add(circle);

                        if (matchDevice.getDeviceColor() != null) {
                            int color = matchDevice.getDeviceColor().getColor();
                            circle.setStrokeColor(color);
                            // The fill is the device color at alpha 0x4D (77 of 255). For
                            // instance, 0xFF2196F3 masks to 0x2196F3, is formatted as "#2196F3",
                            // and becomes "#4D2196F3".
                            circle.setFillColor(Color.parseColor("#4D" + String.format("#%06X", (0xFFFFFF & color)).substring(1)));
                        }
                    }
                }
            }
        }

        // LBS circles are drawn last, from the stored devices, so they follow every geofence
        // redraw.
        addLbsCircles(dataManager.getDevices());
    }

    /**
     * Only one device request runs at a time; onGetDevices clears the flag. The no-internet dialog
     * shows only when the caller asks for it, which user taps do.
     */
    private boolean isGettingDevices = false;
    private void getDevices(boolean showNoNetworkError) {
        if (isGettingDevices) {
            return;
        }
        if (networkManager.hasInternetConnection()) {
            isGettingDevices = true;
            apiManager.getDevices();
        } else {
            if (showNoNetworkError) {
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
            }
        }
    }

    /**
     * Set while a sync request is pending and cleared in onSyncDevices; it also keeps the refresh
     * button disabled until then.
     */
    private boolean isSyncingDevices;

    @SuppressLint("ResourceAsColor")
    private void syncDevices(boolean showNoNetworkError) {
        if (isSyncingDevices) {
            return;
        }

        if (networkManager.hasInternetConnection()) {
            isSyncingDevices = true;
            apiManager.syncDevices();
            // The button stays disabled until onSyncDevices enables it again.
            btnRefresh.setEnabled(false);

            setupSyncSnackbar();
        } else {
            if (showNoNetworkError) {
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
            }

            // When offline the button is enabled again and any old sync snackbar is dismissed,
            // since no reply will come to update it.
            btnRefresh.setEnabled(true);
            if (syncSnackbar != null && syncSnackbar.isShownOrQueued()) {
                syncSnackbar.dismiss();
            }
        }
    }

    /**
     * Shows an indefinite "locating" snackbar that onSyncDevices later dismisses or changes to a
     * failure message. Swiping it away is blocked by the layout listener below.
     */
    private void setupSyncSnackbar() {
        syncSnackbar = Snackbar.make(rootView, R.string.lbl_locating_watches, Snackbar.LENGTH_INDEFINITE);
        final View layout = syncSnackbar.getView();
        syncSnackbar.setActionTextColor(Color.WHITE);
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        layout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        syncSnackbar.show();

        // This local rootView is the android.R.id.content frame and hides the rootView field
        // within this method.
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                        // The behavior is only applied when the parent is a CoordinatorLayout; the
                        // listener removes itself after its first call either way.
                        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                            ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(new DisableSwipeBehavior());
                            rootView.setLayoutParams(layoutParams);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * Same setup as the sync snackbar, with the "contacting watch" text; onMonitorDevice dismisses
     * it.
     */
    private void setupListenSnackbar() {
        listenSnackbar = Snackbar.make(rootView, R.string.lbl_contacting_watch, Snackbar.LENGTH_INDEFINITE);
        final View layout = listenSnackbar.getView();
        listenSnackbar.setActionTextColor(Color.WHITE);
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        layout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        listenSnackbar.show();

        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                            ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(new DisableSwipeBehavior());
                            rootView.setLayoutParams(layoutParams);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * Posts the first poll at once; each run asks for the notification count and posts itself
     * again.
     */
    private void startNotificationLoop() {
        // Null until started and again after onStop removes it, so each onStart starts one loop.
        if (notificationLoop == null) {
            notificationLoop = new Runnable() {
                @Override
                public void run() {
                    apiManager.getNotificationCount();
                    // 300000 ms, so the badge count is fetched every five minutes while the
                    // activity is started.
                    notificationHandler.postDelayed(this, 300000);
                }
            };
            notificationHandler.postDelayed(notificationLoop, 0);
        }
    }

    /**
     * With a device selected, the camera centers on it. Otherwise it fits every placed marker plus
     * the last location fix, if any, animating except for the first fit after a resume.
     */
    private void adjustMapView() {
        if (selectedDevice != null) {
            centerMarker(selectedDevice);
        } else {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            // 105 dp in pixels, for instance 210 px at density 2.0, kept clear at each edge of the
            // fitted bounds.
            final int padding = dpToPixels(DP_MARKER_HEIGHT, this);

            int numExists = 0;
            int deviceMarkerCount;
            if (deviceMarkers != null) {
                deviceMarkerCount = deviceMarkers.size();

                for (int i = 0; i < deviceMarkerCount; i++) {
                    Marker marker = deviceMarkers.get(i).getMarker();
                    if (marker != null) {
                        boundsBuilder.include(marker.getPosition());
                        numExists++;
                    }
                }

                // The user's own position is part of the bounds, so the fit shows both the user
                // and the devices.
                if (lastLocation != null) {
                    boundsBuilder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    numExists++;
                }

                // With no markers and no location fix there is nothing to fit, and the camera
                // stays where it is.
                if (numExists > 0) {
                    try {
                        LatLngBounds bounds = boundsBuilder.build();
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                                Utils.getInstance().addBufferToLatLngBounds(boundsBuilder, bounds), padding);
                        // justResumed is cleared only after a fit attempt, so later fits animate
                        // over 500 ms.
                        adjustCamera(!justResumed, cameraUpdate, 500, null);
                        justResumed = false;
                    } catch (IllegalStateException ise) {
                        Log.d(TAG, "MapActivity: padding = " + padding + " greater than map height");
                        Crashlytics.log("MapActivity: padding greater than map height");
                    }
                }
            }
        }
    }

    /**
     * Last fix from the one-shot location listener; null until the first fix arrives.
     */
    private Location lastLocation;

    /**
     * Request code that onRequestPermissionsResult uses to match the location permission reply.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 123;

    /**
     * The locate button refetches devices with the no-internet dialog enabled; the reply refits
     * the map when the markers are rebuilt.
     */
    @Click(R.id.ibtn_locate)
    void switchMapView() {
        getDevices(true);
    }

    /**
     * The badge is cleared locally before the notifications screen opens; the next poll sets it
     * again from the server count.
     */
    @Click(R.id.v_notification_icon)
    void openNotifications() {
        notificationIconView.clearNotifications();
        NotificationsActivity_.intent(this).start();
    }

    @Click(R.id.ibtn_devices)
    void openDeviceProfiles() {
        profileListView.setVisibility(View.VISIBLE);
    }

    /**
     * Resetting showDevices keeps onResume from reopening the list, and makes getCurrentScreen
     * report the map again.
     */
    private void closeDeviceProfiles() {
        profileListView.setVisibility(View.GONE);
        showDevices = false;
    }

    /**
     * Side-menu choices: watches opens the device list over the map, and map closes it.
     */
    @Override
    protected void watchesClicked() {
        openDeviceProfiles();
    }

    @Override
    protected void mapClicked() {
        closeDeviceProfiles();
    }

    @Click(R.id.ibtn_refresh)
    void sync() {
        syncDevices(true);
    }

    /**
     * Back first closes an open panel, then an open device list, and only then sends the task to
     * the background.
     */
    @Override
    public void onBackPressed() {
        if (!isProfileViewHidden) {
            hideProfileView(true);
        } else {
            if (profileListView != null && profileListView.getVisibility() != View.GONE) {
                closeDeviceProfiles();
            } else {
                // The whole task moves to the background and this activity is kept rather than
                // finished.
                moveTaskToBack(true);
            }
        }
    }

    /**
     * Only the location request code is handled, and only a grant of the first permission retries
     * the location request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCurrentLocation();
                }
            }
        }
    }

    /**
     * Runs after bean injection, before views are bound, so dataManager is loaded from preferences
     * before any device data is used.
     */
    @AfterInject
    public void afterInject() {
        getPreferences();
    }

    /**
     * Reads and writes use the same private preference file, named by save_file_key; both skip the
     * work when dataManager is null.
     */
    public void getPreferences() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.save_file_key), Context.MODE_PRIVATE);
        if (dataManager != null) {
            dataManager.getPreferences(sharedPref);
        }
    }

    public void savePreferences() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.save_file_key), Context.MODE_PRIVATE);
        if (dataManager != null) {
            dataManager.savePreferences(sharedPref);
        }
    }

    /**
     * While the device list is shown by the intent extra, the side menu is told the current screen
     * is ADD_DEVICE.
     */
    @Override
    public Screen getCurrentScreen() {
        if (showDevices) {
            return Screen.ADD_DEVICE;
        }
        return Screen.MAP;
    }

    /**
     * Creates the notification channel, turns on Firebase auto-init, then reads the instance
     * token. On success the token is saved locally and sent to the server; on failure only a
     * warning is logged.
     */
    private void registerPushNotificationToken() {
        initChannels(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // Kept where logout reads it (MyProfileActivity sends it back).
                        dataManager.savePushNotificationToken(getSharedPreferences(
                                getString(R.string.pref_push_notification_token), MODE_PRIVATE), token);

                        // The request body is a JSON object with the single key "token".
                        Map<String, String> map = new HashMap<>();
                        map.put("token", token);

                        JSONObject jsonObject = new JSONObject(map);
                        Log.i("INFO", "Registering push notification token");

                        apiManager.registerPushNotificationToken(jsonObject.toString());
                    }
                });
    }

    /**
     * Converts dp to pixels with the screen density and truncates, for instance 105 dp at density
     * 2.625 gives 275 px.
     */
    private static int dpToPixels(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Channels exist only from API 26, so older devices return at once. Creating a channel with an
     * id that already exists does not add a second one.
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from default_notification_channel_id, the channel posted notifications must
        // use; high importance lets them appear as heads-up alerts.
        NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                "Lilo Watch",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Lilo Watch Alerts");
        // From API 26 the channel's sound is played: the raw sound that LiloMessagingService names.
        channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notification_sound),
                Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }
}
