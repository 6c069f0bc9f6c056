/*
 * Shows the owners of one device in a pull-to-refresh list. Owners come from the "owners" extra
 * when it is non-empty, otherwise from a server request keyed by the "deviceId" extra. The answer
 * arrives as an Otto GetDeviceOwnersEvent whose status and list are read from static fields on the
 * event class. The bus is registered only from onStart to onStop, and an open progress dialog
 * serves as the sign that a request is still pending.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.adapters.DeviceOwnerAdapter;
import com.melrolia.android.lilo.enums.Font;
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
import com.melrolia.android.lilo.models.DeviceOwner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_device_owner_list)
public class DeviceOwnerListActivity extends Activity {
    /**
     * Created empty in initialize and handed the owner list by updateDeviceOwners.
     */
    private DeviceOwnerAdapter adapter;
    /**
     * Set in onStop when a load is still pending: its answer would reach no handler, so onStart
     * sends it again.
     */
    private boolean reloadOnStart = false;

    @ViewById(R.id.tv_title) TextView titleView;
    @ViewById(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.rv_device_owner_list) RecyclerView deviceOwnerListView;

    @Extra("deviceId") String deviceId;
    @Extra("owners") ArrayList<DeviceOwner> deviceOwners;

    @Bean APIManager apiManager;
    @Bean DataManager dataManager;
    @Bean NetworkManager networkManager;
    @Bean OttoBus bus;
    @Bean ProgressDialogHelper dialogHelper;

    /**
     * Runs once views are bound, after the manager beans and the extras have been set.
     */
    @AfterViews void initialize() {
        Utils.getInstance().configureStatusBar(this);

        Typeface font = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        // When getFont returns null the title keeps its default typeface.
        if(font != null) {
            titleView.setTypeface(font);
        }

        deviceOwnerListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        deviceOwnerListView.setLayoutManager(linearLayoutManager);

        // A pull-down always asks the server again for deviceId, even when the list came from the
        // intent.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceOwners(deviceId);
            }
        });

        // Starts empty so the list is attached before any owners arrive.
        adapter = new DeviceOwnerAdapter(new ArrayList<DeviceOwner>());
        deviceOwnerListView.setAdapter(adapter);
        deviceOwnerListView.addItemDecoration(new DividerItemDecoration(this, R.drawable.shape_divider_notif));

        // Use the owners passed in the intent, otherwise fetch them from the server
        if(deviceOwners == null || deviceOwners.isEmpty()) {
            getDeviceOwners(deviceId);
        } else {
            updateDeviceOwners();
        }
    }

    /**
     * With no connection, the refresh spinner is stopped, a dialog is shown and no request is made.
     */
    private void getDeviceOwners(String identifier) {
        if(networkManager.hasInternetConnection()) {
            // The dialog is shown before the request goes out, so onStop can treat an open dialog
            // as a load still pending.
            dialogHelper.create(this, "Device Owners", "Loading device owners...");
            apiManager.getDeviceOwners(identifier);
        } else {
            refreshLayout.setRefreshing(false);
            UtilityManager.getInstance().createInstantDialog(this,
                    getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. Results posted while the activity is stopped
        // reach no handler here, so a load pending at onStop is sent again.
        bus.register(this);
        if (reloadOnStart) {
            reloadOnStart = false;
            getDeviceOwners(deviceId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        bus.unregister(this);
        // An open progress dialog marks a request that has not been answered yet.
        if (dialogHelper.getProgressDialog() != null) {
            dialogHelper.hide();
            reloadOnStart = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hands the current deviceOwners field to the adapter and redraws every row.
     */
    private void updateDeviceOwners() {
        adapter.setDeviceOwners(deviceOwners);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Click(R.id.ibtn_back) void goBack() {
        onBackPressed();
    }

    @Subscribe
    public void onDeviceOwnersReceived(EventsManager.GetDeviceOwnersEvent event) {
        // Dialog and spinner are cleared before either outcome, so neither the error path nor the
        // success path leaves them showing.
        dialogHelper.hide();
        refreshLayout.setRefreshing(false);

        // 404 means the current user does not own this device
        if(EventsManager.GetDeviceOwnersEvent.statusCode == Constants.STATUS_CODE_NOT_FOUND) {
            UtilityManager.getInstance().createInstantDialog(this, "Error",
                    "You are not an owner of this device.", new Callable() {
                        @Override
                        public Object call() throws Exception {
                            finish();
                            return null;
                        }
                    });
            return;
        }

        // Replacing the field means a later updateDeviceOwners shows the newest server list.
        deviceOwners = EventsManager.GetDeviceOwnersEvent.deviceOwners;

        updateDeviceOwners();
    }
}
