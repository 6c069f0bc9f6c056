/*
 * Tests the location-history screen for one watch. openHistory logs in as the watch's owner and
 * replaces the watch's logs on the test server with five points placed around local midnight. It
 * then opens the log screen from the panel action's own intent and keeps the activity, its
 * controller and its map in fields. The tests read markers, circles, polylines, info-window texts
 * and the header, and switch days through the date picker, once across an activity recreate. After
 * that recreate, `screen` and `map` must be fetched again because the old ones belong to the
 * destroyed activity.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Pair;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melrolia.android.lilo.activities.LogActivity_;
import com.melrolia.android.lilo.models.Log;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Location history of a watch for a day (J12). */
public class LogTest extends LiloTestCase {

    /**
     * Identifier of the watch whose logs are seeded; the same string as MapTest.MIA.
     */
    static final String MIA = "356938035643801";
    /**
     * One hour in milliseconds (3,600,000), used to place seeded points at offsets from today's
     * midnight.
     */
    static final long HOUR = 3_600_000L;

    /**
     * Seeded positions: HOME, MALL and SCHOOL are expected on the drawn path, while CELL is the
     * LBS point expected with a 700 m circle and kept off it.
     */
    static final LatLng HOME = new LatLng(14.5512, 121.0199);
    static final LatLng CELL = new LatLng(14.5598, 121.0296);
    static final LatLng MALL = new LatLng(14.558, 121.027);
    static final LatLng SCHOOL = new LatLng(14.5547, 121.0244);

    /**
     * Local midnight of the current day in milliseconds, set by openHistory; both the seeded times
     * and the expected marker times are offsets from it.
     */
    private long today;
    /**
     * Kept so that a test can recreate the activity and get the new instance.
     */
    private ActivityController<LogActivity_> controller;
    private LogActivity_ screen;
    private GoogleMap map;

    /** Mia's owner, with a known history: four points today, one yesterday, none the day before. */
    private void openHistory() throws Exception {
        GeofenceTest.loginAsMiasOwner(server, app);

        today = dayStart(0);
        // Clearing first makes the five addLog calls the watch's whole history, so the marker
        // counts below are exact.
        server.state().watch(MIA).logs.clear();
        // Midnight minus 20 hours is 04:00 on the previous day, so this is the only point that
        // pickDay(1) shows and the only one excluded from today.
        server.addLog(MIA, today - 20 * HOUR, 14.6, 121.0, 20, "GPS", 70);
        server.addLog(MIA, today + HOUR, HOME.latitude, HOME.longitude, 20, "GPS", 95);
        server.addLog(MIA, today + 2 * HOUR, CELL.latitude, CELL.longitude, 700, "LBS", 90);
        // Battery 0 gives a popup without the battery lines, as the first test expects for this
        // WIFI point.
        server.addLog(MIA, today + 3 * HOUR, MALL.latitude, MALL.longitude, 60, "WIFI", 0);
        server.addLog(MIA, today + 4 * HOUR, SCHOOL.latitude, SCHOOL.longitude, 25, "GPS", 80);

        Intent intent = GeofenceTest.tapPanelAction(R.string.action_logs);
        assertEquals(LogActivity_.class.getName(), intent.getComponent().getClassName());
        // Built from the panel action's intent rather than a bare one, so the screen gets whatever
        // that intent carries.
        controller = Robolectric.buildActivity(LogActivity_.class, intent).setup();
        screen = controller.get();
        map = GeofenceTest.mapOf(screen);
    }

    /**
     * Local midnight daysBack days ago; Calendar.add on DATE carries across month and year ends,
     * so daysBack 1 on the 1st gives the last day of the month before.
     */
    private static long dayStart(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Markers carry a Pair tag whose first element is the Log; the cast throws ClassCastException
     * for a marker tagged with anything else.
     */
    @SuppressWarnings("unchecked")
    private static Log logOf(Marker marker) {
        return ((Pair<Log, ?>) marker.getTag()).first;
    }

    private List<Long> markerTimes() {
        return times(map.getMarkers());
    }

    private static List<Long> times(List<Marker> markers) {
        List<Long> times = new ArrayList<>();
        for (Marker m : markers) {
            times.add(logOf(m).getCreatedTs());
        }
        return times;
    }

    /** The numbered markers in the order drawn (without a snippet), or the watch's (with its time). */
    private List<Marker> markers(boolean watch) {
        List<Marker> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // A marker counts as the watch's when it has a snippet; comparing that test with the
            // flag selects either group in a single pass, keeping map order.
            if ((m.getSnippet() != null) == watch) {
                out.add(m);
            }
        }
        return out;
    }

    private String header() {
        return ((TextView) screen.findViewById(R.id.tv_log_header)).getText().toString();
    }

    /**
     * Clicking the marker opens its info window; LiloTestCase.texts then gives the window's
     * visible texts in tree order, skipping empty views and bracketing hints.
     */
    private List<String> popupOf(Marker marker) {
        map.performMarkerClick(marker);
        return texts(map.getInfoWindowView());
    }

