/*
 * Drives the watch's contact screens under Robolectric against the test server and checks both the
 * rows shown and the server's state. openList opens Mia's panel, taps the contact action and
 * builds the list from the intent the map started. Each test then reaches the editor through the
 * add button or a row, fills the avatar spinner, name and number, and saves or deletes. back
 * replays the list's lifecycle so it reloads. The map and list fields are set only by openList, so
 * each test calls it first.
 */
package com.melrolia.android.lilo;

import static com.melrolia.android.lilo.WatchActionsTest.MIA;
import static com.melrolia.android.lilo.WatchActionsTest.button;
import static com.melrolia.android.lilo.WatchActionsTest.openPanel;
import static com.melrolia.android.lilo.WatchActionsTest.tapAction;
import static com.melrolia.android.lilo.WatchActionsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hbb20.CountryCodePicker;
import com.melrolia.android.lilo.activities.ContactInfoActivity_;
import com.melrolia.android.lilo.activities.ContactListActivity_;
import com.melrolia.android.lilo.activities.MapActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apiserver.State;

/** The watch's contacts from the panel: the list (SOS first), add, edit, delete, the SOS contact and the checks. */
public class ContactsTest extends LiloTestCase {

    private MapActivity_ map;
    private ActivityController<ContactListActivity_> list;

