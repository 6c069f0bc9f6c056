/*
 * Tests edge rules of the map screen against the test server, reusing MapTest's watch ids and its
 * static helpers logIn, openMap, map, settle and snackbarText. Each test pairs some watches, opens
 * the map and waits for its markers. It then changes server state (online flags, unpairing, a
 * stopped server), the network, bus events or the activity's lifecycle, and checks snackbar texts,
 * dialogs, markers, button positions and the badge. refresh is the shared step: it taps the
 * button, waits for the answer, and returns the snackbar's text after closing the snackbar.
 */
package com.melrolia.android.lilo;

import static com.melrolia.android.lilo.MapTest.LEO;
import static com.melrolia.android.lilo.MapTest.MIA;
import static com.melrolia.android.lilo.MapTest.ZOE;
import static com.melrolia.android.lilo.MapTest.logIn;
import static com.melrolia.android.lilo.MapTest.map;
import static com.melrolia.android.lilo.MapTest.openMap;
import static com.melrolia.android.lilo.MapTest.settle;
import static com.melrolia.android.lilo.MapTest.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.melrolia.android.lilo.activities.AddDeviceActivity_;
import com.melrolia.android.lilo.activities.MapActivity_;
import com.melrolia.android.lilo.activities.WebViewSideMenuActivity_;
import com.melrolia.android.lilo.enums.Screen;
import com.melrolia.android.lilo.extra.Constants;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import apiserver.State;

/**
 * The rules the map's jobs rest on: the sync outcomes and failures, offline buttons, the no-watch
 * prompt and the web screen's links and back.
 */
public class MapRulesTest extends LiloTestCase {

    /** Taps refresh and waits for the answer; gives the snackbar's text (null when it closed). */
    static String refresh(MapActivity_ activity) {
        View button = activity.findViewById(R.id.ibtn_refresh);
        button.performClick();
        // The button is disabled while a sync runs and enabled again when it is answered, so
        // waiting for isEnabled waits for the answer.
        waitUntil("the sync answer", button::isEnabled);
        // Lets the snackbar animate into the view tree before its text is read.
        settle();
        String text = snackbarText(activity);
        // The snackbar is closed through its action, so the next call does not read this one's
        // text; with no snackbar the method returns null.
        if (text != null) {
            activity.findViewById(R.id.snackbar_action).performClick();
            settle();
        }
        return text;
    }

