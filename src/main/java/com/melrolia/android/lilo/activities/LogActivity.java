/*
 * Shows a device's logged positions on a map, or a single point from the lat and long extras when
 * no device is passed. After the views are bound, initialize sets today's date range and the date
 * picker and starts loading the map. Each connect of the location client, a resume, or a ready map
 * calls buildMarkers. With a device, that sends a log request whose result comes back on the Otto
 * bus to onGetDeviceLogs. From there, addLogs, drawLogMarker, drawDeviceMarker and tracePaths draw
 * the markers, accuracy circles and path. Camera moves across zoom 12 call redrawLogs, which swaps
 * marker sizes, and logs and logMarkers hold what is currently drawn.
 */
package com.melrolia.android.lilo.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.enums.Source;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.Constants;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.managers.Utils;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.models.DeviceMarker;
import com.melrolia.android.lilo.models.DeviceMarkerCallback;
import com.melrolia.android.lilo.models.Log;
import com.melrolia.android.lilo.views.LogMarkerViewSmall_;
import com.melrolia.android.lilo.views.LogMarkerView_;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

/**
 * The activity is itself the map-ready callback, the location client's connection and failure
 * listener, and the camera-idle listener, so those events all arrive as methods on this class.
 */
@EActivity(R.layout.activity_log)
public class LogActivity extends FragmentActivity implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks ,GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraIdleListener {

    /**
     * Values assigned to logCount: 50 at start-up, and 100 once a day is picked in refreshLogs.
     */
    public static final int DEFAULT_LOG_COUNT = 100;
    public static final int INIT_LOG_COUNT = 50;
    public static final int INIT_BACKTRACK_DAYS = 30;

    /**
     * Keeps the chosen date in its own Calendar and passes each pick on to the listener set from
     * outside. The listener must be set before the user picks, because onDateSet calls it without
     * a null check.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private Calendar calendar = Calendar.getInstance();
        private DatePickerDialog.OnDateSetListener onDateSetListener;

        /**
         * A public no-argument constructor is needed because the fragment manager recreates dialog
         * fragments by reflection.
         */
        public DatePickerFragment() {

        }

