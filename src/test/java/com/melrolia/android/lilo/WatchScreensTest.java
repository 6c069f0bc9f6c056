/*
 * Opens three watch screens directly from their generated intent builders and checks what each
 * shows and does. The mobile and SOS input saves to the server's watch, the device profile lists
 * its labels and opens the editor for its watch, and the PIN screen closes on back.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melrolia.android.lilo.activities.DeviceProfileActivity_;
import com.melrolia.android.lilo.activities.EditDeviceProfileActivity_;
import com.melrolia.android.lilo.activities.InputMobileActivity_;
import com.melrolia.android.lilo.activities.PINActivity_;

import org.junit.Test;

import java.util.List;

import apiserver.State;

/** The watch screens nothing in the app opens yet, each started by its intent builder. */
public class WatchScreensTest extends LiloTestCase {

    /**
     * The same watch id as PairingTest, whose login and typing helpers are reused.
     */
    static final String MIA = PairingTest.MIA;

    @Test
    public void inputMobileSavesTheWatchNumberAndSosContact() {
        server.pair(PairingTest.logIn(server, app), MIA);
        State.Watch w = server.state().watch(MIA);
        // The extras come from the server's watch, so the form starts with the stored number and
        // SOS contact.
        InputMobileActivity_ screen = start(InputMobileActivity_.class, InputMobileActivity_.intent(app)
                .deviceId(MIA).mobileNumber(w.mobileNumber).sosName(w.sosName).sosNumber(w.sosNumber).get());
        assertTrue(texts(screen.getWindow().getDecorView()).containsAll(List.of("+639171234501", "Mom", "+639171234599")));
        View save = screen.findViewById(R.id.btn_save);

        // An SOS number that is not a phone number gives the validation dialog and keeps the
        // screen open.
        PairingTest.type(screen, R.id.cet_sos_number, "not a number");
        save.performClick();
        waitForDialog(str(R.string.error_mobile_or_sos));
        assertFalse(screen.isFinishing());

        PairingTest.type(screen, R.id.cet_sos_name, "Dad");
        PairingTest.type(screen, R.id.cet_sos_number, "+639171234588");
        save.performClick();
        waitUntil("the screen closed", screen::isFinishing);
        // w is read again after the save: the SOS name and number have changed and the watch
        // number has not.
        assertEquals("Dad", w.sosName);
        assertEquals("+639171234588", w.sosNumber);
        assertEquals("+639171234501", w.mobileNumber);
    }

    @Test
    public void deviceProfileShowsItsViewsAndEditsItsWatch() {
        server.pair(PairingTest.logIn(server, app), MIA);
        DeviceProfileActivity_ screen = start(DeviceProfileActivity_.class, DeviceProfileActivity_.intent(app).deviceId(MIA).get());
        assertEquals(List.of(str(R.string.dev_back), str(R.string.dev_title_device_profile), str(R.string.dev_edit),
                str(R.string.dev_recent_notifications)), texts(screen.getWindow().getDecorView()));
        screen.findViewById(R.id.btn_edit_profile).performClick();
        EditDeviceProfileActivity_ edit = next(screen, EditDeviceProfileActivity_.class);
        // the editor works on this watch: its owners (Ann alone) are counted
        waitUntil("the owners count", () -> PairingTest.text(edit, R.id.btn_device_owners)
                .equals(str(R.string.device_owners_underline, 1)));
    }

    @Test
    public void pinShowsItsDescriptionAndGoesBack() {
        PINActivity_ screen = start(PINActivity_.class, PINActivity_.intent(app).get());
        // The back button shows up in texts() as its id in parentheses, ahead of the two labels.
        assertEquals(List.of("(ibtn_back)", str(R.string.lbl_title_pin), str(R.string.lbl_pin_description)),
                texts(screen.getWindow().getDecorView()));
        screen.findViewById(R.id.ibtn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
