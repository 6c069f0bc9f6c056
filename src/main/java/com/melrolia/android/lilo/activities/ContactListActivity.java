/*
 * Shows the contacts stored for one device in a list, with the device's SOS contact pinned as the
 * first row. Stored contacts are read from DataManager whenever the screen starts, and the first
 * view setup or a pull-down refresh asks the API for fresh ones when online. The answer arrives on
 * the Otto bus and is saved, then the list is rebuilt from storage, so the SOS row is added again
 * each time. The bus registration made in onCreate is undone in onDestroy. Tapping a row opens the
 * contact editor on it, and the add button opens the same editor without a contact.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.adapters.ContactsAdapter;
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
import com.melrolia.android.lilo.models.Contact;
import com.melrolia.android.lilo.models.Device;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_contact_list)
public class ContactListActivity extends Activity {

    /**
     * Created in initialize with an empty list; updateContacts only swaps its data, so initialize
     * must have run before onStart reaches updateContacts.
     */
    private ContactsAdapter adapter;

    @ViewById(R.id.tv_title) TextView titleView;
    @ViewById(R.id.rv_contacts) RecyclerView contactListView;
    @ViewById(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;

    /**
     * Taken from the launching intent; every load, save and editor launch in this class is keyed
     * by it.
     */
    @Extra("deviceId") String deviceId;

    @Bean DataManager dataManager;
    @Bean OttoBus bus;
    @Bean ProgressDialogHelper dialogHelper;
    @Bean APIManager apiManager;
    @Bean NetworkManager networkManager;

    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);

        Typeface font = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (font != null) {
            titleView.setTypeface(font);
        }

        // Contact List
        contactListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactListView.setLayoutManager(layoutManager);

        // A pull-down reloads from the server; the spinner stops when the answer event arrives, or
        // at once when offline.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceContacts(deviceId);
            }
        });

        adapter = new ContactsAdapter(new ArrayList<Contact>());
        contactListView.setAdapter(adapter);
        contactListView.addItemDecoration(new DividerItemDecoration(this, R.drawable.shape_divider_notif));

        // The first server load starts as soon as views are set up, alongside the stored contacts
        // that onStart shows.
        getDeviceContacts(deviceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateContacts();
    }

    /**
     * Rebuilds the list from stored contacts and the device record. Example: stored [A, B] and a
     * device with an SOS name and number give [SOS, A, B]; stored [old SOS, A] gives [new SOS, A],
     * so the SOS row is not doubled.
     */
    private void updateContacts() {
        // Handle SOS contact stuff
        final List<Contact> deviceContacts = dataManager.getContacts(deviceId);

        Device device = dataManager.getDevice(deviceId);
        if (device != null) {
            String sosName = device.getSosName();
            String sosNumber = device.getSosNumber();
            // Both name and number must be non-null, otherwise the stored list is shown unchanged.
            boolean hasSOSContact = (sosName != null && sosNumber != null);

            if (hasSOSContact) {
                Contact sosContact = new Contact();
                sosContact.setName(sosName);
                sosContact.setMobileNumber(sosNumber);
                sosContact.setSosContact(true);
                sosContact.setDeviceId(deviceId);

                // Only index 0 is checked, so an SOS entry is recognised only when it already sits
                // first.
                if (deviceContacts.isEmpty() || !deviceContacts.get(0).isSosContact()) {
                    // Insert the SOS contact
                    deviceContacts.add(0, sosContact);
                } else {
                    deviceContacts.set(0, sosContact);
                }
            }
        }

        adapter.setContacts(deviceContacts);
        adapter.notifyDataSetChanged();

        // The click position indexes the same list handed to the adapter, so row 0 opens the SOS
        // contact whenever one was added.
        ItemClickSupport.addTo(contactListView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                editContact(deviceContacts.get(position));
            }
        });
    }

    /**
     * Saving before updateContacts makes the rebuilt list show the fresh data with the SOS row on
     * top.
     */
    @Subscribe
    public void onDeviceContactsReceived(EventsManager.GetDeviceContactsEvent event) {
        dialogHelper.hide();
        refreshLayout.setRefreshing(false);

        dataManager.saveContacts(deviceId, event.contacts);
        updateContacts();
    }

    /**
     * The request is sent only when online. The result comes back later as a
     * GetDeviceContactsEvent; offline, the refresh spinner is stopped at once.
     */
    private void getDeviceContacts(String deviceId) {
        if (networkManager.hasInternetConnection()) {
            // The progress dialog opened here is hidden again in onDeviceContactsReceived.
            dialogHelper.create(this, "Contacts", "Loading contacts...");
            apiManager.getDeviceContacts(deviceId);
        } else {
            refreshLayout.setRefreshing(false);
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
        }
    }

    @Click(R.id.ibtn_add)
    void addContact() {
        ContactInfoActivity_
                .intent(this)
                .extra("deviceId", deviceId)
                .start();
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    private void editContact(Contact contact) {
        // Same editor as addContact, but it also passes the tapped contact.
        ContactInfoActivity_
                .intent(this)
                .extra("deviceId", deviceId)
                .extra("contact", contact)
                .start();
    }
}