        public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
            this.onDateSetListener = onDateSetListener;
        }

        /**
         * The dialog opens on the calendar's current day. That is today for a new fragment, or the
         * last picked day while this instance lives.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Only year, month and day are changed by picks, so the time of day is the time this
         * fragment was created; refreshLogs truncates it to midnight.
         */
        public Date getDate() {
            return calendar.getTime();
        }

        /**
         * Stores the pick before forwarding it, so the listener can read the new value back
         * through getDate.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(year, month, day);
            this.onDateSetListener.onDateSet(view, year, month, day);
        }
    }

    /**
     * Selects the log header text: INITIAL shows the number of logs, and DAILY shows the picked
     * day.
     */
    public enum LogRequestType {INITIAL, DAILY};

    // Date/time formatters
    private SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("h:mm:ss aa");

    // tags
    protected static final String TAG = "LogActivity";

    @Bean
    OttoBus bus;

    @Bean
    APIManager apiManager;

    @Bean
    NetworkManager networkManager;

    @Bean
    ProgressDialogHelper dialogHelper;

    @ViewById(R.id.et_start_date)
    EditText startTextView;

    @ViewById(R.id.tv_title)
    TextView titleView;

    @ViewById(R.id.tv_device_name)
    TextView deviceNameView;

    @ViewById(R.id.tv_log_header)
    TextView logHeaderView;

    @ViewById(R.id.rl_panel)
    RelativeLayout rlPanel;

    @ViewById(R.id.v_divider)
    View vDivider;

    /**
     * Used only when no device is passed. They are unboxed into a LatLng in buildMarkers, so both
     * must be present in that case.
     */
    @Extra("lat")
    Double latitude;

    @Extra("long")
    Double longitude;

    @Extra("device")
    Device device;

    /**
     * When set, the map shows this device alone, and onCameraIdle skips zoom-based redraws.
     */
    @Extra("deviceFromNotif")
    Device deviceFromNotif;

    @FragmentById(R.id.map)
    MapFragment mapFragment;

    /**
     * The battery pattern prints the number followed by a literal percent sign, so 85 becomes
     * "85%".
     */
    private final static String LBL_TIMESTAMP = "%1$s";
    private final static String LBL_BATTERY = "%d%%";
    private final static String LBL_SRC = "%1$s";

    private Date endDate;
    private Date startDate;
    private int logCount;
    private GoogleMap googleMap;
    private int markerWidth;
    private int markerHeight;
    private int padding;
    private int circleFillColor;
    private int strokeColor;
    /**
     * Logs from the latest response, with index 0 the newest. onCameraIdle and redrawLogs reuse
     * them to redraw without a new request.
     */
    List<Log> logs;
    ObjectMapper mapper;
    /**
     * Every marker drawn for the logs, each tagged with a Pair of Log and Source. The device
     * marker for the newest log is added last, and redrawLogs relies on that order.
     */
    private ArrayList<Marker> logMarkers;
    private ArrayList<DeviceMarker> deviceMarkers;
    private DisplayMetrics metrics;
    private Bitmap liloMarker;
    private DatePickerFragment datePickerFragment;
    /**
     * Starts at 0, so the first camera idle above zoom 12 with logs loaded counts as crossing the
     * threshold and redraws.
     */
    private float previousZoomLevel;

    /**
     * Above this zoom level the large log marker view is used; at or below it, the small one.
     */
    private static final float ZOOM_THRESHOLD = 12.0f;

    /**
     * Set when a request is sent and cleared only when a log event arrives. It stops connects,
     * resumes and date picks from starting a second request while one is pending.
     */
    private boolean isGettingLogs = false;
    private LogRequestType requestType = LogRequestType.INITIAL;
    private Location lastLocation;

    /* fused loc */
    private GoogleApiClient googleApiClient;
    private LocationRequest currentLocationRequest;

    /**
     * Runs once the layout's views are bound. It must run before any log event arrives, because
     * updateLogHeader and refreshLogs read datePickerFragment, which is assigned here.
     */
    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);
        circleFillColor = getResources().getColor(R.color.cl_device_9_10);
        strokeColor = getResources().getColor(R.color.cl_device_9_50);

        /* create the location request and set the interval/accuracy properties */
        currentLocationRequest = new LocationRequest();
        // 60000 ms means location updates are delivered no more often than once a minute.
        currentLocationRequest.setFastestInterval(60000);
        currentLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // hide panel when no device was passed in
        if (device == null) {
            // The panel with the date field is hidden when there is no device, so refreshLogs and
            // getLogs cannot be reached through the picker without one.
            rlPanel.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        }

        // set title font
        Typeface typeface = FontManager
                .getInstance()
                .getFont(this, Font.SIMPLY_ROUNDED);
        if (typeface != null) {
            titleView.setTypeface(typeface);
            deviceNameView.setTypeface(typeface);
        }

        // async map. See onMapReady
        mapFragment.getMapAsync(this);

        // add dates to date label
        Calendar c = Calendar.getInstance();
        // end date is now, start date is midnight today
        endDate = c.getTime();
        // Truncates the same Calendar to midnight, so a load at 15:42 requests logs from
        // 00:00:00.000 today.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        startDate = c.getTime();

        // set initial range
        logCount = INIT_LOG_COUNT;

        // A picker the system restored (e.g. after a rotation) is reused, so it gets the listener.
        datePickerFragment = (DatePickerFragment) getSupportFragmentManager().findFragmentByTag("datePicker");
        if (datePickerFragment == null) {
            datePickerFragment = new DatePickerFragment();
        }
        // The listener reads the datePickerFragment field rather than a captured instance, so it
        // always reads from the picker currently held.
        datePickerFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Shows the picked day in the date field, then reloads the logs for that whole
                // day.
                String dateStr = UtilityManager.getInstance()
                        .getDateString(datePickerFragment.getDate(), Constants.DATE_FORMAT);

                startTextView.setText(dateStr);
                refreshLogs();
            }
        });


        // update panel date label
        String dateStr = UtilityManager.getInstance()
                .getDateString(endDate, Constants.DATE_FORMAT);
        // The field starts on today's date, because endDate is still the current moment here.
        startTextView.setText(dateStr);


        // init mapper
        mapper = new ObjectMapper();
        // With this off, Jackson writes an object that has no serializable properties as {}
        // instead of throwing.
        mapper.configure(com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    /**
     * Registering on the bus here, and unregistering in onDestroy, keeps onGetDeviceLogs receiving
     * events for the whole life of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        bus.register(this);
        metrics = getResources().getDisplayMetrics();
        // The bitmap is decoded only for its scaled width and height, which size the marker icons.
        liloMarker = BitmapFactory.decodeResource(getResources(), R.drawable.lilo_marker);

        /* build out the google api client for fused loc */
        buildGoogleApiClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    /**
     * Connecting here and disconnecting in onStop means onConnected, and so buildMarkers, runs
     * again each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {

        super.onStop();

        /* if we are connected to google api, disconnect it */
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Builds the GoogleApiClient
     */
    protected synchronized void buildGoogleApiClient() {
        // Both connection callbacks go to this activity, and the location services API is added to
        // the client.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Manipulates the map when it's available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The info window adapter is installed only with a device, because only log markers carry
        // the Log and Source tag that the popup reads.
        this.googleMap = googleMap;

        // init info window adapter
        if (device != null) {
            googleMap.setInfoWindowAdapter(new LiloPopupAdapter(getLayoutInflater()));
        }

        // custom zooming to redraw logs depending on zoom threshold
        googleMap.setOnCameraIdleListener(this);

        // disable some ui features
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);

        // The single point waits for the map when the client connected first.
        if (device == null && googleApiClient != null && googleApiClient.isConnected()) {
            buildMarkers();
        }
    }

    @Click(R.id.iv_back)
    void goBack() {
        // The back icon behaves the same as the system back button.
        onBackPressed();
    }

    /**
     * Turns the picked day into a full-day range. For a pick at 14:30 on day D, startDate becomes
     * D 00:00:00.000 and endDate becomes D 23:59:59.999.
     */
    void refreshLogs() {
        // extract date
        Calendar c = Calendar.getInstance();
        c.setTime(datePickerFragment.getDate());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        startDate = c.getTime();

        c.setTime(startDate);
        // Adding a day and then subtracting 1 ms gives the last millisecond of the day, and
        // Calendar handles month and year rollover.
        c.add(Calendar.DATE, 1);
        c.add(Calendar.MILLISECOND, -1);
        endDate = c.getTime();

        // draw logs
        logCount = DEFAULT_LOG_COUNT;
        // Marks the request as DAILY before sending it, so the header shows the picked day instead
        // of a count.
        requestType = LogRequestType.DAILY;
        getLogs();
    }

    /**
     * Redraws only when the zoom crosses 12 in either direction. For example, a move from 13 to 11
     * switches to small markers, and a move from 11 to 13 switches to large ones. A move from 14
     * to 13 does nothing.
     */
    @Override
    public void onCameraIdle() {
        // For a device opened from a notification, previousZoomLevel is never updated, since this
        // returns first.
        if (deviceFromNotif != null) {
            return;
        }

        // redraw if we have crossed the zoom threshold and there are logs
        android.util.Log.d(TAG, "zoom level = " + googleMap.getCameraPosition().zoom);
        android.util.Log.d(TAG, "previous zoom level = " + previousZoomLevel);

        if (logs != null && !logs.isEmpty()) {
            if (previousZoomLevel > ZOOM_THRESHOLD &&
                    googleMap.getCameraPosition().zoom <= ZOOM_THRESHOLD) {

                redrawLogs();
            }
            if (previousZoomLevel <= ZOOM_THRESHOLD &&
                    googleMap.getCameraPosition().zoom > ZOOM_THRESHOLD) {

                redrawLogs();
            }
        }
        // Recorded on every idle, even with no logs, so the next idle compares against the latest
        // zoom.
        previousZoomLevel = googleMap.getCameraPosition().zoom;
    }

    /**
     * Sends at most one request at a time. When offline, it only shows a dialog and leaves
     * isGettingLogs unchanged, so a later connect or resume can try again.
     */
    private void getLogs() {

        if (isGettingLogs) {
            return;
        }

        if (networkManager.hasInternetConnection()) {
            // Both bounds are turned into epoch milliseconds as strings; only begin is passed to
            // the request.
            final String begin = String.valueOf(startDate.getTime());
            final String end = String.valueOf(endDate.getTime());

            // get logs
            dialogHelper.create(LogActivity.this, "Logs", "Syncing...");
            // The response comes back asynchronously as a GetDeviceLogsEvent on the bus, and it
            // requires device to be non-null.
            apiManager.getDeviceLogs(device.getDeviceId(), begin);
            isGettingLogs = true;
        } else {
            UtilityManager.getInstance().createInstantDialog(
                    LogActivity.this, getString(R.string.lbl_title_no_internet),
                    getString(R.string.error_no_internet));
        }
    }

    /*
     * Called after the google api client is finished connecting. Called for
     * fused location api
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        // Runs after every successful connect, including the reconnects requested after a
        // suspension.
        android.util.Log.i(TAG, "on connected");
        buildMarkers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The map and connection checks avoid drawing before both exist. For a device,
        // isGettingLogs still blocks a duplicate request while one is pending.
        if (googleMap != null && googleApiClient != null && googleApiClient.isConnected()) {
            buildMarkers();
        }
    }

    /*
     * Draws the device logs, or a single marker at the given coordinates
     */
    public void buildMarkers() {

        // With a device, the logs are fetched and drawn when the response arrives. Otherwise a
        // single point is shown from the lat and long extras, once the map is ready.
        if (device != null) {
            getLogs();
        } else if (googleMap != null) {
            // Unboxes the lat and long extras, so a missing extra fails here.
            LatLng loc = new LatLng(latitude, longitude);
            // create and draw a deviceFromNotif marker to be traced back alone
            if (deviceFromNotif != null) {
                // Marker size is the decoded marker bitmap's size scaled to this screen's density.
                markerWidth = liloMarker.getScaledWidth(metrics);
                markerHeight = liloMarker.getScaledHeight(metrics);
                DeviceMarker deviceMarker = new DeviceMarker(deviceFromNotif);

                // update coords and create marker
                deviceFromNotif.setLat(latitude);
                // The coordinates from the extras are copied onto the device before its marker
                // icon is generated.
                deviceFromNotif.setLon(longitude);
                // The marker produced here gets no tag and is not kept in logMarkers.
                deviceMarker.generateLogMarkerIcon(this, markerWidth, markerHeight, new DeviceMarkerCallback(googleMap) {
                    @Override
                    protected void handleMarker(Marker marker) {
                        // nothing
                    }
                });
            } else {
                // Without a device from a notification, a plain default marker is placed at the
                // extras' coordinates.
                googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
            }

            // set camera to fit marker
            CameraUpdate camUpdate = CameraUpdateFactory
                    .newLatLngZoom(loc, 15);
            // Centers on the point at zoom 15, without animation.
            googleMap.moveCamera(camUpdate);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        android.util.Log.i(TAG, "Connection suspended");
        // A suspended connection is simply reconnected; onConnected will then run buildMarkers
        // again.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failure is only logged, so the map keeps whatever is already drawn.
        android.util.Log.i(TAG,
                "Connection failed: ConnectionResult.getErrorCode() = "
                        + result.getErrorCode());
    }

    /**
     * Reads the logs from a static field of the event class rather than from the event object. It
     * clears the request flag and hides the progress dialog before drawing.
     */
    @Subscribe
    public void onGetDeviceLogs(EventsManager.GetDeviceLogsEvent event) {

        isGettingLogs = false;

        // hide dialog
        dialogHelper.hide();

        // update logs
        this.logs = EventsManager.GetDeviceLogsEvent.logs;

        // count num of logs, update header only,
        // and draw to map
        int count = 0;
        // A null event gives a count of 0, so the header shows the "none" text and no logs are
        // drawn.
        if (event != null && this.logs != null) {
            count = logs.size();
        }
        updateLogHeader(count);


        if (event != null) {
            addLogs(EventsManager.GetDeviceLogsEvent.logs);
        }
    }

    /**
     * Example: an INITIAL request with 37 logs fills "%d" in header_count_initial with "37". A
     * DAILY request fills it with the picked day formatted as dd-MMM-yyyy, and a count of 0 uses
     * header_none.
     */
    private void updateLogHeader(int count) {

        // set header text
        String countStr = count > 0 ?
                (requestType == LogRequestType.INITIAL ?
                        getResources().getString(R.string.header_count_initial).replace("%d", String.valueOf(count)) :
                        getResources().getString(R.string.header_count)
                                .replace("%d", UtilityManager.getInstance()
                                        .getDateString(datePickerFragment.getDate(), "dd-MMM-yyyy"))) :
                getResources().getString(R.string.header_none);

        // set header text
        logHeaderView.setText(countStr);
        // Needs device to be non-null, which holds because only a device sends log requests.
        deviceNameView.setText(device.getName());
    }

    @Click(R.id.et_start_date)
    void onStartDateClick() {
        // Uses the same "datePicker" tag that initialize looks up, so a picker restored after
        // recreation is found and given the listener.
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Clears everything on the map, including old markers, circles and the path, then rebuilds it
     * from this list.
     */
    private void addLogs(ArrayList<Log> logs) {

        this.googleMap.clear();
        if (this.logMarkers != null) {
            this.logMarkers.clear();
        } else {
            this.logMarkers = new ArrayList<>();
        }
        if (this.deviceMarkers != null) {
            this.deviceMarkers.clear();
        } else {
            this.deviceMarkers = new ArrayList<>();
        }
        // The marker bitmap's scaled height also sets padding.
        markerWidth = liloMarker.getScaledWidth(metrics);
        markerHeight = liloMarker.getScaledHeight(metrics);
        padding = liloMarker.getScaledHeight(metrics);


        if (logs != null && !logs.isEmpty()) {
            // Walks from the oldest log to the newest. With 4 logs, indices 3, 2 and 1 become
            // markers 1, 2 and 3, and index 0 becomes the device marker.
            int startingPoint = 1; // log markers are numbered from 1
            int index = 0;
            Source src = null;
            LatLng latLng = null;
            for (index = (logs.size() - 1);index >= 0; index--) {

                final Log log = logs.get(index);
                src = log.generateSource();
                latLng = new LatLng(log.getLat(), log.getLon());

                // the newest log (index 0) gets the device marker
                if (index == 0) {

                    drawDeviceMarker(log, src, latLng, false);
                } else {

                    // add normal marker
                    drawLogMarker(startingPoint, log, src, latLng);
                    startingPoint++;
                }

                // draw circle options
                if (src == Source.LBS) {
                    // LBS fixes also get a circle sized by the log's display accuracy, with a
                    // dashed 6 px outline of 15 px dashes and 15 px gaps.
                    googleMap.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius(log.getDisplayAccuracy())
                            .strokeWidth(0)
                            .radius(log.getDisplayAccuracy())
                            .strokeWidth(6)
                            .strokePattern(Arrays.<PatternItem>asList(new Dash(15), new Gap(15)))
                            .strokeColor(strokeColor)
                            .fillColor(circleFillColor));
                }
            }
        }
    }

    /**
     * The icon depends on the zoom at drawing time. The marker is centered on its point, titled
     * with the source's display text, and tagged for the popup and tracePaths.
     */
    private void drawLogMarker(int startingPoint, final Log log, Source src, LatLng latLng) {

        Bitmap bm = createLogMarkerBitmap(log, startingPoint);
        Marker logMarker = googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bm))
                .anchor(0.5f, 0.5f)
                .title(getString(src.getDisplayTextResId()))
                .position(latLng));
        logMarker.setTag(new Pair<Log, Source>(log, src));
        logMarkers.add(logMarker);
    }

    /**
     * The icon is produced through a callback. Only when it arrives is the marker tagged, added to
     * logMarkers and the path traced. So the path and camera fit wait for the device marker, and
     * redrawn false from addLogs lets the camera move.
     */
    private void drawDeviceMarker(final Log log, final Source source, final LatLng latLng, final boolean redrawn) {

        DeviceMarker deviceMarker = new DeviceMarker(device, log);
        deviceMarker.generateLogMarkerIcon(this, markerWidth, markerHeight,
                new DeviceMarkerCallback(googleMap) {

                    @Override
                    protected void handleMarker(Marker marker) {
                        // tag marker with source
                        marker.setTag(new Pair<Log, Source>(log, source));
                        logMarkers.add(marker);

                        // trace paths after adding markers
                        tracePaths(redrawn);
                    }
                });
        // The DeviceMarker objects are kept in deviceMarkers, which addLogs clears on each load.
        deviceMarkers.add(deviceMarker);
    }

    /**
     * Renders a numbered marker view to a bitmap. A first measure pass decides whether anything is
     * drawn, and null is returned when it gives zero width.
     */
    private Bitmap createLogMarkerBitmap(Log log, int startingPoint) {

        View markerLayout = null;
        Source src = log.generateSource();

        // render large or small marker view depending on zoom level
        if (googleMap.getCameraPosition().zoom > ZOOM_THRESHOLD) {
            markerLayout = LogMarkerView_.build(LogActivity.this, startingPoint, src);
        } else {
            markerLayout = LogMarkerViewSmall_.build(LogActivity.this, startingPoint, src);
        }

        Display display = getWindowManager().getDefaultDisplay();
        markerLayout.measure(display.getWidth(), display.getHeight());

        if (markerLayout.getMeasuredWidth() > 0) {
            // Remeasures without limits so the bitmap matches the view's natural size. The view is
            // then laid out at that size and drawn onto an ARGB canvas.
            markerLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Bitmap result = Bitmap.createBitmap(markerLayout.getMeasuredWidth(),
                    markerLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(result);
            markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
            markerLayout.draw(c);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Every marker is included in the camera bounds, but LBS positions are left out of the path
     * line. The cast assumes every marker in logMarkers has a Pair tag, which each add in this
     * class sets.
     */
    void tracePaths(boolean redrawn) {

        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        ArrayList<LatLng> polyPoints = new ArrayList<>();

        // draw polypoints
        for (Marker marker : logMarkers) {
            if (((Pair<Log, Source>) marker.getTag()).second != Source.LBS) {
                polyPoints.add(marker.getPosition());
            }
            bounds.include(marker.getPosition());
        }

        // add polyoptions
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(polyPoints);
        polylineOptions.width(6);
        polylineOptions.color(Color.parseColor("#5CC6CA"));
        // The line is drawn 6 px wide in a fixed teal color, connecting the non-LBS markers in
        // list order, oldest first.
        googleMap.addPolyline(polylineOptions);

        // center on logs only when not redrawn
        if (!logMarkers.isEmpty() && !redrawn) {
            // Building bounds with no points throws, so the isEmpty check must come first. The
            // bounds are widened by Utils and fitted with 40 px padding.
            LatLngBounds start = bounds.build();
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                    Utils.getInstance().addBufferToLatLngBounds(bounds, start), 40);
            googleMap.moveCamera(update);
        }
    }

    /**
     * Redraws logs depending on zoom level.
     */
    void redrawLogs() {

        // remove all current markers
        if (logMarkers != null && !logMarkers.isEmpty()) {

            // keep the device marker (added last)
            Marker deviceMarker = logMarkers.remove(logMarkers.size() - 1);

            // Removes every log marker from the map while the device marker stays drawn. It is
            // re-added below so that it stays last in the list.
            for (Marker marker : logMarkers) {
                marker.remove();
            }
            logMarkers.clear();

            // redraw logs
            if (logs != null && !logs.isEmpty()) {

                // Rebuilds in the same oldest-first order and numbering as addLogs.
                // createLogMarkerBitmap reads the new zoom, so the icons switch between large and
                // small.
                int startingPoint = 1; // log markers are numbered from 1
                int index = 0;
                Source src = null;
                LatLng latLng = null;

                for (index = (logs.size() - 1);index >= 0; index--) {

                    Log log = logs.get(index);
                    src = log.generateSource();
                    latLng = new LatLng(log.getLat(), log.getLon());

                    // reuse the device marker
                    if (index == 0) {
                        // The existing device marker is retagged with the newest log instead of
                        // being regenerated.
                        deviceMarker.setTag(new Pair<Log, Source>(log, src));
                        logMarkers.add(deviceMarker);
                    } else {

                        // redraw marker
                        drawLogMarker(startingPoint, log, src, latLng);
                        // The marker numbers only advance for log markers, so the device marker
                        // does not use up a number.
                        startingPoint++;
                    }
                }

                // trace path afterwards
                tracePaths(true);
            }
        }
    }

    /**
     * With getInfoWindow returning null, the map keeps its default window frame and shows
     * getInfoContents inside it.
     */
    class LiloPopupAdapter implements GoogleMap.InfoWindowAdapter {

        private View popup;
        private LayoutInflater inflater;

        public LiloPopupAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Inflates a new popup for each request. Battery appears only when above 0, and accuracy
         * only for LBS logs with a non-null accuracy.
         */
        @Override
        public View getInfoContents(Marker marker) {

            // inflate a fresh popup
            View popup = inflater.inflate(R.layout.view_popup_log, null);

            // get popup elements
            TextView txtTitle = (TextView) popup.findViewById(R.id.tv_popup_title);
            TextView txtTimestamp = (TextView) popup.findViewById(R.id.tv_popup_timestamp);
            TextView txtBatt = (TextView) popup.findViewById(R.id.tv_popup_batt);
            TextView txtBattIcon = (TextView) popup.findViewById(R.id.tv_popup_batt_icon);
            TextView txtAccuracy = (TextView) popup.findViewById(R.id.tv_popup_accuracy);

            // hide non-log markers
            if (marker.getTag() == null) {
                popup.setVisibility(View.GONE);
                return popup;
            }

            // get data
            Pair<Log, Source> logAndSrc = (Pair<Log, Source>) marker.getTag();
            long batt = logAndSrc.first.getBattery();
            Long accuracy = logAndSrc.first.getAccuracy();

            // populate
            txtTitle.setText(String.format(LBL_SRC, marker.getTitle()));
            // Resetting the time zone on each call formats createdTs, in epoch milliseconds, as
            // local time, for example "3:07:09 PM".
            LOG_TIME_FORMAT.setTimeZone(TimeZone.getDefault());

            txtTimestamp.setText(String.format(LBL_TIMESTAMP, LOG_TIME_FORMAT.format(
                    new Date(logAndSrc.first.getCreatedTs()))));

            if (batt > 0) {
                txtBattIcon.setVisibility(View.VISIBLE);
                txtBatt.setText(String.format(LBL_BATTERY, batt));
                txtBatt.setVisibility(View.VISIBLE);
            }

            if (accuracy != null && logAndSrc.first.generateSource() == Source.LBS) {
                txtAccuracy.setText(String.format(getString(R.string.lbl_popup_accuracy),
                        logAndSrc.first.getDisplayAccuracy()));
                txtAccuracy.setVisibility(View.VISIBLE);
            }

            return popup;
        }


        /**
         * Returning null leaves the default window frame in place.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }
}
