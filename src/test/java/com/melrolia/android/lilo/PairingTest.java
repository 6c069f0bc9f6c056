/*
 * Drives the app's pairing screens end to end under Robolectric against an in-process ApiServer,
 * and checks both what the screens show and what the server's State records. Each test seeds users
 * and pairings straight on the server, logs Ann in through logIn, then moves between activities by
 * clicking views and picking up each started intent. It idles the main looper so posted callbacks
 * run before the assertions. The helpers write and read form fields, drain started intents, fetch
 * the map from its fragment and find a watch's marker by its coordinates. openEditor chains them
 * to reach a watch's profile editor from its marker.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.client.android.Intents;
import com.melrolia.android.lilo.activities.AddDeviceActivity_;
import com.melrolia.android.lilo.activities.DeviceOwnerListActivity_;
import com.melrolia.android.lilo.activities.EditDeviceProfileActivity_;
import com.melrolia.android.lilo.activities.InputIMEIActivity_;
import com.melrolia.android.lilo.activities.MapActivity_;
import com.melrolia.android.lilo.activities.ScanBarcodeActivity_;
import com.melrolia.android.lilo.activities.WebViewSideMenuActivity_;
import com.melrolia.android.lilo.enums.Color;
import com.melrolia.android.lilo.managers.DataManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import apiserver.ApiServer;
import apiserver.State;

/** Pairing a watch (scanned or typed IMEI), editing its profile, deleting it and listing its owners. */
public class PairingTest extends LiloTestCase {

    /**
     * Two 15-digit IMEIs. In the first test MIA comes back from the scanner; in the second, LEO is
     * typed in after Bob already owns it.
     */
    static final String MIA = "356938035643801";
    static final String LEO = "356938035643819";

    /**
     * Instance shortcut that passes this test's server and app to the static logIn.
     */
    int logIn() {
        return logIn(server, app);
    }

    /** Signs up Ann and logs her in through the app's APIManager; gives her id. */
    static int logIn(ApiServer server, Application app) {
        int id = server.addUser("ann@example.com", "+639170000001", "secret1", "Ann", "Cruz", true);
        logInAs("ann@example.com", "secret1");
        // Granted on the application shadow after the login, so every activity started afterwards
        // finds both location permissions already granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return id;
    }

    /**
     * which is one of the DialogInterface.BUTTON_* constants, and only the newest dialog is
     * clicked. With no dialog shown, getLatestDialog gives null and the call throws. The idle lets
     * the click's handlers, and any activity start they post, run before the caller checks.
     */
    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes through getField, the widget's inner text field. The id must name a
     * ClearableEditTextView, or the cast throws.
     */
    static void type(Activity a, int id, String text) {
        ((ClearableEditTextView) a.findViewById(id)).getField().setText(text);
    }

    /** Takes the activities started so far off the host's list; gives their class names. */
    static List<String> started(Activity a) {
        // getNextStartedActivity removes each intent from the shadow's queue and gives null once
        // it is empty, so this loop drains the queue. A second call straight after returns an
        // empty list.
        List<String> out = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            // An intent with no component, such as an implicit one, is listed by its action
            // instead of a class name.
            out.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return out;
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Reads the ClearableEditTextView's own text, or a plain TextView's. Any other view type
        // throws ClassCastException.
        return (v instanceof ClearableEditTextView ? ((ClearableEditTextView) v).getText() : ((TextView) v).getText()).toString();
    }

    /**
     * A one-element array lets the lambda hand out the map. The callback is delivered on the main
     * looper, so the idle must come before reading it; if the callback has not run, null is
     * returned.
     */
    static GoogleMap googleMap(Activity map) {
        GoogleMap[] out = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> out[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    /** The marker drawn at the watch's position, or null. */
    Marker marker(GoogleMap map, String imei) {
        // Markers are matched to the server's stored position by exact double equality. If the
        // server has no watch for the IMEI, w is null and the first comparison throws.
        State.Watch w = server.state().watch(imei);
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().latitude == w.lat && m.getPosition().longitude == w.lon) {
                return m;
            }
        }
        return null;
    }