    @Test
    public void syncOutcomesForNoneAllOneAndAFailedSync() throws Exception {
        // The user id is kept so watches can be unpaired from this user later in the test.
        int userId = logIn(server, MIA, LEO, ZOE);
        State state = server.state();
        MapActivity_ activity = openMap();
        GoogleMap map = map(activity);
        waitUntil("three markers", () -> map.getMarkers().size() == 3);

        // With MIA and ZOE offline and LEO offline by default (see MapTest), none of three sync
        // and the screen gives err_failed_to_sync; with all three online no snackbar is shown, so
        // refresh returns null.
        state.watch(MIA).online = false;
        state.watch(ZOE).online = false;
        assertEquals(str(R.string.err_failed_to_sync), refresh(activity));
        state.watch(MIA).online = true;
        state.watch(LEO).online = true;
        state.watch(ZOE).online = true;
        assertNull(refresh(activity));

        // After two watches are unpaired only MIA is left; with it offline the single-watch
        // message err_failed_to_sync_1 is expected, and the map drops to one marker.
        state.unpair(state.user(userId), LEO);
        state.unpair(state.user(userId), ZOE);
        state.watch(MIA).online = false;
        assertEquals(str(R.string.err_failed_to_sync_1), refresh(activity));
        assertEquals(1, map.getMarkers().size());

        // No answer at all: the watch stays on the map and the button works again.
        server.stop();
        // With the server stopped no answer comes at all; refresh still returns once the button is
        // enabled again, and the marker stays.
        assertEquals(str(R.string.err_failed_to_sync), refresh(activity));
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void aPhotoThatFailsToLoadGivesThePlaceholderMarker() throws Exception {
        logIn(server, MIA, LEO);
        // Points the watch's photo at a file the server does not have.
        server.state().watch(MIA).image = server.baseUrl() + "files/gone.png";
        GoogleMap map = map(openMap());
        // The camera must still fit both watches, at latitude (14.5547 + 14.5995) / 2 = 14.5771,
        // so a failed photo does not hold back the marker or the fit.
        waitUntil("both markers and the fit", () -> map.getMarkers().size() == 2
                && map.getCameraPosition().target.latitude == (14.5547 + 14.5995) / 2);
    }

    @Test
    public void aRecycledListRowOfAWatchWithoutAPhotoDropsThePreviousPhoto() throws Exception {
        int userId = logIn(server, MIA, LEO);
        // Uses the URL from the user's first PIC notification, a photo the server does serve, so
        // MIA's row loads a real image.
        server.state().watch(MIA).image = server.state().notificationsOf(userId).stream()
                .filter(e -> "PIC".equals(e.type)).findFirst().get().payload.get("url").toString();
        RecyclerView rows = openMap().findViewById(R.id.rv_profiles);
        waitUntil("both rows", () -> rows.getAdapter().getItemCount() == 2);
        // One holder bound to Mia's row, then recycled for Leo's, as the list does on a scroll.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        ImageView photo = holder.itemView.findViewById(R.id.iv_photo);
        rows.getAdapter().bindViewHolder(holder, 0);
        assertEquals("Mia", ((TextView) holder.itemView.findViewById(R.id.tv_profile_name)).getText().toString());
        // The drawable changes away from the placeholder resource once the photo has loaded.
        waitUntil("Mia's photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.temp_profile_list_photo);
        // Binding the same holder to row 1 (LEO, without a photo) must put the placeholder back
        // rather than keep MIA's image.
        rows.getAdapter().bindViewHolder(holder, 1);
        settle();
        assertEquals(R.drawable.temp_profile_list_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineRefreshAndLocateTellSoAndKeepTheButtons() throws Exception {
        logIn(server, MIA);
        MapActivity_ activity = openMap();
        GoogleMap map = map(activity);
        waitUntil("the marker", () -> map.getMarkers().size() == 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app see itself as offline before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);

        View refresh = activity.findViewById(R.id.ibtn_refresh);
        refresh.performClick();
        // The dialog is checked right after the click without waiting, so the offline check runs
        // before any request; the button stays enabled because no sync started.
        assertTrue(dialogText().contains(str(R.string.error_no_internet)));
        assertTrue(refresh.isEnabled());
        // Dismissed so that dialogText, which reads only the latest dialog, sees the one raised by
        // locate.
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.ibtn_locate).performClick();
        assertTrue(dialogText().contains(str(R.string.error_no_internet)));
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void aWatchDeletedWhileThePanelIsHiddenLeavesTheButtonsInPlace() throws Exception {
        logIn(server, MIA);
        MapActivity_ activity = openMap();
        GoogleMap map = map(activity);
        waitUntil("the marker", () -> map.getMarkers().size() == 1);
        settle();
        View refresh = activity.findViewById(R.id.ibtn_refresh);
        // Recorded after settle so that the layout and any entry animation have finished first.
        float y = refresh.getY();
        // Posts a delete answer straight on the bus, as if a watch had been deleted while the
        // panel was hidden; the button must not move.
        OttoBus_.getInstance_(app).post(new EventsManager.DeleteDeviceEvent(null, 200));
        settle();
        assertEquals(y, refresh.getY(), 0);
    }

    @Test
    public void theBadgeIsPolledOnlyWhileTheMapIsStarted() throws Exception {
        logIn(server, MIA);
        // The controller is kept to drive pause, stop and start by hand.
        ActivityController<MapActivity_> controller = Robolectric.buildActivity(MapActivity_.class,
                new Intent(app, MapActivity_.class)).setup();
        TextView count = controller.get().findViewById(R.id.tv_notification_count);
        waitUntil("the badge", () -> count.getVisibility() == View.VISIBLE);
        String before = count.getText().toString();
        controller.pause().stop();
        server.addEvent(MIA, "GEOIN", Map.of("name", "Park"));
        // Moves the looper clock ten minutes in one-minute steps, with real sleeps so that any
        // request could return; the badge staying unchanged shows no polling while stopped.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            Thread.sleep(100);
        }
        assertEquals(before, count.getText().toString());
        // After start the badge picks up the server's new event and its text changes.
        controller.start();
        waitUntil("the new count", () -> !before.equals(count.getText().toString()));
    }

    @Test
    public void aUserWithoutWatchesIsAskedOnceToPairOne() throws Exception {
        logIn(server);
        // A one-element array lets the anonymous subscriber count the GetDevicesEvent answers.
        int[] answers = {0};
        OttoBus_.getInstance_(app).register(new Object() {
            @Subscribe
            public void onDevices(EventsManager.GetDevicesEvent event) {
                answers[0]++;
            }
        });
        MapActivity_ activity = openMap();
        waitForDialog(str(R.string.err_no_watches));
        // button1 is the dialog's positive button, which leads to the add-device screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForStart(activity, AddDeviceActivity_.class);
        // Consumes the add-device start so it is not seen by later checks.
        shadowOf(activity).getNextStartedActivity();

        // Locate causes a second devices answer; once it has come, the no-watches prompt must not
        // be shown again.
        activity.findViewById(R.id.ibtn_locate).performClick();
        waitUntil("the second answer", () -> answers[0] == 2);
        settle();
        assertFalse(dialogText().contains(str(R.string.err_no_watches)));
    }

    @Test
    public void webPagesKeepTheirHostsGoBackInThePageThenClose() throws Exception {
        logIn(server);
        Intent intent = WebViewSideMenuActivity_.intent(app).url(Constants.STORE_URL).title("Store")
                .screen(Screen.STORE).get();
        WebViewSideMenuActivity_ web = start(WebViewSideMenuActivity_.class, intent);
        WebView page = web.findViewById(R.id.web_view);
        // The client is taken from the shadow so URL handling can be called directly.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Successful load callbacks hide the progress container.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        assertEquals(View.GONE, web.findViewById(R.id.progress_container).getVisibility());

        // A link on the web host returns false, so it loads inside the view.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://www.company.example/faq?app=1"));
        // The page's history as the engine keeps it: the start page, then the followed link.
        shadowOf(page).pushEntryToHistory(Constants.STORE_URL);
        shadowOf(page).pushEntryToHistory("https://www.company.example/faq?app=1");
        // A link to another host returns true and is handed out as an ACTION_VIEW intent carrying
        // that URL.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://elsewhere.example/page"));
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());

        // The first back goes back inside the page, counted once by the shadow, and the screen
        // stays open.
        web.findViewById(R.id.ibtn_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // With the page back at its start, the second back finishes the activity.
        web.findViewById(R.id.ibtn_back).performClick();
        assertTrue(web.isFinishing());
    }
}
