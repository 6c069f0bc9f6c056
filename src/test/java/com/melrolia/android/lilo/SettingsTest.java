/*
 * Drives the watch-settings screen end to end against the API replacement. Each test opens MIA's
 * panel through WatchActionsTest.openPanel, then opens settings from the panel's icon. It reads
 * the form that the watch's config string filled, changes the switch, time pickers and seek bars,
 * saves, and compares the string the server then holds. open() taps the settings icon on the map
 * field, so each test must set that field first.
 */
package com.melrolia.android.lilo;

import static com.melrolia.android.lilo.WatchActionsTest.MIA;
import static com.melrolia.android.lilo.WatchActionsTest.openPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import com.melrolia.android.lilo.activities.MapActivity_;
import com.melrolia.android.lilo.activities.SettingsActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The watch's settings from the panel's settings icon: GET devices/{id}/config fills the form, save POSTs it. */
public class SettingsTest extends LiloTestCase {

    /**
     * The map whose panel opens settings; each test sets it before calling open().
     */
    private MapActivity_ map;

    @Test
    public void settingsShowTheWatchConfigAndSaveTheChanges() {
        map = openPanel(this, MIA);
        SettingsActivity_ settings = open();
        assertEquals(Arrays.asList("off", "10 : 00 PM", "06 : 00 AM", "Incoming call volume: High", "Call volume: High",
                "Location updates: Every 5 minutes"), form(settings));

        ((Switch) settings.findViewById(R.id.s_do_not_disturb)).setChecked(true);
        // 21:30 to 07:15 crosses midnight, so the save below splits it into STSILENT1 21.30–24.00
        // and, after '@', STSILENT2 00.00–07.15.
        time(settings, R.id.tv_start_time_value, 21, 30);
        time(settings, R.id.tv_end_time_value, 7, 15);
        ((SeekBar) settings.findViewById(R.id.sb_incoming_call_volume)).setProgress(0);
        ((SeekBar) settings.findViewById(R.id.sb_call_volume)).setProgress(1);
        ((SeekBar) settings.findViewById(R.id.sb_location_update_frequency)).setProgress(2);
        settings.findViewById(R.id.btn_save).performClick();
        // A failed save leaves the screen open, so finishing marks the POST's success before the
        // server is read.
        waitUntil("saved", settings::isFinishing);
        // The seek bar positions are written as set: incoming 0 and call 1, and location position
        // 2 becomes STWORKMODE:1@1.
        assertEquals("STWORKMODE:1@1;STINCOMING_VOLUME:0;STCALL_VOLUME:1;"
                + "STSILENT=ON,STSILENT1:ST21.30,EN24.00,ON@STSILENT2:ST00.00,EN07.15,ON;", server.state().watch(MIA).config);

        // Reopening reads the saved string back: 1@1 shows as every 1 minute, volume 0 as Low and
        // 1 as Medium.
        assertEquals(Arrays.asList("on", "09 : 30 PM", "07 : 15 AM", "Incoming call volume: Low", "Call volume: Medium",
                "Location updates: Every 1 minute"), form(open()));
    }

    @Test
    public void aWindowWithinOneDayIsKeptAndAFailedSaveStaysOnTheForm() {
        map = openPanel(this, MIA);
        // A window inside one day, with a weekday field, is put straight into the server's config
        // before the screen opens.
        server.state().watch(MIA).config = "STWORKMODE:1@2;STINCOMING_VOLUME:1;STCALL_VOLUME:0;"
                + "STSILENT=ON,STSILENT1:ST08.00,EN17.30,W1234567,ON;";
        SettingsActivity_ settings = open();
        assertEquals(Arrays.asList("on", "08 : 00 AM", "05 : 30 PM", "Incoming call volume: Medium", "Call volume: Low",
                "Location updates: Every 2 minutes"), form(settings));
        ((Switch) settings.findViewById(R.id.s_do_not_disturb)).setChecked(false);
        settings.findViewById(R.id.btn_save).performClick();
        waitUntil("saved", settings::isFinishing);
        // Switching off only turns both ON flags to OFF; the single segment and its W1234567 field
        // come back unchanged.
        assertEquals("STWORKMODE:1@2;STINCOMING_VOLUME:1;STCALL_VOLUME:0;"
                + "STSILENT=OFF,STSILENT1:ST08.00,EN17.30,W1234567,OFF;", server.state().watch(MIA).config);

        // The screen turns while a time picker is open: OK on a picker still shown, then a time set.
        map.findViewById(R.id.iv_settings).performClick();
        // Built with a controller so that the activity can be recreated as on a rotation.
        ActivityController<SettingsActivity_> turned = Robolectric.buildActivity(SettingsActivity_.class,
                shadowOf(map).getNextStartedActivity()).setup();
        waitUntil("the config", () -> !text(turned.get(), R.id.tv_call_volume).contains("%s"));
        turned.get().findViewById(R.id.tv_start_time_value).performClick();
        turned.recreate();
        waitUntil("the config", () -> !text(turned.get(), R.id.tv_call_volume).contains("%s"));
        // A picker still showing from before the recreate gets OK tapped; that tap must not break
        // the new activity.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TimePickerDialog && d.isShowing()) {
                ((TimePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        time(turned.get(), R.id.tv_start_time_value, 9, 0);
        assertEquals("09 : 00 AM", text(turned.get(), R.id.tv_start_time_value));

        SettingsActivity_ again = open();
        // Unpairing the logged-in user from MIA makes the save's POST fail, so the error shows and
        // the screen stays open.
        server.state().unpair(server.state().userByEmail("ann@example.com"), MIA);
        again.findViewById(R.id.btn_save).performClick();
        waitForDialog("An error occurred while saving the device settings.");
        assertFalse(again.isFinishing());
    }

    /** Taps the panel's settings icon and waits for the watch's config. */
    private SettingsActivity_ open() {
        map.findViewById(R.id.iv_settings).performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        // The panel must pass the watch id as the deviceId extra.
        assertEquals(MIA, intent.getStringExtra("deviceId"));
        SettingsActivity_ settings = start(SettingsActivity_.class, intent);
        // The call-volume label keeps its %s template until the config arrives, so the template's
        // absence means the form is filled.
        waitUntil("the config", () -> !text(settings, R.id.tv_call_volume).contains("%s"));
        return settings;
    }

    /** The do-not-disturb switch, its window and the three labels of the seek bars. */
    private static List<String> form(SettingsActivity_ s) {
        return Arrays.asList(((Switch) s.findViewById(R.id.s_do_not_disturb)).isChecked() ? "on" : "off",
                text(s, R.id.tv_start_time_value), text(s, R.id.tv_end_time_value), text(s, R.id.tv_incoming_call_volume),
                text(s, R.id.tv_call_volume), text(s, R.id.tv_stworkmode));
    }

    private static String text(SettingsActivity_ s, int id) {
        return ((android.widget.TextView) s.findViewById(id)).getText().toString();
    }

    /** Taps a time, sets it in the picker that opens and confirms. */
    private static void time(SettingsActivity_ s, int id, int hour, int minute) {
        s.findViewById(id).performClick();
        // Runs the click's posted work so that the picker fragment tagged timePicker is shown
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) s.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper and pending transactions lets the label take the new time and the
        // fragment go before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        s.getSupportFragmentManager().executePendingTransactions();
    }
}