    @Test
    public void contactsListTheSosContactFirstAndAddOne() {
        openList();
        // Row 0 is the SOS contact, marked "(SOS)"; stored numbers carry the +63 prefix that
        // number() picks.
        assertEquals("[Mom (SOS), +639171234599]", row(0));
        assertEquals("[Dad, +639171234598]", row(1));
        assertEquals("[Grandma, +639171234597]", row(2));

        list.get().findViewById(R.id.ibtn_add).performClick();
        ContactInfoActivity_ info = next(list.get(), ContactInfoActivity_.class);
        assertEquals(View.GONE, info.findViewById(R.id.btn_delete_contact).getVisibility());
        pick(info, "Other");
        // With "Other" the free-text name field appears; a named avatar such as "Grandpa" keeps it
        // hidden and the avatar becomes the name.
        assertEquals(View.VISIBLE, info.findViewById(R.id.cet_name).getVisibility());
        type(info.findViewById(R.id.cet_name), "Aunt May");
        number(info, "9171112222");
        info.findViewById(R.id.btn_save).performClick();
        waitUntil("saved", info::isFinishing);
        // The server's list holds only the non-SOS contacts, so after Dad and Grandma the new one
        // is at index 2, while in the screen list it is row 3 below the SOS row.
        assertEquals("Aunt May +639171112222", contacts().get(2));

        back();
        assertEquals("[Aunt May, +639171112222]", row(3));

        // Offline, a pull to refresh says so and its spinner stops.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = list.get().findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true);
        // The listener is read by reflection to fire the same callback a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertTrue(dialogText().contains(str(R.string.error_no_internet)));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void rowsAreEditedAndDeleted() {
        openList();
        ContactInfoActivity_ dad = openRow(1);
        assertEquals(str(R.string.contact_info), ((TextView) dad.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, dad.findViewById(R.id.cet_name).getVisibility());
        pick(dad, "Grandpa");
        dad.findViewById(R.id.btn_save).performClick();
        waitUntil("saved", dad::isFinishing);
        // The number is unchanged; only the name took the avatar's text.
        assertEquals("[Grandpa +639171234598, Grandma +639171234597]", contacts().toString());

        back();
        assertEquals("[Grandpa, +639171234598]", row(1));
        ContactInfoActivity_ grandma = openRow(2);
        number(grandma, "9171234598"); // Grandpa's number typed, then delete: Grandma goes
        grandma.findViewById(R.id.btn_delete_contact).performClick();
        waitUntil("deleted", grandma::isFinishing);
        assertEquals("[Grandpa +639171234598]", contacts().toString());
        back();
        // Two rows remain: the SOS contact and Grandpa.
        assertEquals(2, rows().getChildCount());
    }

    @Test
    public void theSosContactIsSavedOnTheWatch() {
        openList();
        ContactInfoActivity_ sos = openRow(0);
        assertEquals(View.GONE, sos.findViewById(R.id.btn_delete_contact).getVisibility());
        pick(sos, "Other");
        type(sos.findViewById(R.id.cet_name), "Aunt May");
        number(sos, "9171230000");
        sos.findViewById(R.id.btn_save).performClick();
        waitUntil("saved", sos::isFinishing);
        // The SOS contact is kept in the watch's own sosName and sosNumber fields, not among
        // contacts, so that count stays at 2.
        State.Watch mia = server.state().watch(MIA);
        assertEquals("Aunt May", mia.sosName);
        assertEquals("+639171230000", mia.sosNumber);
        assertEquals(2, mia.contacts.size());

        back();
        assertEquals("[Aunt May (SOS), +639171230000]", row(0));
    }

    @Test
    public void savingChecksTheFields() {
        openList();
        list.get().findViewById(R.id.ibtn_add).performClick();
        ContactInfoActivity_ add = next(list.get(), ContactInfoActivity_.class);
        add.findViewById(R.id.btn_save).performClick();
        waitForDialog("Please fill out all the required fields.");
        button(DialogInterface.BUTTON_POSITIVE);

        number(add, "9171234598"); // Dad's
        add.findViewById(R.id.btn_save).performClick();
        waitForDialog(str(R.string.error_contact_exists));
        button(DialogInterface.BUTTON_POSITIVE);

        number(add, "12"); // the watch refuses it
        add.findViewById(R.id.btn_save).performClick();
        waitForDialog(str(R.string.error_invalid_contact_no));
        button(DialogInterface.BUTTON_POSITIVE);
        // None of the three refused saves added a contact; Dad and Grandma remain.
        assertEquals(2, contacts().size());

        ContactInfoActivity_ sos = openRow(0);
        number(sos, "9171234501"); // the watch's own number
        sos.findViewById(R.id.btn_save).performClick();
        waitForDialog(str(R.string.error_watch_sos_same));
        button(DialogInterface.BUTTON_POSITIVE);

        ContactInfoActivity_ dad = openRow(1);
        dad.findViewById(R.id.btn_save).performClick();
        waitForDialog("No changes found.");
        button(DialogInterface.BUTTON_POSITIVE);
        // After OK on "No changes found." the editor closes without saving.
        assertTrue(dad.isFinishing());
    }

    private void openList() {
        map = openPanel(this, MIA);
        tapAction(map, R.string.action_contact);
        // The list activity is built from the intent the map started, since Robolectric does not
        // launch started activities by itself.
        list = Robolectric.buildActivity(ContactListActivity_.class, shadowOf(map).getNextStartedActivity()).setup();
        // Three rows: the SOS contact plus Dad and Grandma.
        waitUntil("the contacts", () -> rows().getChildCount() == 3);
    }

    /** Comes back to the list from the editor, as the host does when the editor finishes. */
    private void back() {
        // Replaying pause through resume runs the list's restart path so it reloads, and idling
        // the main looper runs the work that posts.
        list.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView rows() {
        // Idles first so pending adapter updates are bound before children are read.
        shadowOf(Looper.getMainLooper()).idle();
        return list.get().findViewById(R.id.rv_contacts);
    }

    private String row(int index) {
        return texts(rows().getChildAt(index)).toString();
    }

    private ContactInfoActivity_ openRow(int index) {
        rows().getChildAt(index).performClick();
        return next(list.get(), ContactInfoActivity_.class);
    }

    /** Picks an entry of the avatar spinner by its text. */
    private static void pick(Activity info, String avatar) {
        Spinner spinner = info.findViewById(R.id.spinner_avatar);
        // No break, so with duplicate texts the last match wins; with no match the selection is
        // left as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (avatar.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Lets the spinner's selection callback run before the caller reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the Philippines in the country picker and types the local number. */
    private static void number(Activity info, String local) {
        ((CountryCodePicker) info.findViewById(R.id.ccp_mobile)).setCountryForPhoneCode(63);
        // The stored number is "+63" followed by the local digits, e.g. "9171112222" becomes
        // "+639171112222".
        type(info.findViewById(R.id.cet_mobile), local);
    }

    private List<String> contacts() {
        List<String> out = new ArrayList<>();
        for (State.Contact c : server.state().watch(MIA).contacts) {
            // Each entry reads "name number", the format the tests compare against.
            out.add(c.name + " " + c.mobileNumber);
        }
        return out;
    }
}
