/*
 * Shows a device's profile screen with a vertical notification list and a button that opens the
 * edit screen for the same device id.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.adapters.ProfileNotificationAdapter;
import com.melrolia.android.lilo.extra.DividerItemDecoration;
import com.melrolia.android.lilo.managers.Utils;
import com.melrolia.android.lilo.models.Notification;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_device_profile)
public class DeviceProfileActivity extends Activity {
    @ViewById(R.id.tv_profile_name) TextView nameView;
    @ViewById(R.id.tv_recent_notifs) TextView recentNotificationsView;
    @ViewById(R.id.rv_notifications) RecyclerView notificationsView;
    @ViewById(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;

    /**
     * Read from the "deviceId" extra and used only when opening the edit screen.
     */
    @Extra("deviceId") String deviceId;

    @AfterViews void initialize() {
        Utils.getInstance().configureStatusBar(this);

        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        notificationsView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        notificationsView.setLayoutManager(linearLayoutManager);

        ArrayList<Notification> notifs = new ArrayList<>();
        ProfileNotificationAdapter adapter = new ProfileNotificationAdapter(notifs);
        notificationsView.setAdapter(adapter);
        notificationsView.addItemDecoration(new DividerItemDecoration(this, R.drawable.shape_divider_notif));
    }

    /**
     * Behaves like the system back key.
     */
    @Click(R.id.ibtn_back) void goBack() {
        onBackPressed();
    }

    /**
     * The id goes under the same "deviceId" key this screen was started with; a null id is passed
     * along as is.
     */
    @Click(R.id.btn_edit_profile) void editProfile() {
        // Opens the edit screen for this screen's watch.
        EditDeviceProfileActivity_.intent(this).extra("deviceId", deviceId).start();
    }
}
