/*
 * Lists the geofences stored for one device and lets the user refresh the list, add a geofence or
 * open one for editing. After the views are bound, initialize styles the title and sets up the
 * list and pull-to-refresh. It then either shows a one-time explanatory dialog or loads at once;
 * every load path ends in getGeofence, which asks the API when online. The answer comes back as a
 * bus event handled by onGeofencesReceived, which saves the list in DataManager and redraws from
 * that store. onResume redraws from the same store, so the screen shows stored data before any
 * network answer.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.adapters.GeofenceAdapter;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.extra.DividerItemDecoration;
import com.melrolia.android.lilo.extra.ItemClickSupport;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.DataManager;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.managers.Utils;
import com.melrolia.android.lilo.models.Geofence;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_geofence_list)
public class GeofenceListActivity extends Activity {

    /**
     * Filled in before initialize runs; these fields are still null during onCreate.
     */
    @ViewById(R.id.tv_title) TextView titleView;
    @ViewById(R.id.rv_geofence_list) RecyclerView geofenceListView;
    @ViewById(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;
    /**
     * Identifies whose geofences are loaded, saved and passed on to the edit screen; it is null if
     * the launching intent lacks this extra.
     */
    @Extra("deviceId") String deviceId;
    @Bean OttoBus bus;
    @Bean DataManager dataManager;
    @Bean APIManager apiManager;
    @Bean ProgressDialogHelper dialogHelper;
    @Bean NetworkManager networkManager;

    /**
     * Created once in initialize with an empty list; updateGeofences swaps its data instead of
     * replacing the adapter.
     */
    private GeofenceAdapter adapter;
    /**
     * Set in onStop when a load is still pending: its answer would reach no handler, so onStart
     * sends it again.
     */
    private boolean reloadOnStart = false;

    @AfterViews
    void initialize() {
        /*
          Shared preference in order to show an alert for a user
          before he/she uses this feature
         */
        Utils.getInstance().configureStatusBar(this);
        Typeface font = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (font != null) {
            titleView.setTypeface(font);
        }

        geofenceListView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        geofenceListView.setLayoutManager(llm);
        // A pull reloads from the API; the spinner stops in onGeofencesReceived, or at once when
        // offline.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGeofence(deviceId);
            }
        });
        adapter = new GeofenceAdapter(new ArrayList<Geofence>());
        geofenceListView.setAdapter(adapter);
        geofenceListView.addItemDecoration(
                new DividerItemDecoration(this, R.drawable.shape_divider_notif));
        // The flag lives in a private preferences file named by a string resource. It reads false
        // on first use, so the dialog keeps appearing until the second callback stores true.
        SharedPreferences preference = getSharedPreferences(getString(R.string.pref_prevent_alert_zone_desc), MODE_PRIVATE);
        boolean preventDialog = preference.getBoolean("preventDialog", false);
        if (!preventDialog) {
            // Loading waits for the dialog: both callbacks call getGeofence, and only the second
            // also stores preventDialog = true, so later visits go straight to the else branch.
            UtilityManager.getInstance().createInstantDialog(
                    this, getString(R.string.title_alert_zone),
                    getString(R.string.lbl_alert_zone_desc), getString(android.R.string.ok), getString(R.string.lbl_never_show),
                    new Runnable() {
                            @Override
                            public void run() {
                                getGeofence(deviceId);
                            }
                        }, new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences.Editor editor = preference.edit();
                            editor.putBoolean("preventDialog", true);
                            editor.apply();
                            editor.commit();
                            getGeofence(deviceId);
                        }
                    }
            );
        } else {
            getGeofence(deviceId);
        }
    }

    /**
     * The progress dialog is shown only when a request is sent and is hidden in
     * onGeofencesReceived. When offline, the refresh spinner is stopped and only the no-internet
     * dialog appears.
     */
    private void getGeofence(String deviceId) {
        if (networkManager.hasInternetConnection()) {
            dialogHelper.create(this, "Geofence", "Loading geofences...");
            apiManager.getGeofence(deviceId);
        } else {
            refreshLayout.setRefreshing(false);
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_no_internet),
                getString(R.string.error_no_internet));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Subscribed only between onStart and onStop. A response that arrives while stopped is
        // missed, so a load pending at onStop is sent again here.
        super.onStart();
        bus.register(this);
        if (reloadOnStart) {
            reloadOnStart = false;
            getGeofence(deviceId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        bus.unregister(this);
        // A non-null progress dialog means a request sent by getGeofence has not been answered
        // yet.
        if (dialogHelper.getProgressDialog() != null) {
            dialogHelper.hide();
            reloadOnStart = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the stored list on every return to the screen, including after the edit screen
        // closes, without a network call.
        updateGeofences();
    }

    private void updateGeofences() {
        // The same list instance feeds both the adapter and the click handler, so a tapped
        // position maps to the geofence drawn there. For example, tapping row 2 opens
        // geofences.get(2).
        final List<Geofence> geofences = dataManager.getGeofences(deviceId);
        adapter.setGeofences(geofences);
        adapter.notifyDataSetChanged();
        // The listener is set again on each update so that it captures the newest list.
        ItemClickSupport.addTo(geofenceListView).setOnItemClickListener(
            new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    editGeofence(geofences.get(position));
                }
            }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onGeofencesReceived(EventsManager.GetGeofenceEvent eventGeofences) {
        // Hiding the dialog here also means onStop will not schedule a reload for this request.
        dialogHelper.hide();
        refreshLayout.setRefreshing(false);
        // Saves before redrawing because updateGeofences reads from DataManager, not from the
        // event.
        dataManager.saveGeofences(deviceId, eventGeofences.geofences);
        updateGeofences();
    }

    @Click(R.id.ibtn_add)
    void addGeofence() {
        // Opens the edit screen in create mode: no geofence extra and isEditing false.
        GeofenceActivity_.intent(this).extra("isActivated", true).deviceId(deviceId).isEditing(false).start();
    }

    private void editGeofence(Geofence geofence) {
        // Opens the edit screen in edit mode, passing the tapped geofence with isEditing true.
        GeofenceActivity_.intent(this).geofence(geofence).deviceId(deviceId).isEditing(true).start();
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }
}
