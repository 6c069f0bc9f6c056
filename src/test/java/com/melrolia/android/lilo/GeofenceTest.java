/*
 * Exercises the alert-zone screens for watch MIA: the list opened through the map panel or by a
 * direct intent, its first-time description dialog and the "never show" preference, pull to
 * refresh, and the editor's create, edit and delete, checking the server's zones and the circles
 * drawn on the map. The list and editing controllers are shared state: openList sets list,
 * openEditor sets editing and stops the list, and finish destroys the editor and brings the list
 * back, so finish must follow openEditor. loginAsMiasOwner, tapPanelAction and mapOf are static
 * helpers other tests can call.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.ui.PlaceSearchActivity;
import com.melrolia.android.lilo.activities.GeofenceActivity_;
import com.melrolia.android.lilo.activities.GeofenceListActivity_;
import com.melrolia.android.lilo.activities.MapActivity_;
import com.melrolia.android.lilo.managers.EventsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import apiserver.ApiServer;
import apiserver.State;

/** Alert zones: list (first-time dialog, refresh), create, edit and delete (J11). */
public class GeofenceTest extends LiloTestCase {

    /**
     * Mia's device id: passed as the "deviceId" extra and used to look the watch up in the
     * server's state.
     */
    static final String MIA = "356938035643801";

    private ActivityController<GeofenceListActivity_> list;
    private ActivityController<GeofenceActivity_> editing;

    /** Logs the app in as a new user who owns Mia. */
    static void loginAsMiasOwner(ApiServer server, Context app) throws Exception {
        int id = server.addUser("ana@example.com", "+639171110001", "secret12", "Ana", "Cruz", true);
        // Pairing the new user's id with MIA gives them the watch whose zones the tests read.
        server.pair(id, MIA);
        logInAs("ana@example.com", "secret12");
    }

