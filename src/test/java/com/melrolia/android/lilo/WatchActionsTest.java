/*
 * Exercises a watch's actions end to end. Static helpers log a confirmed user in, pair watches,
 * open MapActivity_, wait for one marker per watch and tap a marker to open the action panel. In
 * that panel, tapAction scrolls the carousel to the wanted action. Each test then checks the
 * started intents, the latest alert dialog or the API replacement's stored calls, texts and
 * voices. Refusals come from changing the server's user or pairing during the test. Robolectric's
 * recorder writes no audio, so recorded() writes the clip into the screen's chosen file before the
 * release or stop that sends it.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.melrolia.android.lilo.activities.EditDeviceProfileActivity_;
import com.melrolia.android.lilo.activities.MapActivity_;
import com.melrolia.android.lilo.activities.MyProfileActivity_;
import com.melrolia.android.lilo.activities.SendMessageActivity_;
import com.melrolia.android.lilo.activities.WebViewSideMenuActivity_;
import com.melrolia.android.lilo.fragments.SendMessageDialogFragment_;
import com.melrolia.android.lilo.managers.DataManager_;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import apiserver.State;

/** A watch's actions from the map's panel: call, listen, voice message; text and voice from SendMessageActivity_. */
public class WatchActionsTest extends LiloTestCase {

    /**
     * A watch the server knows with a mobile number, so calls to it are placed.
     */
    static final String MIA = "356938035643801";
    /**
     * A watch with no mobile number, used for the no-number refusals.
     */
    static final String ZOE = "356938035643827";
    /**
     * Written as the recording and expected byte for byte in the voice the server stores.
     */
    static final byte[] CLIP = "#!AMR\n voice clip".getBytes();

