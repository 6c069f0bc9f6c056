/*
 * Drives the map screen end to end on a fresh test server. The static logIn creates a confirmed
 * user, pairs the given watch ids and logs in through the app's APIManager. openMap builds
 * MapActivity_, map waits for its GoogleMap, and markerAt finds a watch's marker by its
 * server-side coordinates. settle moves the looper clock so animations and layouts finish.
 * MapRulesTest uses these static helpers as well. StreetGeocoder is applied only in the panel
 * test, so that the address service gets a fixed address.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melrolia.android.lilo.activities.LoginActivity_;
import com.melrolia.android.lilo.activities.MapActivity_;
import com.melrolia.android.lilo.activities.MyProfileActivity_;
import com.melrolia.android.lilo.activities.NotificationsActivity_;
import com.melrolia.android.lilo.activities.WebViewSideMenuActivity_;
import com.melrolia.android.lilo.enums.ProfileAction;
import com.melrolia.android.lilo.enums.Screen;
import com.melrolia.android.lilo.extra.Constants;
import com.melrolia.android.lilo.services.FetchAddressIntentService_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import apiserver.ApiServer;
import apiserver.State;

/**
 * The map screen's jobs through the real screens: watches on the map, refresh and locate, a watch's
 * panel, the badge, push registration and the side menu.
 */
public class MapTest extends LiloTestCase {

    /**
     * Watch ids paired by the tests; their positions and states come from the test server's State,
     * and LEO is offline there by default.
     */
    static final String MIA = "356938035643801", LEO = "356938035643819", ZOE = "356938035643827";

    /**
     * Set by the instance logIn and used to query the server's unread count and push tokens for
     * this user.
     */
    int userId;

    void logIn(String... imeis) throws Exception {
        userId = logIn(server, imeis);
    }

    /** A confirmed user owning the given watches, logged in through the app's APIManager; gives the id. */
    static int logIn(ApiServer server, String... imeis) throws Exception {
        // Each call creates the same user, which is possible because every test starts with a
        // fresh server.
        int userId = server.addUser("ana@example.com", "+639170000001", "secret1", "Ana", "Cruz", true);
        for (String imei : imeis) {
            server.pair(userId, imei);
        }
        // Returns only after the login has been answered with status 200, so the session cookie is
        // set before any screen opens.
        logInAs("ana@example.com", "secret1");
        return userId;
    }