    ActivityController<MapActivity_> startMap() {
        // setup() moves the activity through create, start and resume and makes it visible, so its
        // views and map fragment exist on return.
        return Robolectric.buildActivity(MapActivity_.class, new Intent(app, MapActivity_.class)).setup();
    }

    /** Opens the map, taps the watch's marker and the panel's info icon: the profile editor. */
    EditDeviceProfileActivity_ openEditor(ActivityController<MapActivity_> map, String imei) {
        GoogleMap gm = googleMap(map.get());
        // The marker is drawn only after the watches load, so clicking before this wait would pass
        // null.
        waitUntil("the watch's marker", () -> marker(gm, imei) != null);
        gm.performMarkerClick(marker(gm, imei));
        // The idle runs the marker click's handling, which fills the panel holding iv_info.
        shadowOf(Looper.getMainLooper()).idle();
        map.get().findViewById(R.id.iv_info).performClick();
        EditDeviceProfileActivity_ edit = next(map.get(), EditDeviceProfileActivity_.class);
        // The editor's owners count arrives later than the rest of the form, so a digit in the
        // button's label marks the editor as fully loaded.
        waitUntil("the owners count", () -> text(edit, R.id.btn_device_owners).matches(".*\\d.*"));
        return edit;
    }

    @Test
    public void pairsAWatchByScanningItsBarcode() {
        int me = logIn();
        MapActivity_ map = startMap().get();
        // With no paired watches, the map offers to add one; its positive button leads to
        // AddDeviceActivity_.
        waitForDialog(str(R.string.err_no_watches));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        AddDeviceActivity_ add = next(map, AddDeviceActivity_.class);
        add.findViewById(R.id.btn_scan).performClick();
        // The scan is started for a result, so the scanner's answer can be fed back to add at the
        // next step.
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ScanBarcodeActivity_.class.getName(), scan.getComponent().getClassName());
        // The scanner is launched only to check that it asks for the camera permission. Whatever
        // it starts is then thrown away.
        ScanBarcodeActivity_ scanner = start(ScanBarcodeActivity_.class, scan);
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(scanner).getNextStartedActivity();

        // Hands add the scanner's answer, carrying MIA, as a successful result.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, MIA));
        InputIMEIActivity_ input = next(add, InputIMEIActivity_.class);
        input.findViewById(R.id.btn_next).performClick();
        waitForDialog("Device successfully added.");
        // Checked while the success dialog is still open: the server has paired MIA to Ann.
        assertTrue(server.state().watch(MIA).owners.contains(me));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForStart(input, EditDeviceProfileActivity_.class);
        EditDeviceProfileActivity_ edit = next(input, EditDeviceProfileActivity_.class);
        assertEquals("", text(edit, R.id.cet_name));
        // A freshly added watch opens with an empty name and no visible delete button.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.btn_delete_device).getVisibility());

        type(edit, R.id.cet_name, "Mia Rose");
        // Drains earlier starts, so the check after saving sees only what the save starts.
        started(edit);
        edit.findViewById(R.id.btn_save).performClick();
        waitForStart(edit, MapActivity_.class);
        // Peeking leaves the intent queued, so started(edit) below still counts it.
        Intent back = shadowOf(edit).peekNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The idle delivers any pending answers to the IMEI screen before the dialog text is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the rename goes through the same add call: the IMEI screen underneath must not answer it
        assertFalse(dialogText().contains("successfully added"));
        // Exactly one start follows the save, the map, so the IMEI screen started nothing further.
        assertEquals(List.of(MapActivity_.class.getName()), started(edit));
        assertEquals("Mia Rose", server.state().watch(MIA).name);

