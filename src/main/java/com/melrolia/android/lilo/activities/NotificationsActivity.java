/*
 * Shows the user's device notifications in a paged, pull-to-refresh list with a per-device spinner
 * filter, and plays voice messages. Devices come from DataManager or, if none are stored, from an
 * API call whose GetDevicesEvent starts loading. Each page request goes through APIManager and
 * comes back on the Otto bus as a NotificationSpinnerClickEvent, which merges, sorts and rebuilds
 * the adapter rows. toOffsetTs, latestSeenTs and loadingNotifications carry paging state from
 * request to response. Clicking a row opens another screen or, for voice, downloads the file in
 * the background and plays it with one shared MediaPlayer, and onDestroy deletes the downloaded
 * files.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.adapters.DeviceNotificationsAdapter;
import com.melrolia.android.lilo.adapters.SpinnerAdapter;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.enums.NotificationType;
import com.melrolia.android.lilo.extra.DividerItemDecoration;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.Constants;
import com.melrolia.android.lilo.managers.DataManager;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.managers.Utils;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.models.DeviceNotification;
import com.melrolia.android.lilo.models.Notification;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as the adapter's Delegate, so row clicks arrive in onNotificationClicked; the layout comes
 * from the EActivity annotation.
 */
@EActivity(R.layout.activity_notifications)
public class NotificationsActivity extends Activity implements DeviceNotificationsAdapter.Delegate {

    private static final String TAG = NotificationsActivity.class.getSimpleName();

    @Bean
    OttoBus bus;

    @Bean
    DataManager dataManager;

    @Bean
    NetworkManager networkManager;

    @Bean
    APIManager apiManager;

    @Bean
    ProgressDialogHelper dialogHelper;

    @ViewById(R.id.tv_title)
    TextView titleView;

    @ViewById(R.id.rv_notifications)
    RecyclerView notificationsView;

    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @ViewById(R.id.spinner_notifications)
    Spinner notificationsSpinner;

    /**
     * Row whose voice message is downloading or playing; the player callbacks use it to add or
     * remove the voice icon and clear it when playback ends or fails.
     */
    DeviceNotificationsAdapter.ViewHolder viewHolderClicked;
    private DeviceNotificationsAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Known devices; spinner positions map into it with an offset of one, and getDevice searches
     * it to attach a sender to each notification.
     */
    ArrayList<Device> devices = new ArrayList<>();
    private ArrayList<String> filterNames;
    /**
     * Device id handed to the adapter filter; null means all devices, and it is applied again
     * after each page arrives.
     */
    private String currentFilter = null;
    ArrayList<Notification> notifications = new ArrayList<>();
    /**
     * Created timestamp of the oldest loaded notification, sent as the paging offset; 0 means the
     * next request is a first page.
     */
    private long toOffsetTs = 0L;
    /**
     * Last seen timestamp, read on a first page; notifications created after it are flagged as
     * new.
     */
    private long latestSeenTs = 0L;
    /**
     * True from a page request until its response, so scrolling does not send a second request
     * meanwhile.
     */
    private boolean loadingNotifications = false;

    //for download voice
    private String urlToDownload;
    MediaPlayer player;
    /**
     * Voice files written while this screen is open, deleted in onDestroy.
     */
    ArrayList<File> downloadedFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers on the bus before initialize sends any request, so the response events reach
        // this screen.
        bus.register(this);
        downloadedFiles = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
        dialogHelper.hide();
        if (player != null) {
            player.release();
            player = null;
        }