    /** The phone's own position, as the location service reports it. */
    void phoneAt(double lat, double lon) {
        // Grants both location permissions and enables the GPS provider, so the simulated fix
        // becomes what the location service reports to the screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    static MapActivity_ openMap() {
        // start runs setup(), so the returned activity is created, started, resumed and visible.
        return start(MapActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity_.class));
    }

    /** Lets animations and layout passes run (the looper's clock moves on). */
    static void settle() {
        // Advancing the clock by one second runs delayed posts, such as animation frames, that
        // plain idling would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static GoogleMap map(MapActivity_ activity) {
        // The callback fills a one-element array because a lambda cannot assign a local; waitUntil
        // idles the looper so that the callback can run.
        GoogleMap[] out = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> out[0] = m);
        waitUntil("the map", () -> out[0] != null);
        return out[0];
    }

    static Marker markerAt(GoogleMap map, State.Watch watch) {
        for (Marker marker : map.getMarkers()) {
            // Exact double comparison against the server's stored coordinates; if no marker
            // matches, an AssertionError names the watch.
            if (marker.getPosition().latitude == watch.lat && marker.getPosition().longitude == watch.lon) {
                return marker;
            }
        }
        throw new AssertionError("no marker for " + watch.name);
    }

    @Test
    public void mapShowsTheWatchesTheirCirclesAndFitsThemWithThePhone() throws Exception {
        logIn(MIA, LEO, ZOE);
        phoneAt(14.70, 121.10);
        GoogleMap map = map(openMap());
        waitUntil("three markers and their circles", () -> map.getMarkers().size() == 3 && map.getCircles().size() == 3);

        for (String imei : new String[]{MIA, LEO, ZOE}) {
            // Each watch's marker must have an icon set, whether or not the watch has a photo.
            assertTrue(markerAt(map, server.state().watch(imei)).getIcon() != null);
        }
        // Mia's two alert zones and Zoe's LBS accuracy circle.
        List<Circle> circles = map.getCircles();
        assertEquals(1, circles.stream().filter(c -> c.getRadius() == 900 && c.getCenter().latitude == 14.6760).count());
        assertEquals(2, circles.stream().filter(c -> c.getRadius() == 200 || c.getRadius() == 150).count());
        // Fitted to Mia (south), Leo (west) and the phone (north-east).
        LatLng target = map.getCameraPosition().target;
        // Worked numbers: latitude (14.5547 + 14.70) / 2 = 14.62735 and longitude (120.9842 +
        // 121.10) / 2 = 121.0421, the centre of the bounds.
        assertEquals((14.5547 + 14.70) / 2, target.latitude, 1e-6);
        assertEquals((120.9842 + 121.10) / 2, target.longitude, 1e-6);
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void refreshShowsTheSyncOutcomeAndLocateRefits() throws Exception {
        logIn(MIA, LEO, ZOE);
        MapActivity_ activity = openMap();
        GoogleMap map = map(activity);
        waitUntil("three markers", () -> map.getMarkers().size() == 3);

        View refresh = activity.findViewById(R.id.ibtn_refresh);
        refresh.performClick();
        // Checked right after the click: the button is disabled as soon as the sync request goes
        // out.
        assertFalse(refresh.isEnabled());
        // Leo is offline: two of three synced.
        waitUntil("the sync outcome", () -> refresh.isEnabled()
                && str(R.string.err_failed_to_sync_some).equals(snackbarText(activity)));
        // The server records which watches were synced, confirming that the message matches what
        // happened.
        assertTrue(server.state().watch(MIA).synced && !server.state().watch(LEO).synced);

        // Moving MIA south to 14.40 makes locate refetch and refit the camera, here to (14.40 +
        // 14.6760) / 2 = 14.538.
        server.state().watch(MIA).lat = 14.40;
        activity.findViewById(R.id.ibtn_locate).performClick();
        waitUntil("Mia moved and the camera refitted", () -> map.getMarkers().size() == 3
                && map.getCameraPosition().target.latitude == (14.40 + 14.6760) / 2);
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getPosition().latitude == 14.40));
    }

    static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Null when no snackbar is in the activity's view tree.
        return text == null ? null : text.getText().toString();
    }

    /** The Geocoder's backend on the phone: one address for any point. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Ignores lat, lon and max and always returns the same two-line address; the panel test
         * expects the two lines joined by a newline.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "12 Ayala Avenue");
            address.setAddressLine(1, "Makati City");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void tappingAMarkerOrARowShowsTheWatchPanelWithItsAddress() throws Exception {
        logIn(MIA, LEO);
        MapActivity_ activity = openMap();
        GoogleMap map = map(activity);
        waitUntil("two markers", () -> map.getMarkers().size() == 2);
        View panel = activity.findViewById(R.id.profile_view);

        map.performMarkerClick(markerAt(map, server.state().watch(MIA)));
        // Robolectric does not run a started service on its own, so the address lookup has to be
        // run by hand before the panel can show the address.
        runAddressService();
        waitUntil("the address", () -> texts(panel).contains("12 Ayala Avenue\nMakati City"));
        settle();
        // Translation 0 means the panel has slid fully into view.
        assertEquals(0f, panel.getTranslationY(), 0);
        assertTrue(texts(panel).containsAll(Arrays.asList("Mia", "78%",
                str(R.string.lbl_profile_position, str(R.string.gps), "14.5547", "121.024"))));
        // Tapping a marker centres the camera on that watch.
        assertEquals(new LatLng(14.5547, 121.0244), map.getCameraPosition().target);
        // The carousel repeats the actions in ProfileAction order.
        RecyclerView actions = panel.findViewById(R.id.rv_actions);
        assertTrue(actions.getChildCount() > 1);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View item = actions.getChildAt(i);
            // The adapter position taken modulo the number of actions gives the expected action,
            // so for example position values().length + 1 maps to the second action.
            ProfileAction action = ProfileAction.values()[actions.getChildAdapterPosition(item) % ProfileAction.values().length];
            assertTrue(texts(item).contains(str(action.getTitleResourceId())));
        }

        map.performMapClick(new LatLng(14.0, 121.0));
        settle();
        // Tapping the map away from the markers slides the panel down by its own measured height,
        // with 1 px of tolerance.
        assertEquals(panel.getMeasuredHeight(), panel.getTranslationY(), 1);

        // The device list: its row opens the same panel.
        activity.findViewById(R.id.ibtn_devices).performClick();
        settle();
        View list = activity.findViewById(R.id.profile_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        RecyclerView rows = list.findViewById(R.id.rv_profiles);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Clicks only the row whose texts include LEO's name.
            if (texts(rows.getChildAt(i)).contains("Leo")) {
                rows.getChildAt(i).performClick();
            }
        }
        settle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0f, panel.getTranslationY(), 0);
        assertTrue(texts(panel).contains("Leo"));
        // The down button hides the panel in the same way as a map tap.
        activity.findViewById(R.id.btn_down).performClick();
        settle();
        assertEquals(panel.getMeasuredHeight(), panel.getTranslationY(), 1);
    }

    /** Runs the address service the map started, as the host would. */
    void runAddressService() {
        // Takes the next service intent the app started and checks that it is the address service
        // before running it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService_.class.getName(), intent.getComponent().getClassName());
        // The service is created and its onHandleIntent called directly on this thread, so the
        // lookup finishes before the call returns.
        Robolectric.buildService(FetchAddressIntentService_.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void theBellShowsTheUnreadCountAndOpensTheNotifications() throws Exception {
        logIn(MIA, LEO);
        MapActivity_ activity = openMap();
        View bell = activity.findViewById(R.id.v_notification_icon);
        TextView count = bell.findViewById(R.id.tv_notification_count);
        waitUntil("the badge", () -> count.getVisibility() == View.VISIBLE);
        // The badge must match the server's own unread count for the user, which with these two
        // watches is "11".
        assertEquals(String.valueOf(server.state().unread(userId)), count.getText().toString());
        assertEquals("11", count.getText().toString());

        bell.performClick();
        // Opening the notifications hides the badge as INVISIBLE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, count.getVisibility());
        assertEquals(NotificationsActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMapRegistersThePushTokenAndLogoutSendsItBack() throws Exception {
        logIn(MIA);
        // The token is read before the map opens, so that the value the map sends can be matched
        // on the server.
        String token = FirebaseInstanceId.getInstance().getToken();
        openMap();
        waitUntil("the token on the server", () -> server.state().tokensOf(userId).contains(token));

        MyProfileActivity_ profile = start(MyProfileActivity_.class, new Intent(app, MyProfileActivity_.class));
        profile.findViewById(R.id.btn_logout).performClick();
        // Logout must withdraw the token from the server before the login screen is started.
        waitUntil("the token withdrawn", () -> server.state().tokensOf(userId).isEmpty());
        waitForStart(profile, LoginActivity_.class);
    }

    @Test
    public void theSideMenuOpensTheScreensAndWebPages() throws Exception {
        logIn(MIA);
        MapActivity_ activity = openMap();
        View list = activity.findViewById(R.id.profile_list_view);
        // Add device opens the device list on the map itself instead of starting a screen, and the
        // map item closes it again.
        activity.findViewById(R.id.mb_add_device).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        activity.findViewById(R.id.mb_map).performClick();
        assertEquals(View.GONE, list.getVisibility());
        activity.findViewById(R.id.mb_my_profile).performClick();
        next(activity, MyProfileActivity_.class);

        // Each pair holds a menu item and its expected title; urls holds the expected address for
        // each pair at the same index.
        int[][] pages = {{R.id.mb_store, R.string.menu_store}, {R.id.mb_emergency, R.string.menu_emergency},
                {R.id.mb_support, R.string.menu_support}};
        String[] urls = {Constants.STORE_URL, Constants.EMERGENCY_URL, Constants.SUPPORT_URL};
        WebViewSideMenuActivity_ web = null;
        for (int i = 0; i < pages.length; i++) {
            activity.findViewById(pages[i][0]).performClick();
            web = next(activity, WebViewSideMenuActivity_.class);
            assertEquals(str(pages[i][1]), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            // Each page's host must be among Constants.WEB_HOST.
            assertTrue(Constants.WEB_HOST.contains(Uri.parse(urls[i]).getHost()));
        }
        assertEquals("https://www.company.example/faq?app=1", Constants.SUPPORT_URL);
        // The loop ends on the support page, so the last web screen reports Screen.SUPPORT.
        assertEquals(Screen.SUPPORT, web.getCurrentScreen());

        // Watches from another screen: the map with its device list open.
        web.findViewById(R.id.mb_add_device).performClick();
        MapActivity_ again = next(web, MapActivity_.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.profile_list_view).getVisibility());
        assertEquals(Screen.ADD_DEVICE, again.getCurrentScreen());
    }
}