        // Reuses the save's own intent to open the map the way the app would.
        MapActivity_ again = start(MapActivity_.class, back);
        GoogleMap gm = googleMap(again);
        waitUntil("the new watch on the map", () -> marker(gm, MIA) != null);
    }

    @Test
    public void pairsAWatchByTypingItsImeiAsOneMoreOwner() {
        // Bob owns LEO before Ann pairs it, so Ann's pairing adds a second owner. The owners list
        // below keeps that order: Bob, then Ann.
        int bob = server.addUser("bob@example.com", "+639170000002", "secret2", "Bob", "Reyes", true);
        server.pair(bob, LEO);
        int me = logIn();
        AddDeviceActivity_ add = start(AddDeviceActivity_.class, AddDeviceActivity_.intent(app).get());
        add.findViewById(R.id.btn_input).performClick();
        InputIMEIActivity_ input = next(add, InputIMEIActivity_.class);
        type(input, R.id.cet_imei_number, LEO);
        input.findViewById(R.id.btn_next).performClick();
        waitForDialog("Device successfully added.");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForStart(input, EditDeviceProfileActivity_.class);
        EditDeviceProfileActivity_ edit = next(input, EditDeviceProfileActivity_.class);
        // no SOS contact yet: the editor offers the user's own name and number
        waitUntil("the SOS contact prefilled", () -> text(edit, R.id.cet_sos_name).equals("Ann"));
        type(edit, R.id.cet_name, "Leo");
        edit.findViewById(R.id.btn_save).performClick();
        waitForStart(edit, MapActivity_.class);
        assertEquals(List.of(bob, me), server.state().watch(LEO).owners);
        assertEquals("Ann", server.state().watch(LEO).sosName);
        // Ann's own number from addUser, stored unchanged as the SOS number.
        assertEquals("+639170000001", server.state().watch(LEO).sosNumber);
    }

    @Test
    public void imeiChecksShowTheirMessages() {
        int me = logIn();
        server.pair(me, MIA);
        InputIMEIActivity_ input = start(InputIMEIActivity_.class, InputIMEIActivity_.intent(app).get());
        View next = input.findViewById(R.id.btn_next);
        next.performClick();
        // An empty field is rejected first.
        waitForDialog(str(R.string.error_empty_imei));
        // Sixteen digits, one too many, gives the invalid-IMEI message.
        type(input, R.id.cet_imei_number, "1234567890123456");
        next.performClick();
        waitForDialog(str(R.string.error_invalid_imei));
        // MIA is already paired to Ann at this point.
        type(input, R.id.cet_imei_number, MIA);
        next.performClick();
        waitForDialog("Device is already added.");
        // Fifteen digits pass the format check, but the server refuses the pairing. The failure
        // dialog carries a neutral button that opens a help page in WebViewSideMenuActivity_.
        type(input, R.id.cet_imei_number, "123456789012345");
        next.performClick();
        waitForDialog(str(R.string.error_pairing_failed));
        assertTrue(dialogText().contains(str(R.string.lbl_error_pairing_failed)));
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        Intent help = shadowOf(input).getNextStartedActivity();
        assertEquals(WebViewSideMenuActivity_.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url").startsWith("http"));
        // None of the rejected attempts added a watch: Ann still has only MIA.
        assertEquals(List.of(MIA), imeis(me));

        // A lookup answered with an error status still ends the check.
        for (State.Session s : server.state().liveSessionsOf(me)) {
            s.ended = true;
        }
        type(input, R.id.cet_imei_number, LEO);
        next.performClick();
        waitForDialog("An error occurred while adding your device.");
    }

    /**
     * Lists the IMEIs of the watches the server holds for the user, in the order devicesOf gives
     * them.
     */
    List<String> imeis(int userId) {
        List<String> out = new java.util.ArrayList<>();
        for (State.Watch w : server.state().devicesOf(userId)) {
            out.add(w.imei);
        }
        return out;
    }

    @Test
    public void editsAWatchProfileFromItsPanel() throws Exception {
        int me = logIn();
        server.pair(me, MIA);
        ActivityController<MapActivity_> map = startMap();
        EditDeviceProfileActivity_ edit = openEditor(map, MIA);
        // The name comes from the server's record of the watch made by pair, not from anything
        // typed here.
        assertEquals("Mia", text(edit, R.id.cet_name));
        assertEquals("IMEI: " + MIA, text(edit, R.id.tv_imei_number));

        type(edit, R.id.cet_name, "Mia Rose");
        // The third swatch; the end of the test expects COLOR3 as the stored colour.
        edit.findViewById(R.id.sv_swatch3).performClick();
        // Granted before the tap, so choosing the camera starts the capture intent at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        edit.findViewById(R.id.iv_photo).performClick();
        // Item 1 of the photo chooser is the one that starts the camera for a result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A 40 by 40 PNG is written at UtilityManager.photoPath before the result arrives, so the
        // editor finds a picture there. The result carries no data, only RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(UtilityManager.photoPath)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // Entered without a country prefix; the server ends up with +639171234511, and the SOS
        // number below gets the same +63 prefix.
        type(edit, R.id.cet_mobile, "9171234511");
        type(edit, R.id.cet_sos_name, "Dad");
        type(edit, R.id.cet_sos_number, "9171234588");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil("the editor closed", edit::isFinishing);

        State.Watch w = server.state().watch(MIA);
        assertEquals("Mia Rose", w.name);
        assertEquals("+639171234511", w.mobileNumber);
        assertEquals("Dad", w.sosName);
        assertEquals("+639171234588", w.sosNumber);
        assertNotNull(w.image);

        GoogleMap gm = googleMap(map.get());
        // The current marker is kept so that its replacement can be told apart by identity, not by
        // position.
        Marker old = marker(gm, MIA);
        // Pausing and resuming the map makes it reload the watch, so both the panel and the marker
        // show the saved values.
        map.pause().resume();
        waitUntil("the panel's new name", () -> text(map.get(), R.id.tv_device_name).equals("Mia Rose"));
        // the marker is drawn again from the refreshed watch, in its new colour
        waitUntil("the marker drawn again", () -> marker(gm, MIA) != null && marker(gm, MIA) != old);
        assertEquals(Color.COLOR3, DataManager_.getInstance_(app).getDevice(MIA).getDeviceColor());
    }

    @Test
    public void aPhotoThatCannotBeLoadedStillSavesTheRest() throws Exception {
        int me = logIn();
        server.pair(me, MIA);
        // The stored image before editing; a failed photo must leave it as it is.
        String image = server.state().watch(MIA).image;
        EditDeviceProfileActivity_ edit = openEditor(startMap(), MIA);
        type(edit, R.id.cet_name, "Mia Rose");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        edit.findViewById(R.id.iv_photo).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The camera app reported a shot but left no file.
        new File(UtilityManager.photoPath).delete();
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        type(edit, R.id.cet_mobile, "9171234511");
        type(edit, R.id.cet_sos_name, "Dad");
        type(edit, R.id.cet_sos_number, "9171234588");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil("the editor closed", edit::isFinishing);
        assertEquals("Mia Rose", server.state().watch(MIA).name);
        // The name was saved while the image stayed as it was.
        assertEquals(image, server.state().watch(MIA).image);
    }

    @Test
    public void profileChecksShowTheirMessages() {
        int me = logIn();
        server.pair(me, MIA);
        EditDeviceProfileActivity_ edit = openEditor(startMap(), MIA);
        View save = edit.findViewById(R.id.btn_save);
        // Clearing the required name gives the required-fields message before any other check.
        type(edit, R.id.cet_name, "");
        save.performClick();
        waitForDialog("Please fill out all the required fields.");
        type(edit, R.id.cet_name, "Mia");
        // "917" is too short, so the mobile and SOS check rejects it.
        type(edit, R.id.cet_mobile, "917");
        save.performClick();
        waitForDialog(str(R.string.error_mobile_or_sos));
        // A well-formed number that still gives the same-as-SOS error here, so it matches the
        // watch's stored SOS number.
        type(edit, R.id.cet_mobile, "9171234599");
        save.performClick();
        waitForDialog(str(R.string.error_watch_sos_same));
        assertFalse(edit.isFinishing());
        // No check passed, so the editor stays open and the server keeps the watch's original
        // mobile number.
        assertEquals("+639171234501", server.state().watch(MIA).mobileNumber);
        // a colour picked and not saved stays with the editor
        Color before = DataManager_.getInstance_(app).getDevice(MIA).getDeviceColor();
        // Clicks whichever of the two swatches is not the current colour: for example, with COLOR5
        // current, sv_swatch6 is clicked.
        edit.findViewById(before == Color.COLOR5 ? R.id.sv_swatch6 : R.id.sv_swatch5).performClick();
        edit.findViewById(R.id.ibtn_back).performClick();
        assertTrue(edit.isFinishing());
        // Leaving through the back button keeps the device's stored colour unchanged.
        assertEquals(before, DataManager_.getInstance_(app).getDevice(MIA).getDeviceColor());
    }

    @Test
    public void deletesAWatch() {
        int me = logIn();
        server.pair(me, MIA);
        server.pair(me, LEO);
        ActivityController<MapActivity_> map = startMap();
        EditDeviceProfileActivity_ edit = openEditor(map, MIA);
        edit.findViewById(R.id.btn_delete_device).performClick();
        // Delete asks for confirmation; the positive button confirms it.
        assertTrue(dialogText().contains(str(R.string.lbl_delete_confirmation)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the editor closed", edit::isFinishing);
        // Only MIA is unpaired; LEO stays with Ann.
        assertEquals(List.of(LEO), imeis(me));

        map.pause().resume();
        GoogleMap gm = googleMap(map.get());
        // Requiring LEO's marker as well proves the map redrew with the remaining watch, and not
        // merely before any markers appeared.
        waitUntil("the map without the watch", () -> marker(gm, LEO) != null && marker(gm, MIA) == null);
    }

    @Test
    public void listsAWatchsOwners() throws Exception {
        int bob = server.addUser("bob@example.com", "+639170000002", "secret2", "Bob", "Reyes", true);
        server.pair(bob, MIA);
        int me = logIn();
        server.pair(me, MIA);
        EditDeviceProfileActivity_ edit = openEditor(startMap(), MIA);
        // The owners button label is formatted with the owner count, here 2.
        assertEquals(str(R.string.device_owners_underline, 2), text(edit, R.id.btn_device_owners));
        edit.findViewById(R.id.btn_device_owners).performClick();
        DeviceOwnerListActivity_ owners = next(edit, DeviceOwnerListActivity_.class);
        RecyclerView list = owners.findViewById(R.id.rv_device_owner_list);
        // Each owner row gives a name and a number, so four texts means two owners. Bob comes
        // first, having paired before Ann.
        waitUntil("two owners", () -> texts(list).size() >= 4);
        assertEquals(List.of("Bob Reyes", "+639170000002", "Ann Cruz", "+639170000001"), texts(list));

        int cy = server.addUser("cy@example.com", "+639170000003", "secret3", "Cy", "Lim", true);
        server.pair(cy, MIA);
        SwipeRefreshLayout refresh = owners.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read reflectively and called as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil("three owners", () -> texts(list).contains("Cy Lim"));
        // Once the refreshed list arrives, the spinner is off.
        assertFalse(refresh.isRefreshing());

        // Ann does not own LEO, so this list refuses to load and closes once the dialog is
        // confirmed.
        DeviceOwnerListActivity_ notMine = start(DeviceOwnerListActivity_.class,
                DeviceOwnerListActivity_.intent(app).deviceId(LEO).get());
        waitForDialog("You are not an owner of this device.");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(notMine.isFinishing());

        // Left while its load is pending, the list misses the answer and loads again on return.
        EventsManager.GetDeviceOwnersEvent.deviceOwners = null;
        ActivityController<DeviceOwnerListActivity_> left;
        // setup, pause and stop all run while this lock on the server's state is held.
        synchronized (server.state()) { // the server answers once the screen has stopped
            left = Robolectric.buildActivity(DeviceOwnerListActivity_.class,
                    DeviceOwnerListActivity_.intent(app).deviceId(MIA).get()).setup().pause().stop();
        }
        waitUntil("the missed answer", () -> EventsManager.GetDeviceOwnersEvent.deviceOwners != null);
        // Coming back after missing the answer, the list loads again and closes its loading
        // dialog.
        left.restart().resume();
        waitUntil("the loading closed", () -> !dialogText().contains("Loading device owners..."));
        assertTrue(texts(left.get().findViewById(R.id.rv_device_owner_list)).contains("Cy Lim"));

        // Offline, a pull to refresh says so and its spinner stops.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The spinner is set by hand because calling onRefresh directly does not turn it on, and
        // the check after it must see the spinner turned off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(dialogText().contains(str(R.string.error_no_internet)));
        assertFalse(refresh.isRefreshing());
    }
}