    @Test
    public void callDialsTheWatch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        MapActivity_ map = openPanel(this, MIA);
        tapAction(map, R.string.action_call);
        Intent call = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+639171234501", call.getDataString());
    }

    @Test
    public void callNeedsThePermissionAndAWatchNumber() throws Exception {
        MapActivity_ map = openPanel(this, ZOE);
        tapAction(map, R.string.action_call);
        // Without CALL_PHONE the tap only requests it: no call intent starts and the dialog text
        // stays empty.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(map).getLastRequestedPermission().requestedPermissions);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(map).getNextStartedActivity().getAction()));
        assertEquals("", dialogText());

        // With the permission granted, ZOE's missing number gives a dialog whose positive button
        // opens the profile editor for ZOE.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tapAction(map, R.string.action_call);
        waitForDialog("no mobile number");
        button(DialogInterface.BUTTON_POSITIVE);
        Intent editor = shadowOf(map).getNextStartedActivity();
        assertEquals(EditDeviceProfileActivity_.class.getName(), editor.getComponent().getClassName());
        assertEquals(ZOE, editor.getStringExtra("deviceId"));
    }

    @Test
    public void listenPutsTheWatchInMonitorModeThenCallsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        MapActivity_ map = openPanel(this, MIA);
        tapAction(map, R.string.action_listen);
        // Listen posts the monitor request before dialling, so this polls; peek leaves the intent
        // in place for the check below.
        waitUntil("the call", () -> {
            Intent i = shadowOf(map).peekNextStartedActivity();
            return i != null && Intent.ACTION_CALL.equals(i.getAction());
        });
        assertEquals("tel:+639171234501", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void listenRefusalsShowTheirWay() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Both watches are on the map so that ZOE's panel can be opened later; the panel starts on
        // MIA.
        MapActivity_ map = openPanel(this, MIA, ZOE);
        State.User ann = server.state().userByEmail("ann@example.com");

        ann.mobileConfirmed = false; // 403-02: confirm the own number first, Set opens My Profile
        tapAction(map, R.string.action_listen);
        waitForDialog(str(R.string.err_listen_need_confirmed));
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MyProfileActivity_.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        ann.mobileConfirmed = true;

        showPanel(map, ZOE); // 403-03: the watch has no number
        tapAction(map, R.string.action_listen);
        waitForDialog("no mobile number");
        button(DialogInterface.BUTTON_NEGATIVE);

        Device unknown = new Device(); // 404: a watch the server does not know
        unknown.setDeviceId("356938035640000");
        // No marker exists for this watch, so the activity's listen handler is called directly.
        map.onListenClicked(unknown);
        waitForDialog(str(R.string.error_device_not_found));
        assertTrue(dialogText().startsWith(str(R.string.lbl_title_watch)));
        button(DialogInterface.BUTTON_NEUTRAL); // Help
        assertEquals(WebViewSideMenuActivity_.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        server.state().unpair(ann, ZOE); // 403-01: no longer an owner, the map is fetched again
        tapAction(map, R.string.action_listen);
        // Two markers drop to one once the refetched list no longer has ZOE.
        waitUntil("the map without Zoe", () -> mapOf(map).getMarkers().size() == 1);
    }

    @Test
    public void voiceMessageIsRecordedWhileHeldAndSentOnRelease() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MapActivity_ map = openPanel(this, MIA);
        SendMessageDialogFragment_ dialog = holdAndRelease(map, CLIP);
        waitForDialog("Voice message sent.");
        assertEquals(1, server.state().voices().size());
        assertEquals(MIA, server.state().voices().get(0).imei);
        assertArrayEquals(CLIP, server.state().voices().get(0).bytes);
        button(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog also removes the recorder fragment from the map.
        waitUntil("the recorder closed", () -> !dialog.isAdded());
    }

    @Test
    public void theRecorderClosesWhenStorageIsRefused() throws Exception {
        // Storage is not granted, so pressing record triggers a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MapActivity_ map = openPanel(this, MIA);
        tapAction(map, R.string.action_message);
        SendMessageDialogFragment_ dialog = (SendMessageDialogFragment_) map.getSupportFragmentManager().findFragmentByTag("message");
        dialog.getView().findViewById(R.id.btn_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        // The test answers the request itself, granting the first permission and refusing the
        // second.
        dialog.onRequestPermissionsResult(123, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The same request object shows the refusal did not prompt again; the recorder fragment is
        // removed instead.
        assertSame("no new prompt", asked, shadowOf(map).getLastRequestedPermission());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void voiceRefusalsShowTheirMessages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MapActivity_ map = openPanel(this, MIA);
        State.User ann = server.state().userByEmail("ann@example.com");

        // 600 × 1024 = 614,400 bytes is more than the send accepts, so the too-large dialog shows.
        SendMessageDialogFragment_ dialog = holdAndRelease(map, new byte[600 * 1024]);
        waitForDialog("Message too large.");
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue("the recorder stays open to record again", dialog.isAdded());
        // Dismissed here so that the next holdAndRelease finds a fresh recorder fragment under the
        // message tag.
        dialog.dismiss();

        // An unconfirmed user number is refused, and the dialog's OK leads to My Profile.
        ann.mobileConfirmed = false;
        holdAndRelease(map, CLIP);
        waitForDialog("User mobile number is not confirmed or valid.");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MyProfileActivity_.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        ann.mobileConfirmed = true;

        server.state().unpair(ann, MIA);
        holdAndRelease(map, CLIP);
        waitForDialog("You are not allowed to send a message to this device.");
        // No voice was stored across all three refusals.
        assertTrue(server.state().voices().isEmpty());
    }

    @Test
    public void textAndVoiceAreSentFromTheMessageScreen() throws Exception {
        // The user is only logged in and paired; the message screen is started directly with MIA's
        // id, without the map.
        login(this, MIA);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SendMessageActivity_ screen = start(SendMessageActivity_.class, SendMessageActivity_.intent(app).deviceId(MIA).get());
        View send = screen.findViewById(R.id.btn_send_text);
        assertFalse(send.isEnabled());
        type(screen.findViewById(R.id.cet_message), "   ");
        assertFalse("only spaces is no text", send.isEnabled());
        type(screen.findViewById(R.id.cet_message), "Come home for dinner");
        assertTrue(send.isEnabled());
        send.performClick();
        waitForDialog("Text message sent.");
        assertEquals("Come home for dinner", server.state().texts().get(0).text);
        assertEquals(MIA, server.state().texts().get(0).imei);
        button(DialogInterface.BUTTON_POSITIVE);

        View record = screen.findViewById(R.id.btn_start_record);
        // The first click starts recording and relabels the button; the second stops and sends.
        record.performClick();
        assertEquals(str(R.string.stop_record), ((TextView) record).getText().toString());
        // The clip is written before the second click, since stopping is what sends the file.
        recorded(screen, CLIP);
        record.performClick();
        waitForDialog("Voice message sent.");
        assertArrayEquals(CLIP, server.state().voices().get(0).bytes);

        // Left while recording, the screen frees the recorder.
        ActivityController<SendMessageActivity_> left = Robolectric.buildActivity(SendMessageActivity_.class,
                SendMessageActivity_.intent(app).deviceId(MIA).get()).setup();
        left.get().findViewById(R.id.btn_start_record).performClick();
        // The private recorder field is read by reflection to check its state after the activity
        // is torn down.
        MediaRecorder recorder = ReflectionHelpers.getField(left.get(), "recorder");
        left.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void textRefusalsShowTheirMessages() throws Exception {
        // The id is kept to change and unpair the same server user below.
        int ann = login(this, MIA);
        SendMessageActivity_ screen = start(SendMessageActivity_.class, SendMessageActivity_.intent(app).deviceId(MIA).get());
        type(screen.findViewById(R.id.cet_message), "Hello");

        server.state().user(ann).mobileConfirmed = false;
        screen.findViewById(R.id.btn_send_text).performClick();
        waitForDialog("User mobile number is not confirmed or valid.");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MyProfileActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        server.state().user(ann).mobileConfirmed = true;
        // Confirmed again but unpaired from MIA, the send is refused as not allowed and no text is
        // stored.
        server.state().unpair(server.state().user(ann), MIA);
        screen.findViewById(R.id.btn_send_text).performClick();
        waitForDialog("You are not allowed to send a message to this device.");
        assertTrue(server.state().texts().isEmpty());
    }

    // ----- helpers, shared with ContactsTest and SettingsTest -----

    /** Signs a confirmed user up and in (the cookie jar keeps the session) and gives her the watches. */
    static int login(LiloTestCase t, String... imeis) {
        // Signing up as confirmed keeps sends and listen from being refused for an unconfirmed
        // number; logInAs then uses the same e-mail and password.
        int id = t.server.addUser("ann@example.com", "+639170000001", "secret12", "Ann", "Cruz", true);
        // Each imei is paired to this user in order; openPanel shows the first one.
        for (String imei : imeis) {
            t.server.pair(id, imei);
        }
        logInAs("ann@example.com", "secret12");
        return id;
    }

    /** Logs in, opens the map with the watches and opens the panel of the first one. */
    static MapActivity_ openPanel(LiloTestCase t, String... imeis) {
        login(t, imeis);
        MapActivity_ map = start(MapActivity_.class, new Intent(t.app, MapActivity_.class));
        // mapOf gives null until the map is ready, and markers come only after the devices load,
        // so this polls for one marker per imei.
        waitUntil("the watches on the map", () -> mapOf(map) != null && mapOf(map).getMarkers().size() == imeis.length);
        showPanel(map, imeis[0]);
        return map;
    }

    static GoogleMap mapOf(MapActivity_ map) {
        // getMapAsync reports through a callback, so a one-slot array carries the map out of it.
        // Idling the main looper lets the callback run, and null is returned if it has not.
        GoogleMap[] g = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> g[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return g[0];
    }

    /** Taps the watch's marker, which opens (or refills) the panel. */
    static void showPanel(MapActivity_ map, String imei) {
        GoogleMap g = mapOf(map);
        // The imei must be among the DataManager's devices; otherwise device stays null and the
        // position compare throws.
        Device device = null;
        for (Device d : DataManager_.getInstance_(map).getDevices()) {
            if (d.getDeviceId().equals(imei)) {
                device = d;
            }
        }
        for (Marker m : g.getMarkers()) {
            // The marker is found by exact equality of its position with the device's latitude and
            // longitude.
            if (m.getPosition().latitude == device.getLat() && m.getPosition().longitude == device.getLon()) {
                g.performMarkerClick(m);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the panel's action carousel until the action shows, then taps it. */
    static void tapAction(Activity screen, int title) {
        RecyclerView carousel = screen.findViewById(R.id.rv_actions);
        String name = screen.getString(title);
        // Up to 20 rounds: look through the visible items, then scroll and look again.
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < carousel.getChildCount(); i++) {
                if (texts(carousel.getChildAt(i)).contains(name)) {
                    carousel.getChildAt(i).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            // A negative dx of half the width scrolls toward the start; idling lays out the newly
            // shown items before the next check.
            carousel.scrollBy(-carousel.getWidth() / 2, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no action " + name + " in the carousel");
    }

    /**
     * Taps a button of the newest dialog and runs what it posts; the newest dialog must be an
     * AlertDialog.
     */
    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text of the inner field of a ClearableEditTextView, which the caller must pass.
     */
    static void type(View clearable, String text) {
        ((ClearableEditTextView) clearable).getField().setText(text);
    }

    /** Opens the recorder from the panel and holds btn_record while the clip is "spoken", then lets go. */
    private SendMessageDialogFragment_ holdAndRelease(MapActivity_ map, byte[] clip) throws Exception {
        // The message action opens the recorder fragment tagged message.
        tapAction(map, R.string.action_message);
        SendMessageDialogFragment_ dialog = (SendMessageDialogFragment_) map.getSupportFragmentManager().findFragmentByTag("message");
        View record = dialog.getView().findViewById(R.id.btn_record);
        // Down starts recording; the clip is written before Up, which ends recording and sends.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        recorded(dialog, clip);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return dialog;
    }

    /**
     * Robolectric's MediaRecorder writes nothing: put the clip where the screen told the recorder
     * to write (its destination), as the microphone would have.
     */
    static void recorded(Object screen, byte[] clip) throws Exception {
        Field destination = screen.getClass().getSuperclass().getDeclaredField("destination"); // the X_ twin's base
        destination.setAccessible(true);
        // The clip overwrites the file at the destination path, so the send reads these bytes.
        Files.write(new File((String) destination.get(screen)).toPath(), clip);
    }
}
