/*
 * Exercises the notification list through Robolectric against the test server: first-page loading,
 * bold rows for unseen events, paging, the watch filter, the action for each kind of event, voice
 * playback, push messages and an expired session. login pairs the given watch IMEIs with one user
 * and stores that user's id in uid, which later server lookups use. The row helpers create and
 * bind adapter holders on demand, so row text, bold style and the trailing loader row can be read
 * at any position without a layout pass. Reflection reaches the private refresh listener, the API
 * client and the screen's player, and requestsTo replaces the client with one that counts
 * requests.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melrolia.android.lilo.activities.DeviceOwnerListActivity_;
import com.melrolia.android.lilo.activities.FullscreenActivity_;
import com.melrolia.android.lilo.activities.LogActivity_;
import com.melrolia.android.lilo.activities.LoginActivity_;
import com.melrolia.android.lilo.activities.MapActivity_;
import com.melrolia.android.lilo.activities.NotificationsActivity;
import com.melrolia.android.lilo.activities.NotificationsActivity_;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.services.LiloMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.State;
import okhttp3.OkHttpClient;

public class NotificationsTest extends LiloTestCase {

    /**
     * Watch IMEIs that login pairs with the user. With the server's seeded events the tests expect
     * 9 rows for MIA and 1 for ZOE, while KAI starts empty and the paging tests fill it.
     */
    static final String MIA = "356938035643801", ZOE = "356938035643827", KAI = "356938035643835";

    /**
     * Id of the user login creates, used by unread, notificationsOf and liveSessionsOf.
     */
    int uid;

    /** A confirmed user owning the given watches, logged in through the app's APIManager. */
    void login(String... imeis) throws Exception {
        uid = server.addUser("ana@example.com", "+639170000001", "secret1", "Ana", "Cruz", true);
        for (String imei : imeis) {
            // Each IMEI is paired before logging in, so the first list request already covers
            // every given watch.
            server.pair(uid, imei);
        }
        logInAs("ana@example.com", "secret1");
    }

    NotificationsActivity_ open() {
        NotificationsActivity_ a = start(NotificationsActivity_.class, NotificationsActivity_.intent(app).get());
        // An adapter alone is not enough: the wait also needs the loading dialog gone, so the
        // first page has been bound.
        waitUntil("the list", () -> list(a).getAdapter() != null && !dialogText().contains("Loading notifications"));
        return a;
    }

    /** Opens the list once and closes it again, as a user who has seen it. */
    void seeTheList() {
        // Built through a controller so the screen can be paused, stopped and destroyed. The bold
        // checks in the other tests expect this one visit to set the point from which newer rows
        // count as unseen.
        ActivityController<NotificationsActivity_> c = Robolectric.buildActivity(NotificationsActivity_.class,
                NotificationsActivity_.intent(app).get()).setup();
        waitUntil("the list", () -> list(c.get()).getAdapter() != null && !dialogText().contains("Loading notifications"));
        c.pause().stop().destroy();
    }

    static RecyclerView list(NotificationsActivity_ a) {
        return a.findViewById(R.id.rv_notifications);
    }

    /** Rows (without the loader row) as the adapter binds them. */
    static int rows(NotificationsActivity_ a) {
        // The adapter puts one loader row after the notifications. With two watches, a count of 11
        // gives the 10 rows the tests expect, and position rows(a) is the loader.
        return list(a).getAdapter().getItemCount() - 1;
    }

    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder row(NotificationsActivity_ a, int position) {
        RecyclerView rv = list(a);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // A new holder is created and bound on every call, so the result reflects the adapter's
        // data at that moment. Assigning the adapter to a typed variable is the unchecked step.
        RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(h, position);
        return h;
    }

    static String text(NotificationsActivity_ a, int position) {
        return ((TextView) row(a, position).itemView.findViewById(R.id.tv_message)).getText().toString();
    }

    static boolean bold(NotificationsActivity_ a, int position) {
        Typeface t = ((TextView) row(a, position).itemView.findViewById(R.id.tv_message)).getTypeface();
        // A null typeface counts as not bold. Otherwise the BOLD bit of the style decides, and
        // BOLD_ITALIC also counts.
        return t != null && (t.getStyle() & Typeface.BOLD) != 0;
    }

    static List<String> texts(NotificationsActivity_ a) {
        List<String> out = new ArrayList<>();
        // rows(a) is read again on each pass, and each text call binds a fresh holder.
        for (int i = 0; i < rows(a); i++) {
            out.add(text(a, i));
        }
        return out;
    }

    static boolean loaderShowing(NotificationsActivity_ a) {
        // The loader is the row just past the last notification. The tests expect its progress bar
        // visible while a page is loading and hidden otherwise.
        return row(a, rows(a)).itemView.findViewById(R.id.pb_loadmore).getVisibility() == View.VISIBLE;
    }

    @Test
    public void bellOpensTheListNewestFirstAndClearsTheBadge() throws Exception {
        login(MIA, ZOE);
        MapActivity_ map = start(MapActivity_.class, new Intent(app, MapActivity_.class));
        TextView count = map.findViewById(R.id.tv_notification_count);
        // The map badge must show 10 unread events across both watches before the bell is tapped,
        // and the tap hides it at once.
        waitUntil("the badge", () -> count.getVisibility() == View.VISIBLE && count.getText().toString().equals("10"));
        map.findViewById(R.id.v_notification_icon).performClick();
        assertEquals(View.INVISIBLE, count.getVisibility());

        NotificationsActivity_ a = next(map, NotificationsActivity_.class);
        waitUntil("the list", () -> list(a).getAdapter() != null && rows(a) == 10);
        // Newest first across both watches: ZOE's single SMS sits second, between two of MIA's
        // rows, so rows are ordered by time and not grouped by watch.
        assertEquals(List.of(
                "Mia " + str(R.string.sos_notif_list),
                "Zoe " + str(R.string.sms_notif_list, "+639175550000", "Hi Zoe"),
                "Mia " + str(R.string.geoin_notif_list, "School"),
                "Mia " + str(R.string.geoout_notif_list, "Home"),
                "Mia " + str(R.string.pic_notif_list),
                "Mia " + str(R.string.voice_notif_list),
                "Mia " + str(R.string.sms_notif_list, "+639171234598", "Pick you up at four"),
                "Mia Rejected: +639179990000",
                "Mia " + str(R.string.lowbatt_notif_list, "15"),
                "Mia " + str(R.string.follow_notif_list, "Ana Cruz")), texts(a));
        // Row 4 is the picture event and shows a thumbnail, while row 5, the voice event, hides
        // the image view.
        RecyclerView.ViewHolder pic = row(a, 4);
        assertEquals(View.VISIBLE, pic.itemView.findViewById(R.id.iv_rcvd_image).getVisibility());
        assertEquals(View.GONE, row(a, 5).itemView.findViewById(R.id.iv_rcvd_image).getVisibility());
        assertEquals("Zoe", ((TextView) row(a, 1).itemView.findViewById(R.id.tv_device_name)).getText().toString());
        // Opening the list leaves no unread events on the server.
        assertEquals(0, server.state().unread(uid));
    }

    @Test
    public void rowsNewerThanTheLastSeenAreBoldAfterPullToRefresh() throws Exception {
        login(MIA);
        NotificationsActivity_ a = open();
        assertEquals(9, rows(a));
        assertFalse("nothing seen before: nothing bold", bold(a, 0));

        // An event added after the first open is newer than the point that open recorded, and the
        // server counts it as one unread.
        server.addEvent(MIA, "GEOIN", Map.of("name", "Park"));
        assertEquals(1, server.state().unread(uid));
        SwipeRefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling onRefresh
        // on it runs the pull-to-refresh path without touch events.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        waitUntil("the new row", () -> rows(a) == 10 && !dialogText().contains("Loading notifications"));
        assertEquals("Mia " + str(R.string.geoin_notif_list, "Park"), text(a, 0));
        assertTrue(bold(a, 0));
        assertFalse(bold(a, 1));
        // The refreshing indicator must be off once the new page is bound.
        assertFalse(refresh.isRefreshing());
        assertEquals(0, server.state().unread(uid));
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderPageBehindTheLoaderRow() throws Exception {
        login(MIA, KAI);
        // Ten days back and one minute apart going older, so the 25 rows sort after the 10 recent
        // ones. Index 10 is i = 0 with number +639170000010, and index 34 is i = 24 with
        // +639170000034.
        long old = System.currentTimeMillis() - 10 * 86_400_000L;
        for (int i = 0; i < 25; i++) {
            server.state().addEvent(KAI, "REJECT", old - i * 60_000L, Map.of("number", "+6391700000" + (10 + i)), 0);
        }
        // Seeing the list first means the one event added afterwards is the only bold row.
        seeTheList();
        server.addEvent(MIA, "GEOIN", Map.of("name", "Park"));
        NotificationsActivity_ a = open();
        // The first page holds 20 of the 35 rows, and the loader stays hidden while nothing is
        // loading.
        waitUntil("the first page", () -> rows(a) == 20);
        assertFalse(loaderShowing(a));
        assertTrue(bold(a, 0));

        // Scrolling far past the end asks for the next page. The loader row must be visible before
        // that page arrives.
        list(a).scrollBy(0, 1_000_000);
        assertTrue("loader row while the next page loads", loaderShowing(a));
        waitUntil("the older page", () -> rows(a) == 35 && !loaderShowing(a));
        List<String> all = texts(a);
        assertEquals("Mia " + str(R.string.geoin_notif_list, "Park"), all.get(0));
        assertEquals("Mia " + str(R.string.sos_notif_list), all.get(1));
        assertEquals("Kai Rejected: +639170000010", all.get(10));
        assertEquals("Kai Rejected: +639170000034", all.get(34));
        // Merging the older page must keep the newest row bold and the rest plain.
        assertTrue("still new after the older page", bold(a, 0));
        assertFalse(bold(a, 1));
    }

    /** Counts the app's requests to the given path from now on. */
    AtomicInteger requestsTo(String path) throws Exception {
        APIManager api = APIManager_.getInstance_(app);
        Field client = APIManager.class.getDeclaredField("client");
        client.setAccessible(true);
        AtomicInteger n = new AtomicInteger();
        // newBuilder keeps the existing client's settings, including its cookie jar, so the
        // session still applies. The added application interceptor runs once per call and counts
        // only exact path matches made after this swap.
        client.set(api, ((OkHttpClient) client.get(api)).newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals(path)) {
                n.incrementAndGet();
            }
            // Each request still proceeds unchanged, so the counter only observes.
            return chain.proceed(chain.request());
        }).build());
        return n;
    }

    @Test
    public void scrollsWhileAPageLoadsAskForItOnce() throws Exception {
        login(MIA, KAI);
        long old = System.currentTimeMillis() - 10 * 86_400_000L;
        for (int i = 0; i < 25; i++) {
            server.state().addEvent(KAI, "REJECT", old - i * 60_000L, Map.of("number", "+6391700000" + (10 + i)), 0);
        }
        NotificationsActivity_ a = open();
        waitUntil("the first page", () -> rows(a) == 20);
        // Installed after the first page, so only requests for older pages are counted.
        AtomicInteger pages = requestsTo("/notifications");
        list(a).scrollBy(0, 1_000_000);
        // Bouncing at the end fires more scroll events while the older page is still in flight.
        list(a).scrollBy(0, -10);
        list(a).scrollBy(0, 10);
        waitUntil("the older page", () -> rows(a) > 20 && !loaderShowing(a));
        // A short pause after the page lands lets any duplicate request reach the interceptor
        // before the count is checked.
        Thread.sleep(300);
        assertEquals(1, pages.get());
    }

    @Test
    public void theSpinnerKeepsOnlyTheChosenWatchesRows() throws Exception {
        login(MIA, ZOE);
        NotificationsActivity_ a = open();
        Spinner spinner = a.findViewById(R.id.spinner_notifications);
        // Three entries: All Devices plus one per watch.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("All Devices", spinner.getAdapter().getItem(0));
        // The test does not fix the order of the two watches, so it looks up the second watch's
        // index. The other watch is at 3 - zoe, since the two positions are 1 and 2.
        int zoe = "Zoe".equals(spinner.getAdapter().getItem(1)) ? 1 : 2;
        assertEquals("Zoe", spinner.getAdapter().getItem(zoe));

        spinner.setSelection(zoe);
        waitUntil("Zoe's rows", () -> rows(a) == 1);
        assertEquals("Zoe " + str(R.string.sms_notif_list, "+639175550000", "Hi Zoe"), text(a, 0));
        spinner.setSelection(3 - zoe);
        waitUntil("Mia's rows", () -> rows(a) == 9);
        spinner.setSelection(0);
        waitUntil("all rows", () -> rows(a) == 10);
    }

    static void click(NotificationsActivity_ a, int position) {
        // Clicking a freshly bound holder works because binding is what sets the row's click
        // listener.
        row(a, position).itemView.performClick();
    }

    @Test
    public void eachKindOpensItsScreen() throws Exception {
        login(MIA);
        NotificationsActivity_ a = open();
        // With one watch the rows run SOS, geofence in, geofence out, picture, voice, SMS,
        // rejected number, low battery and follow, so index 3 is the picture.
        click(a, 3);
        FullscreenActivity_ photo = next(a, FullscreenActivity_.class);
        ImageView view = photo.findViewById(R.id.fullscreen_content);
        waitUntil("the picture", () -> view.getDrawable() instanceof BitmapDrawable);
        // The test relies on notificationsOf(uid) following the screen's order, so index 3 is the
        // same picture's payload.
        String url = server.state().notificationsOf(uid).get(3).payload.get("url").toString();
        byte[] sent = server.state().file(url.substring(url.lastIndexOf('/') + 1));
        // Matching one decoded pixel with the shown bitmap shows the screen displays the uploaded
        // bytes and not a placeholder.
        assertEquals(BitmapFactory.decodeByteArray(sent, 0, sent.length).getPixel(5, 5),
                ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5));
        // A URL with no stored file must end on the img_error mipmap.
        FullscreenActivity_ broken = start(FullscreenActivity_.class,
                FullscreenActivity_.intent(app).extra("photo_url", server.baseUrl() + "files/gone.png").get());
        ImageView brokenView = broken.findViewById(R.id.fullscreen_content);
        waitUntil("the error image", () -> brokenView.getDrawable() != null);
        assertEquals(R.mipmap.img_error, shadowOf(brokenView.getDrawable()).getCreatedFromResId());

        click(a, 8);
        DeviceOwnerListActivity_ owners = next(a, DeviceOwnerListActivity_.class);
        assertEquals(MIA, owners.getIntent().getStringExtra("deviceId"));
        // The owners screen lists the logged-in user's full name among its texts.
        waitUntil("the owners", () -> texts(owners.getWindow().getDecorView()).contains("Ana Cruz"));

        click(a, 0);
        // The first three rows each open the log screen with a single marker at that event's
        // position.
        assertSingleMarker(next(a, LogActivity_.class), 14.5547, 121.0244);
        click(a, 1);
        assertSingleMarker(next(a, LogActivity_.class), 14.5601, 121.0301);
        click(a, 2);
        assertSingleMarker(next(a, LogActivity_.class), 14.5512, 121.0199);
        click(a, 5);
        assertNull("an SMS row opens nothing", shadowOf(a).getNextStartedActivity());
    }

    static void assertSingleMarker(LogActivity_ log, double lat, double lon) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) log.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil("the marker", () -> map[0] != null && !map[0].getMarkers().isEmpty());
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(lat, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(lon, map[0].getMarkers().get(0).getPosition().longitude, 1e-6);
        // The camera must be zoomed to level 15 around the marker.
        assertEquals(15f, map[0].getCameraPosition().zoom, 0.01f);
    }

    @Test
    public void aVoiceMessageIsDownloadedAndPlayedWithItsRowMarked() throws Exception {
        login(MIA);
        NotificationsActivity_ a = open();
        String url = server.state().notificationsOf(uid).get(4).payload.get("url").toString();
        File file = new File(a.getFilesDir(), "voices/" + url.substring(url.lastIndexOf('/') + 1));
        // The voice file goes under voices/ in the files dir, named by the URL's last segment.
        // MediaInfo(1500, 0) gives the shadow player a 1500 ms clip that is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        String plain = "Mia " + str(R.string.voice_notif_list);
        assertEquals(plain, text(a, 4));

        click(a, 4);
        assertTrue(dialogText().contains("Downloading voice message"));
        // While playing, the row's message is wrapped in the voice_unicode format.
        waitUntil("the playing row", () -> text(a, 4).equals("Mia " + str(R.string.voice_unicode, str(R.string.voice_notif_list))));
        // The download dialog must be gone once playback has started.
        assertFalse(dialogText().contains("Downloading voice message"));
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(6, in.read(head));
        }
        // The first six bytes must be the AMR header, which shows the download wrote the audio to
        // that path.
        assertEquals("#!AMR\n", new String(head, StandardCharsets.US_ASCII));

        // Two seconds of looper time pass the 1500 ms duration, so playback completes and the row
        // returns to plain text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("the row after playing", () -> text(a, 4).equals(plain));
    }

    @Test
    public void leavingAfterAVoiceMessageReleasesThePlayer() throws Exception {
        login(MIA);
        ActivityController<NotificationsActivity_> c = Robolectric.buildActivity(NotificationsActivity_.class,
                NotificationsActivity_.intent(app).get()).setup();
        NotificationsActivity_ a = c.get();
        waitUntil("the list", () -> list(a).getAdapter() != null && !dialogText().contains("Loading notifications"));
        String url = server.state().notificationsOf(uid).get(4).payload.get("url").toString();
        File file = new File(a.getFilesDir(), "voices/" + url.substring(url.lastIndexOf('/') + 1));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        click(a, 4);
        waitUntil("the playing row", () -> text(a, 4).equals("Mia " + str(R.string.voice_unicode, str(R.string.voice_notif_list))));
        // The player field is declared on NotificationsActivity, the class the started activity is
        // an instance of, so reflection looks it up there.
        Field field = NotificationsActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(a);
        c.pause().stop().destroy();
        // Destroying the screen must release the player, and the shadow then reports END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aPushPostsASystemNotificationWhoseTapOpensTheList() throws Exception {
        login(MIA);
        start(MapActivity_.class, new Intent(app, MapActivity_.class)); // the map makes the channel
        // Started with a messaging-event intent that carries title and body extras, so the service
        // posts a single system notification.
        LiloMessagingService service = Robolectric.buildService(LiloMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                        .putExtra(FirebaseMessagingService.EXTRA_TITLE, "SOS")
                        .putExtra(FirebaseMessagingService.EXTRA_BODY, "Mia sent an SOS alert."))
                .create().startCommand(0, 1).get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(str(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("SOS", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mia sent an SOS alert.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The sound the service plays (the channel governs it from API 26 on).
        assertEquals("raw/notification_sound", app.getResources().getResourceName(R.raw.notification_sound).split(":")[1]);
        byte[] head = new byte[12];
        try (InputStream in = app.getResources().openRawResource(R.raw.notification_sound)) {
            assertEquals(12, in.read(head));
        }
        // Bytes 8 to 11 of the raw resource's header must spell WAVE.
        assertEquals("WAVE", new String(head, 8, 4, StandardCharsets.US_ASCII));
        // The channel's sound is an android.resource URI built from the package name and the
        // resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.notification_sound,
                String.valueOf(manager.getNotificationChannel(n.getChannelId()).getSound()));
        service.onMessageReceived(new RemoteMessage(null, null));
        // A message with no title and no body adds nothing to the notification manager.
        assertEquals("a message without a notification posts nothing", 1, shadowOf(manager).size());

        // Sending the content intent as a tap would, which must start the notifications screen.
        n.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationsActivity_.class.getName(), tapped.getComponent().getClassName());
        NotificationsActivity_ a = start(NotificationsActivity_.class, tapped);
        waitUntil("the list", () -> list(a).getAdapter() != null && rows(a) == 9);
        assertEquals("Mia " + str(R.string.sos_notif_list), text(a, 0));
        // Opening the list from the tap clears the posted system notification.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void eachOfTwoPushesOpensTheListWhenTapped() throws Exception {
        // No login here: the service posts both notifications without a session.
        LiloMessagingService service = Robolectric.buildService(LiloMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("SOS", "Mia sent an SOS alert."));
        service.onMessageReceived(new RemoteMessage("SOS", "Leo sent an SOS alert."));
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        // Two posts give two notifications, and each tap must lead to the list.
        for (Notification n : posted) {
            n.contentIntent.send();
            assertEquals(NotificationsActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aSessionTheServerNoLongerKnowsGoesToTheLoginForm() throws Exception {
        login(MIA);
        seeTheList();
        // Ending every live session on the server leaves the app holding a session the server no
        // longer accepts.
        for (State.Session s : server.state().liveSessionsOf(uid)) {
            s.ended = true;
        }
        NotificationsActivity_ a = start(NotificationsActivity_.class, NotificationsActivity_.intent(app).get());
        waitForStart(a, LoginActivity_.class);
        Intent intent = shadowOf(a).peekNextStartedActivity();
        // The login screen is started with the logout flag set.
        assertTrue(intent.getBooleanExtra("logout", false));
        LoginActivity_ login = next(a, LoginActivity_.class);
        View form = login.findViewById(R.id.rl_login);
        // The login screen must end up showing its form.
        waitUntil("the login form", () -> form.getVisibility() == View.VISIBLE);
    }
}