    /** Taps Mia's marker on the map and the panel's action; gives the intent the action starts. */
    static Intent tapPanelAction(int action) {
        MapActivity_ home = Robolectric.buildActivity(MapActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity_.class)).setup().get();
        GoogleMap map = mapOf(home);
        // Markers arrive asynchronously, so the wait comes before the search.
        waitUntil("Mia's marker", () -> !map.getMarkers().isEmpty());
        // Picks the marker at Mia's position; get() fails the test if there is none.
        map.performMarkerClick(map.getMarkers().stream()
                .filter(m -> m.getPosition().equals(new LatLng(14.5547, 121.0244))).findFirst().get());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView carousel = home.findViewById(R.id.rv_actions);
        // The carousel shows only some actions at once; up to 20 times it scans the visible
        // children, then scrolls left by half its width and idles so new children are laid out,
        // failing with the action's name otherwise.
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < carousel.getChildCount(); i++) {
                if (texts(carousel.getChildAt(i)).contains(home.getString(action))) {
                    carousel.getChildAt(i).performClick();
                    return shadowOf(home).getNextStartedActivity();
                }
            }
            carousel.scrollBy(-carousel.getWidth() / 2, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no action " + home.getString(action));
    }

    /** Opens the list as the panel's alert-zone action does; skipDialog: the user opted out before. */
    private GeofenceListActivity_ openList(boolean skipDialog) {
        if (skipDialog) {
            // A synchronous commit of "preventDialog" in the preference file named by
            // pref_prevent_alert_zone_desc makes the flag visible when the screen is created.
            app.getSharedPreferences(app.getString(R.string.pref_prevent_alert_zone_desc), Context.MODE_PRIVATE)
                    .edit().putBoolean("preventDialog", true).commit();
        }
        GeofenceListActivity_ screen = openList(new Intent(app, GeofenceListActivity_.class).putExtra("deviceId", MIA));
        // Only the opted-out path waits for rows; with the dialog up the caller answers it and
        // waits itself.
        if (skipDialog) {
            waitUntil("the zones", () -> !rows().isEmpty());
        }
        return screen;
    }

    private GeofenceListActivity_ openList(Intent intent) {
        // Fails early when the intent does not target the list screen, such as a panel action
        // leading elsewhere.
        assertEquals(GeofenceListActivity_.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(GeofenceListActivity_.class, intent).setup();
        return list.get();
    }

    private List<String> rows() {
        RecyclerView rv = list.get().findViewById(R.id.rv_geofence_list);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows so texts
        // can read them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return texts(rv);
    }

    private List<String> zonesOnServer() {
        List<String> out = new ArrayList<>();
        for (State.Zone z : server.state().watch(MIA).zones) {
            // Each entry reads "name lat lon radius", e.g. "Park 14.5583 121.0222 800".
            out.add(z.name + " " + z.lat + " " + z.lon + " " + z.radius);
        }
        return out;
    }

    /** Clicks a view of the list and opens the editor it starts; the list goes to the back. */
    private GeofenceActivity_ openEditor(View clicked) {
        clicked.performClick();
        // Takes the intent the click started; the editor is then built from it by hand.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(GeofenceActivity_.class.getName(), intent.getComponent().getClassName());
        editing = Robolectric.buildActivity(GeofenceActivity_.class, intent).setup();
        // The list is paused and stopped as if the editor covered it; finish later restarts it.
        list.pause().stop();
        return editing.get();
    }

    /** Saves (or deletes) and waits until the editor has closed; the list comes back. */
    private void finish(int button) {
        editing.get().findViewById(button).performClick();
        // The editor finishes only once the server has answered the save or delete.
        waitUntil("the editor closed", editing.get()::isFinishing);
        editing.pause().stop().destroy();
        // Restarting and resuming the list makes it reload, which the callers' waits on rows rely
        // on.
        list.restart().resume();
    }

    static GoogleMap mapOf(Activity activity) {
        // A one-element array lets the getMapAsync callback store the map, since the lambda cannot
        // assign a local.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    private static String radiusShown(Activity editor) {
        return ((TextView) editor.findViewById(R.id.tv_radius_display)).getText().toString();
    }

    private static Circle onlyCircle(GoogleMap map) {
        // Asserting exactly one circle also catches a stale circle left from an earlier position.
        assertEquals(1, map.getCircles().size());
        return map.getCircles().get(0);
    }

    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void listShowsTheWatchsZonesAfterTheFirstTimeDialogAndRefreshes() throws Exception {
        loginAsMiasOwner(server, app);
        openList(tapPanelAction(R.string.action_geofence));
        // The dialog's text lines: title, description, the "never show" label and the OK button.
        assertEquals(String.join("\n", str(R.string.title_alert_zone), str(R.string.lbl_alert_zone_desc),
                str(R.string.lbl_never_show), app.getString(android.R.string.ok)), dialogText());
        // The negative button is the "never show" choice: the later visit skips the dialog.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitUntil("the zones", () -> rows().equals(List.of("School", "Home")));

        // Pull to refresh asks the server again.
        server.state().watch(MIA).zones.remove(0);
        SwipeRefreshLayout refresh = list.get().findViewById(R.id.refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitUntil("the refreshed zones", () -> rows().equals(List.of("Home")));

        // "Don't show again" is remembered: the next visit loads at once.
        list.pause().stop().destroy();
        openList(false);
        waitUntil("the zones", () -> rows().equals(List.of("Home")));
        assertFalse(str(R.string.title_alert_zone), dialogText().contains(str(R.string.title_alert_zone)));

        // Left while a refresh is pending, the list misses the answer and loads again on return.
        server.state().watch(MIA).zones.clear();
        // Clearing the static result lets the wait below see the answer that arrives after the
        // screen stopped.
        EventsManager.GetGeofenceEvent.geofences = null;
        // The refresh is fired and the list stopped while the state's lock is held, so the answer
        // comes only after the stop.
        synchronized (server.state()) { // the server answers once the screen has stopped
            refresh = list.get().findViewById(R.id.refresh_layout);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            list.pause().stop();
        }
        waitUntil("the missed answer", () -> EventsManager.GetGeofenceEvent.geofences != null);
        list.restart().resume();
        // On return the list loads again behind a "Loading geofences..." dialog; once it closes
        // the rows reflect the cleared zones.
        waitUntil("the loading closed", () -> !dialogText().contains("Loading geofences..."));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void okLoadsTheZonesButAsksAgainNextTime() throws Exception {
        loginAsMiasOwner(server, app);
        openList(false);
        // OK loads the zones but does not set the opt-out flag, so the dialog returns next time.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the zones", () -> rows().equals(List.of("School", "Home")));
        list.pause().stop().destroy();
        openList(false);
        assertTrue(dialogText().startsWith(str(R.string.title_alert_zone)));
    }

    @Test
    public void createAZoneByLongPressWithTheSeekBarsRadius() throws Exception {
        loginAsMiasOwner(server, app);
        GeofenceActivity_ editor = openEditor(openList(true).findViewById(R.id.ibtn_add));
        GoogleMap map = mapOf(editor);
        // A new zone starts at 500 m.
        assertEquals("500 m", radiusShown(editor));

        LatLng park = new LatLng(14.5583, 121.0222);
        map.performMapLongClick(park);
        ((SeekBar) editor.findViewById(R.id.sb_radius)).setProgress(700);
        // The radius is the seek bar's progress plus 100: 700 gives 800 m, 200 gives 300 m and 150
        // gives 250 m below.
        assertEquals("800 m", radiusShown(editor));
        assertEquals(park, onlyCircle(map).getCenter());
        // The circle sits at the long-pressed point with the radius shown.
        assertEquals(800, onlyCircle(map).getRadius(), 0);

        // The name is required.
        editor.findViewById(R.id.btn_save).performClick();
        // With no name, saving shows the required-fields error instead of closing.
        assertTrue(dialogText().contains(str(R.string.error_required_fields)));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        ((TextView) editor.findViewById(R.id.et_location_name)).setText("Park");
        finish(R.id.btn_save);
        // The new zone is appended after the watch's two existing ones.
        assertEquals(List.of("School 14.5601 121.0301 200", "Home 14.5512 121.0199 150",
                "Park 14.5583 121.0222 800"), zonesOnServer());
        waitUntil("the new row", () -> rows().equals(List.of("School", "Home", "Park")));


        // The map screen draws the new zone.
        GoogleMap watches = mapOf(start(MapActivity_.class, new Intent(app, MapActivity_.class)));
        waitUntil("the zone on the map", () -> watches.getCircles().stream()
                .anyMatch(c -> c.getCenter().equals(park) && c.getRadius() == 800));
    }

    @Test
    public void theRadiusShownDrawnAndSavedIsOneValueOnEveryPath() throws Exception {
        loginAsMiasOwner(server, app);
        // Granting fine location and setting a last known position lets the editor center a new
        // zone on the user.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.5500);
        here.setLongitude(121.0300);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Default: a new zone starts at the user's position with the radius shown.
        GeofenceActivity_ editor = openEditor(openList(true).findViewById(R.id.ibtn_add));
        GoogleMap map = mapOf(editor);
        waitUntil("the default circle", () -> onlyCircle(map).getCenter().equals(new LatLng(14.55, 121.03)));
        assertEquals(500, onlyCircle(map).getRadius(), 0);

        // The seek bar moved, then an address picked: the circle there has the radius shown.
        ((SeekBar) editor.findViewById(R.id.sb_radius)).setProgress(200);
        assertEquals("300 m", radiusShown(editor));
        editor.findViewById(R.id.et_address).performClick();
        // Peeking keeps the search intent for receiveResult below; next then builds the search
        // screen from it.
        Intent search = shadowOf(editor).peekNextStartedActivityForResult().intent;
        PlaceSearchActivity searchScreen = next(editor, PlaceSearchActivity.class);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Ayala Triangle, Makati");
        address.setLatitude(14.5570);
        address.setLongitude(121.0235);
        // The search screen's Geocoder is shadowed to return exactly the one address.
        shadowOf(ReflectionHelpers.<Geocoder>getField(searchScreen, "geocoder"))
                .setFromLocation(Collections.singletonList(address));
        // The search form's first child is the text field and the second the button that looks the
        // text up.
        ViewGroup form = (ViewGroup) ((ViewGroup) searchScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText("Ayala Triangle");
        form.getChildAt(1).performClick();
        // Hands the search screen's result back to the editor as its activity result.
        shadowOf(editor).receiveResult(search, shadowOf(searchScreen).getResultCode(),
                shadowOf(searchScreen).getResultIntent());
        assertEquals("Ayala Triangle, Makati", ((TextView) editor.findViewById(R.id.et_address)).getText().toString());
        // The circle moves to the address while keeping the seek bar's 300 m.
        assertEquals(new LatLng(14.557, 121.0235), onlyCircle(map).getCenter());
        assertEquals(300, onlyCircle(map).getRadius(), 0);
        assertEquals("300 m", radiusShown(editor));
        ((TextView) editor.findViewById(R.id.et_location_name)).setText("Mall");
        finish(R.id.btn_save);
        // Index 2, after School and Home.
        assertEquals("Mall 14.557 121.0235 300", zonesOnServer().get(2));

        // Edit: the stored radius is what the seek bar and the circle show.
        waitUntil("the rows", () -> rows().size() == 3);
        RecyclerView rv = list.get().findViewById(R.id.rv_geofence_list);
        editor = openEditor(rv.getChildAt(2));
        GoogleMap editMap = mapOf(editor);
        assertEquals("300 m", radiusShown(editor));
        // Progress 200 is the stored 300 m minus 100.
        assertEquals(200, ((SeekBar) editor.findViewById(R.id.sb_radius)).getProgress());
        waitUntil("the zone's circle", () -> editMap.getCircles().size() == 1);
        assertEquals(300, onlyCircle(editMap).getRadius(), 0);
    }

    @Test
    public void editReplacesTheZoneAndDeleteRemovesIt() throws Exception {
        loginAsMiasOwner(server, app);
        openList(true);
        waitUntil("the zones", () -> rows().equals(List.of("School", "Home")));
        RecyclerView rv = list.get().findViewById(R.id.rv_geofence_list);

        GeofenceActivity_ editor = openEditor(rv.getChildAt(0));
        GoogleMap map = mapOf(editor);
        assertEquals(str(R.string.edit_fence), ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_delete_geofence).getVisibility());
        assertEquals("School", ((TextView) editor.findViewById(R.id.et_location_name)).getText().toString());
        assertEquals("200 m", radiusShown(editor));
        assertEquals(new LatLng(14.5601, 121.0301), onlyCircle(map).getCenter());
        ((TextView) editor.findViewById(R.id.et_location_name)).setText("School gate");
        ((SeekBar) editor.findViewById(R.id.sb_radius)).setProgress(150);
        finish(R.id.btn_save);
        // The edited zone leaves its place and is appended last, with radius 150 + 100 = 250 and
        // School's coordinates kept.
        assertEquals(List.of("Home 14.5512 121.0199 150", "School gate 14.5601 121.0301 250"), zonesOnServer());
        waitUntil("the edited rows", () -> rows().equals(List.of("Home", "School gate")));

        editor = openEditor(rv.getChildAt(0));
        // Row 0 is now Home, so deleting it leaves only School gate.
        finish(R.id.btn_delete_geofence);
        assertEquals(List.of("School gate 14.5601 121.0301 250"), zonesOnServer());
        waitUntil("the remaining row", () -> rows().equals(List.of("School gate")));
    }
}