        // Removes each voice file written while this screen was open, so downloads do not pile up
        // in app storage.
        for(File downloadedFile : downloadedFiles){
            downloadedFile.delete();
        }
    }

    @AfterViews
    void initialize() {

        Utils.getInstance().configureStatusBar(this);

        notificationsView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notificationsView.setLayoutManager(layoutManager);
        notificationsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Paging is skipped while a load is running.
                if (loadingNotifications) {
                    return;
                }

                // Example: 5 rows visible starting at position 15 of 20 gives 5 + 15 >= 20, so the
                // next page is fetched; a list with one row or none never pages.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                if (visibleItemCount + firstVisible >= totalItemCount &&
                        totalItemCount > 1) {
                    // End has been reached
                    getNotifications();
                }

            }

        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh drops the loaded list and resets the offset, so the request is a first
                // page and the last seen timestamp is read again.
                notifications.clear();
                toOffsetTs = 0L;
                getNotifications();
            }
        });

        Typeface typeface = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }

        // With no stored devices the list waits for GetDevicesEvent, because rows are only built
        // for notifications whose sender is a known device.
        devices = dataManager.getDevices();
        if (devices == null || devices.isEmpty()) {
            apiManager.getDevices();
        } else {
            setupNotifsData();
        }
    }

    /**
     * Runs once the managers are set and before views are bound, so DataManager holds its
     * preferences before initialize asks it for devices.
     */
    @AfterInject
    public void afterInject() {
        getPreferences();
    }

    public void getPreferences() {
        //get preferences
        SharedPreferences settings = getSharedPreferences(getString(R.string.save_file_key), Context.MODE_PRIVATE);
        if (dataManager != null) {
            dataManager.getPreferences(settings);
        }
    }


    /**
     * Requests the first page and builds the spinner from the current devices; it runs only once
     * devices are known.
     */
    private void setupNotifsData() {
        getNotifications();
        setupFilter();
    }

    private void getNotifications() {
        if (networkManager.hasInternetConnection()) {
            // A zero offset means a first page and gets a blocking progress dialog; later pages
            // show the adapter's loading row, and the adapter exists by then because the offset is
            // only set after it is created.
            if(toOffsetTs == 0L) {
                dialogHelper.create(NotificationsActivity.this, "Notifications", "Loading notifications...");
            } else {
                adapter.setLoading(true);
            }
            loadingNotifications = true;
            apiManager.getNotifications(null, toOffsetTs);

        } else {
            // Stops the pull-to-refresh spinner here, since no response event will come to stop
            // it.
            refreshLayout.setRefreshing(false);
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
        }
    }

    private void setupFilter() {
        filterNames = new ArrayList<>();
        // Entry 0 is the all-devices choice, so device i sits at spinner position i + 1.
        filterNames.add("All Devices");
        for (Device d : devices) {
            filterNames.add(d.getName());
        }

        String[] filtersArr = new String[filterNames.size()];
        filtersArr = filterNames.toArray(filtersArr);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, filtersArr);
        spinnerAdapter.setDropDownViewResource(R.layout.view_spinner_item);
        notificationsSpinner.setAdapter(spinnerAdapter);
        notificationsSpinner.setSelection(0);
        notificationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Example: position 2 maps to devices.get(1); position 0 clears the filter.
                if(position == 0) {
                    filterNotifications(null);
                } else {
                    filterNotifications(devices.get(position - 1).getDeviceId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //do nothing
            }
        });
    }

    /**
     * Stores and applies the filter only once the adapter exists; each page response applies
     * currentFilter again.
     */
    private void filterNotifications(String deviceId) {
        if (adapter != null) {
            currentFilter = deviceId;
            adapter.getFilter().filter(deviceId);
        }
    }

    /**
     * Handles each page response: an unauthorized status sends the user to login with a logout
     * flag and clears the stack above it; otherwise the page is merged, sorted, turned into device
     * rows with a new marker, pushed to the adapter and used to advance the offset. The dialog and
     * refresh spinner are stopped whatever the outcome.
     */
    @Subscribe
    public void onNotificationsReceived(EventsManager.NotificationSpinnerClickEvent event){
        dialogHelper.hide();
        refreshLayout.setRefreshing(false);
        if(event.statusCode == Constants.STATUS_CODE_UNAUTHORIZED){
            LoginActivity_.intent(this).extra("logout", true).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        } else {
            // A null list returns here before the list or the adapter is touched; the loading flag
            // is cleared so that paging can try again.
            if(event.notifications == null) {
                loadingNotifications = false;
                return;
            }
            // Drops incoming items whose created timestamp is already in the list. Example: loaded
            // 100 and 90, received 90 and 80, so only 80 is added.
            ArrayList<Notification> newNotifs = new ArrayList<>(event.notifications);
            for(Notification n : notifications) {
                for(Iterator<Notification> iterator = newNotifs.iterator(); iterator.hasNext(); ){
                    Notification newNotif = iterator.next();
                    if(newNotif.getCreatedTs() == n.getCreatedTs()) {
                        iterator.remove();
                    }
                }
            }
            notifications.addAll(newNotifs);
            // After sorting, element 0 is saved as the latest timestamp and the last element
            // becomes the next offset, so the order Notification defines decides both.
            Collections.sort(notifications);

            ArrayList<DeviceNotification> dnotifications = new ArrayList<>();

            // The last seen timestamp is kept in the preferences file named by
            // pref_push_notification_token, not the one read in getPreferences.
            SharedPreferences settings = getSharedPreferences(getString(R.string.pref_push_notification_token), Context.MODE_PRIVATE);
            // The last seen timestamp is read with a first page only, so later pages do not compare
            // against the one this screen has just saved.
            if (toOffsetTs == 0L) {
                latestSeenTs = dataManager.getLatestNotificationTs(settings);
            }
            long nts = latestSeenTs;

            for (Notification notif : notifications) {
                // A notification whose sender is not in devices stays in notifications for paging
                // and deduplication but gets no row.
                Device device = getDevice(notif.getSenderId());
                if(device != null) {
                    // Example: with nts 1000, a notification created at 1200 is new and one at 900
                    // is not; with nts 0 nothing is marked new.
                    boolean newNotification = (nts > 0L) && (notif.getCreatedTs() > nts);
                    DeviceNotification deviceNotification = new DeviceNotification(device, notif, newNotification);

                    dnotifications.add(deviceNotification);
                }
            }

            // The adapter and its divider are created on the first response only, so the divider
            // is added once.
            if(adapter == null) {
                adapter = new DeviceNotificationsAdapter(dnotifications, this);
                notificationsView.setAdapter(adapter);
                notificationsView.addItemDecoration(new DividerItemDecoration(this, R.drawable.shape_divider_notif));
            } else {
                adapter.setNotifications(dnotifications);
                // A page that added nothing skips the full redraw.
                if(!newNotifs.isEmpty()) {
                    adapter.notifyDataSetChanged();
                }
            }
            adapter.setLoading(false);
            // Applies the spinner choice again so the rebuilt rows respect the current filter.
            filterNotifications(currentFilter);
            if (notifications.size() > 0) {
                // Saving the newest timestamp makes these items count as seen the next time a
                // first page loads.
                dataManager.saveLatestNotificationTs(settings, notifications.get(0).getCreatedTs());
                toOffsetTs = notifications.get(notifications.size() - 1).getCreatedTs();
            }
            loadingNotifications = false;
        }
    }

    /**
     * Linear search by device id; returns null when no known device matches.
     */
    private Device getDevice(String deviceId){
        for(Device d : devices) {
            if(deviceId.equals(d.getDeviceId())){
                return d;
            }
        }
        return null;
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    /**
     * Routes by notification type: pictures open fullscreen, voice downloads and plays, follow
     * opens the device owner list, and SOS and geofence events open the log at the event's
     * coordinates; other types do nothing.
     */
    @Override
    public void onNotificationClicked(DeviceNotificationsAdapter.ViewHolder viewHolder) {
        DeviceNotification notif = viewHolder.notification;
        NotificationType type = notif.getNotification().getType();

        switch (type){
            case PIC:
                FullscreenActivity_.intent(this).extra("photo_url", notif.getNotification().getPayload().getPicUrl()).start();
                break;
            case VOICE:
                String urlVM = notif.getNotification().getPayload().getUrl();
                try{
                    dialogHelper.create(NotificationsActivity.this, "", "Downloading voice message...");
                    // URL and row are kept in fields because the download and the player callbacks
                    // run later and take no arguments.
                    urlToDownload = urlVM;
                    viewHolderClicked = viewHolder;
                    prepareDownloadMessage();
                }
                catch(Exception ex){
                    UtilityManager.getInstance().createInstantDialog(this, "Error", "Please try again later.");
                    dialogHelper.hide();
                }
                break;
            case FOLLOW:
                DeviceOwnerListActivity_.intent(this).extra("deviceId", notif.getDevice().getDeviceId()).start();
                break;
            case SOS:
            case GEOUT:
            case GEOIN:
                double lat = notif.getNotification().getPayload().getLat();
                double lon = notif.getNotification().getPayload().getLon();
                LogActivity_.intent(this).extra("deviceFromNotif", notif.getDevice()).extra("long", lon).extra("lat", lat).start();
                break;
            default:
                break;
        }
    }


    /**
     * Starts the download only when write permission is already held; otherwise nothing happens
     * here, and onRequestPermissionsResult starts it when a grant arrives with code 130.
     */
    private void prepareDownloadMessage(){
        if (UtilityManager.getInstance().hasWritePermission(this)){
            downloadVoiceMessage();
        }
    }

    /**
     * Runs off the UI thread: fetches urlToDownload into a voices folder in app storage, records
     * the file for deletion and hands its path to the player.
     */
    @Background()
    public void downloadVoiceMessage(){
            try {
                URL url = new URL(urlToDownload);
                URLConnection connection = url.openConnection();
                connection.connect();

                //MUST CREATE FILE DIRECTORY FIRST
                File filesDir = new File(getFilesDir(), "voices");
                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
                // The file name is the last path segment. Example: a/b/msg.m4a gives msg.m4a, so a
                // later message with the same name overwrites the earlier file.
                String[] segments = urlToDownload.split("\\/");
                String fileName = segments[segments.length - 1];
                File audioFile = new File(filesDir, fileName);

                // download the file; both streams are closed even when a read or write fails
                try (InputStream input = new BufferedInputStream(connection.getInputStream());
                     OutputStream output = new FileOutputStream(audioFile)) {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte data[] = new byte[1024];
                    int count;

                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                }

                downloadedFiles.add(audioFile);
                playDownloadedVoiceMessage(audioFile.getAbsolutePath());
            }
            catch(Exception ex){
                // The error dialog has to be shown on the UI thread, so it is posted with
                // runOnUiThread.
                dialogHelper.hide();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilityManager.getInstance().createInstantDialog(NotificationsActivity.this, getString(R.string.lbl_title_error), getString(R.string.error_generic));
                    }
                });
            }
    }

    /**
     * Reuses one MediaPlayer: a playing clip is stopped, then reset returns the player to the idle
     * state that setDataSource needs. Playback starts in onPrepared once prepareAsync finishes.
     */
    private void playDownloadedVoiceMessage(String url){
        if (player != null) {
            if (player.isPlaying())
                player.stop();
        }
        else {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        player.reset();

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(viewHolderClicked != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.removeVoiceIcon(viewHolderClicked.getOrder());
                            viewHolderClicked = null;
                        }
                    });
                }
                dialogHelper.hide();
                UtilityManager.getInstance().createInstantDialog(NotificationsActivity.this, getString(R.string.lbl_title_error), getString(R.string.error_generic));
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //play
                if(viewHolderClicked != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.appendVoiceIcon(viewHolderClicked.getOrder());
                        }
                    });
                }
                dialogHelper.hide();
                player.start();
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if(viewHolderClicked != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.removeVoiceIcon(viewHolderClicked.getOrder());
                            viewHolderClicked = null;
                        }
                    });
                }
                dialogHelper.hide();
            }
        });
        try {
            // If the source cannot be set, the stack trace is printed and prepareAsync is still
            // called.
            player.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.prepareAsync();
    }

    @Subscribe
    public void onGetDevices(EventsManager.GetDevicesEvent event){
        ArrayList<Device> newDevices = event.devices;

        if(event.statusCode == Constants.STATUS_CODE_UNAUTHORIZED){
            LoginActivity_.intent(this).extra("logout", true).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        } else {
            // A null device list leaves the screen as it is; otherwise the list is saved and read
            // back through DataManager before notifications load.
            if(newDevices != null){
                dataManager.saveDevices(newDevices);
                this.devices = dataManager.getDevices();
                setupNotifsData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every status bar notification this app has posted, each time the screen comes to
        // the front.
        manager.cancelAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // request code used when asking for the write permission
        if (requestCode == 130) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Starts the background download for the URL stored when the row was clicked.
                downloadVoiceMessage();
            } else{
                // On a denied or cancelled request only the download dialog is closed.
                dialogHelper.hide();
            }
        }
    }
}