    private static String time(long ms) {
        // Uses the default locale and time zone, so expected snippets follow whatever the test JVM
        // is set to.
        return new SimpleDateFormat("h:mm:ss aa").format(new Date(ms));
    }

    /**
     * Waits for a shown DatePickerDialog, sets it to the target day and confirms. Calendar.MONTH
     * and updateDate both count months from 0, so the value passes through unchanged.
     */
    private void pickDay(int daysBack) {
        screen.findViewById(R.id.et_start_date).performClick();
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(daysBack));
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void todaysPointsAreNumberedFromTheOldestWithThePathAndPopups() throws Exception {
        openHistory();
        // The markers and the path are checked together because they may appear in separate looper
        // passes.
        waitUntil("today's points", () -> map.getMarkers().size() == 4 && !map.getPolylines().isEmpty());

        // Numbered oldest first; the newest is the watch's marker, with its time.
        List<Marker> numbered = markers(false);
        // Oldest first, the seeded points are HOME, CELL, MALL and SCHOOL; the first three get
        // numbers and the fourth, at +4 h, becomes the watch's marker. Yesterday's point is left
        // out.
        assertEquals(List.of(today + HOUR, today + 2 * HOUR, today + 3 * HOUR), times(numbered));
        Marker newest = markers(true).get(0);
        assertEquals(List.of(today + 4 * HOUR), times(markers(true)));
        assertEquals(SCHOOL, newest.getPosition());
        assertEquals(time(today + 4 * HOUR), newest.getSnippet());

        // The cell-tower point has its accuracy circle and stays off the path.
        Circle cell = map.getCircles().get(0);
        // Only the LBS point (accuracy 700) gets a circle; the GPS and WIFI points with 20, 25 and
        // 60 do not.
        assertEquals(1, map.getCircles().size());
        assertEquals(CELL, cell.getCenter());
        assertEquals(700, cell.getRadius(), 0);
        for (Polyline path : map.getPolylines()) {
            assertEquals(List.of(HOME, MALL, SCHOOL), path.getPoints());
        }
        // The count is put into the template by replacing its literal %d rather than by
        // formatting, so the expected header reads with 4.
        assertEquals(app.getString(R.string.header_count_initial).replace("%d", "4"), header());
        assertEquals("Mia", ((TextView) screen.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) screen.findViewById(R.id.et_start_date)).getText().toString());

        // Popups: source, time, battery when known, accuracy for cell-tower points only.
        assertEquals(List.of(str(R.string.lbs), time(today + 2 * HOUR), str(R.string.dev_lbl_battery), "90%",
                str(R.string.lbl_popup_accuracy, 700)), popupOf(numbered.get(1)));
        assertEquals(List.of(str(R.string.wifi), time(today + 3 * HOUR)), popupOf(numbered.get(2)));
        assertEquals(List.of(str(R.string.gps), time(today + 4 * HOUR), str(R.string.dev_lbl_battery), "80%"),
                popupOf(newest));
    }

    @Test
    public void anotherDayShowsItsPointsAndAnEmptyDaySaysSo() throws Exception {
        openHistory();
        waitUntil("today's points", () -> map.getMarkers().size() == 4);

        pickDay(1);
        // The marker list must contain exactly today - 20 h, so none of today's points may remain
        // after the switch.
        waitUntil("yesterday's point", () -> markerTimes().equals(List.of(today - 20 * HOUR)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(today - 20 * HOUR)),
                ((TextView) screen.findViewById(R.id.et_start_date)).getText().toString());
        // Header for a chosen day: header_count with that day formatted as dd-MMM-yyyy in place of
        // %d.
        assertEquals(app.getString(R.string.header_count).replace("%d",
                new SimpleDateFormat("dd-MMM-yyyy").format(new Date(today - 20 * HOUR))), header());
        // Yesterday's point is GPS with accuracy 20, so it has no circle.
        assertTrue(map.getCircles().isEmpty());

        pickDay(2);
        // Two days back has no logs, so the header changes to header_none and the map is left
        // without markers or path.
        waitUntil("an empty day", () -> header().equals(str(R.string.header_none)));
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());

        // The screen turns while the picker is open; the day picked after it is shown.
        screen.findViewById(R.id.et_start_date).performClick();
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // Recreating destroys the activity, so the screen and map fields are replaced; the new
        // screen comes up showing today's four points again.
        controller.recreate();
        screen = controller.get();
        map = GeofenceTest.mapOf(screen);
        waitUntil("today's points", () -> map.getMarkers().size() == 4);
        DatePickerDialog picker = null;
        // Keeps the last DatePickerDialog in shown order that is still showing; if none is, picker
        // stays null and updateDate throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            picker = d instanceof DatePickerDialog && d.isShowing() ? (DatePickerDialog) d : picker;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(1));
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The day confirmed in the picker that survived the recreate is loaded into the new
        // screen.
        waitUntil("yesterday's point", () -> markerTimes().equals(List.of(today - 20 * HOUR)));
    }
}
