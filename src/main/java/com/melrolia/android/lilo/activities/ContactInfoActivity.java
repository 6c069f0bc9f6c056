/*
 * Edits an existing contact of a device, or creates a new one, and talks to the server in two
 * phases. The save, delete and back clicks validate the form and start a request through the API
 * manager under a progress dialog. The answers arrive later as bus events; their handlers hide the
 * dialog, store what came back and close the screen. The activity is subscribed only between
 * onCreate and onDestroy. A null contact extra means adding and a non-null one means editing;
 * tempName is shared by initialize, the spinner listener and the text watcher.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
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
import com.melrolia.android.lilo.models.Contact;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_contact_info)
public class ContactInfoActivity extends Activity implements Spinner.OnItemSelectedListener, TextWatcher {
    @ViewById(R.id.tv_title)
    TextView titleView;

    @ViewById(R.id.tv_name)
    TextView nameView;

    @ViewById(R.id.cet_name)
    ClearableEditTextView nameEditTextView;

    @ViewById(R.id.tv_mobile)
    TextView mobileView;

    @ViewById(R.id.ccp_mobile)
    CountryCodePicker picker;

    @ViewById(R.id.cet_mobile)
    ClearableEditTextView mobileEditTextView;

    @ViewById(R.id.v_divider)
    View divider;

    @ViewById(R.id.btn_save)
    Button saveButton;

    @ViewById(R.id.btn_delete_contact)
    Button deleteContactButton;

    @ViewById(R.id.iv_photo)
    ImageView photoView;

    /**
     * Null when adding. When set, its name and number are the baseline for the change and
     * duplicate checks in save, and the number it arrived with is the key for deletion.
     */
    @Extra("contact")
    Contact contact;

    @Bean
    DataManager dataManager;

    @Bean
    APIManager apiManager;

    @Bean
    NetworkManager networkManager;

    @Bean
    OttoBus bus;

    @Bean
    ProgressDialogHelper dialogHelper;

    /**
     * Key for every contact and device lookup in the data manager and for the add and delete
     * requests.
     */
    @Extra("deviceId")
    String deviceId;

    @ViewById(R.id.spinner_avatar)
    Spinner spinnerAvatar;
    /**
     * Name last taken from the contact, chosen in the spinner or typed into the name field;
     * onItemSelected reads it to decide what to put back in the field.
     */
    private String tempName = "";
    /**
     * Written by save just before an update request so that onSetDeviceMobileNumber can copy the
     * sent values into the stored device once the server accepts them.
     */
    private String newSOSName, newSOSNumber;

    /**
     * Spinner entries from the resource array. The last entry stands for free text and shows the
     * name field; any other entry becomes the name itself.
     */
    String[] avatarNames;

    /**
     * Runs once the views are bound. initialize never writes the contact's name into the name
     * field; onItemSelected fills it from the selected entry.
     */
    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);

        Typeface typeface = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (typeface != null) titleView.setTypeface(typeface);

        typeface = FontManager.getInstance().getFont(ContactInfoActivity.this, Font.MYRIADPRO_REGULAR);
        if (typeface != null) {
            nameEditTextView.setTypeface(typeface);
            mobileEditTextView.setTypeface(typeface);
        }

        avatarNames = getResources().getStringArray(R.array.lbl_contact_avatars);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, avatarNames );
        spinnerAvatar.setAdapter(dataAdapter);

        // Linking the mobile field lets the picker join the chosen country code to the typed
        // digits; save reads the joined number back through getProvidedPhoneNumber.
        picker.registerCarrierNumberEditText(mobileEditTextView.getField());

        if (contact != null) {
            deleteContactButton.setVisibility(View.VISIBLE);
            tempName = contact.getName();

            List<String> avatarNameList = Arrays.asList(avatarNames);

            // Case-insensitive linear search; index stays -1 when the name matches no entry. With
            // entries {"Mom", "Dad", "Other"}, a contact named "mom" selects index 0, while "Ann"
            // selects the last entry and shows the field.
            int index = -1;
            for (int i = 0; i < avatarNameList.size(); i++) {
                if (avatarNameList.get(i).equalsIgnoreCase(tempName)) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                spinnerAvatar.setSelection(index);
                nameEditTextView.setVisibility(View.GONE);
            }
            else {
                spinnerAvatar.setSelection(avatarNameList.size()-1);
                nameEditTextView.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(contact.getMobileNumber())) {
                picker.setFullNumber(contact.getMobileNumber());
            }

            String title = getString(R.string.contact_info);
            titleView.setText(title);

            if (contact.isSosContact()) {
                deleteContactButton.setVisibility(View.GONE);
            }

            // While editing, the country picker can be changed only for the SOS contact; when
            // adding it is always enabled.
            picker.setEnabled((contact.isSosContact()) ? true : false);
        }
        else {
            picker.setEnabled(true);
        }

        // Listeners are attached after the spinner selection and visibility above are set up, and
        // from then on the watcher keeps tempName equal to the field's text.
        nameEditTextView.getField().addTextChangedListener(this);
        spinnerAvatar.setOnItemSelectedListener(this);

        nameEditTextView.requestFocus();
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

    /**
     * Answer to an add request, which save sends both for new contacts and for edits of non-SOS
     * contacts. On success the server's list replaces the stored contacts for deviceId and the
     * screen closes; on failure it stays open with the entered data.
     */
    @Subscribe
    public void onAddDeviceContactResponse(EventsManager.AddDeviceContactEvent event) {
        dialogHelper.hide();

        if (event.statusCode == Constants.STATUS_CODE_SUCCESS) {
            ArrayList<Contact> contacts = event.contacts;
            dataManager.saveContacts(deviceId, contacts);
            finish();
        }
        else if (event.statusCode == Constants.STATUS_CODE_INVALID_REQUEST) {
            UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, getString(R.string.lbl_title_error), getString(R.string.error_invalid_contact_no));
        }
        else {
            UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, getString(R.string.lbl_title_error), getString(R.string.error_contact_save));
        }
    }

    /**
     * Answer to the SOS update sent by save. Any status other than success shows an error, and the
     * wording depends on whether the contact is the SOS one. On success the stored device for the
     * contact's own device id takes newSOSName and newSOSNumber, and the screen closes.
     */
    @Subscribe
    public void onSetDeviceMobileNumber(EventsManager.SetDeviceMobileNumberEvent event) {
        dialogHelper.hide();
        boolean isError = (event.statusCode == Constants.STATUS_CODE_SUCCESS) ? false : true;
        if (isError) {
            if (contact.isSosContact())
                UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, "Error", getString(R.string.error_sos));
            else
                UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, "Error", getString(R.string.error_mobile_or_sos));
        }

        if (event.statusCode == Constants.STATUS_CODE_SUCCESS) {
            // update sos
            Device selectedDevice = dataManager.getDevice(contact.getDeviceId());
            selectedDevice.setSosName(newSOSName);
            selectedDevice.setSosNumber(newSOSNumber);

            dialogHelper.hide();
            finish();
        }
    }

    /**
     * The returned list is stored whatever the status, and only a successful status closes the
     * screen.
     */
    @Subscribe
    public void onDeleteDeviceContactResponse(EventsManager.DeleteDeviceContactEvent event) {
        dialogHelper.hide();

        ArrayList<Contact> contacts = event.contacts;
        dataManager.saveContacts(deviceId, contacts);

        if (event.statusCode == Constants.STATUS_CODE_SUCCESS) {
            finish();
        }
        else {
            UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, "Error", "An error occurred while deleting the contact.");
        }
    }

    /**
     * Checks run in a fixed order: SOS number against the device's own number, empty fields, no
     * change, then duplicate number. Each failing check shows a dialog and returns before any
     * request is sent.
     */
    @Click(R.id.btn_save)
    void save() {

        String tempName = nameEditTextView.getText().toString();
        String tempPhoneNumber = UtilityManager.getInstance().getProvidedPhoneNumber(mobileEditTextView, picker);
        List<Contact> currentContactList = dataManager.getContacts(deviceId);

        Device device = dataManager.getDevice(deviceId);
        // An SOS contact may not use the device's own number. For example, if the device number
        // and the number built from the picker and field are the same string, the save is refused.
        final String sosNumber = device.getMobileNo();

        if (contact != null && contact.isSosContact()) {
            if (sosNumber != null && sosNumber.equals(tempPhoneNumber)) {
                UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, getString(R.string.lbl_title_error), getString(R.string.error_watch_sos_same));
                return;
            }
        }

        // Both the name and the joined phone number must be non-empty.
        if (tempName.length() < 1 || tempPhoneNumber.length() < 1) {
            UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, "Error", "Please fill out all the required fields.");
            return;
        }

        if (contact != null && tempName.equals(contact.getName()) && tempPhoneNumber.equals(contact.getMobileNumber())) {
            // The callback closes the screen, so an unchanged edit ends like a successful one.
            UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, "Success", "No changes found.", new Callable() {
                @Override
                public Object call() throws Exception {
                    finish();
                    return null;
                }
            });
            return;
        }

        boolean areChangesMade = true;

        if (contact != null) {
            if (tempName.equals(contact.getName()) && tempPhoneNumber.equals(contact.getMobileNumber())) {
                areChangesMade = false;
            }
        }

        if (contact == null || contact != null && areChangesMade) {
            // The stored entry equal to the edited contact (name and number, ignoring case) is
            // skipped. Renaming "Ann" 555 to "Anna" 555 therefore passes, while any other stored
            // contact with number 555 blocks the save. When adding, no entry is skipped.
            for (Contact tempContact : currentContactList) {
                boolean hasExisting = (contact != null && (contact.getMobileNumber().equalsIgnoreCase(tempContact.getMobileNumber()) && contact.getName().equalsIgnoreCase(tempContact.getName()))) ? true : false;
                if (!hasExisting) {
                    if (tempContact.getMobileNumber().equalsIgnoreCase(tempPhoneNumber)) {
                        UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, getString(R.string.lbl_title_error), getString(R.string.error_contact_exists));
                        return;
                    }
                }
            }
        }

        if (contact == null) {
            // New contact: the fields are read again and sent as a JSON string, and
            // onAddDeviceContactResponse handles the answer.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", nameEditTextView.getText().toString());
            params.put("mobileNumber", UtilityManager.getInstance().getProvidedPhoneNumber(mobileEditTextView, picker));

            JSONObject json = new JSONObject(params);

            // Offline, only a dialog is shown; no request is sent and no progress dialog is
            // opened.
            if (networkManager.hasInternetConnection()) {
                dialogHelper.create(ContactInfoActivity.this, "Contact","Saving...");
                apiManager.addDeviceContact(deviceId, json.toString());
            }
            else {
                UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, getString(R.string.lbl_title_no_internet),getString(R.string.error_no_internet));
            }

            return;
        }

        if (contact != null) {

            if (tempPhoneNumber.equals(contact.getMobileNumber()) && tempName.equals(contact.getName())) {
                return;
            }

            // Kept before the request so that the asynchronous SOS handler can apply exactly what
            // was sent.
            newSOSName = tempName;
            newSOSNumber = tempPhoneNumber;

            HashMap<String, String> params = new HashMap<String, String>();
            // The SOS contact is sent under sosName/sosNumber to setDeviceMobileNumber with the
            // contact's own device id. Other contacts go under name/mobileNumber to
            // addDeviceContact with the activity's deviceId, so an edit travels as an add.
            if (contact.isSosContact()) {
                params.put("sosName", tempName);
                params.put("sosNumber", tempPhoneNumber);
            }
            else {
                params.put("name", tempName);
                params.put("mobileNumber", tempPhoneNumber);
            }

            JSONObject json = new JSONObject(params);

            if (networkManager.hasInternetConnection()) {
                dialogHelper.create(ContactInfoActivity.this, "Contact","Saving...");
                if (contact.isSosContact())
                    apiManager.setDeviceMobileNumber(json, contact.getDeviceId());
                else
                    apiManager.addDeviceContact(deviceId, json.toString());
            }
            else {
                dialogHelper.hide();
                UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, getString(R.string.lbl_title_no_internet),getString(R.string.error_no_internet));
            }
        }
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    @Click(R.id.btn_delete_contact)
    void deleteContact() {
        // The answer arrives in onDeleteDeviceContactResponse.
        HashMap<String, String> params = new HashMap<String, String>();
        // The contact to delete is named by the number it was opened with, not the one currently
        // in the field. The button shows only in edit mode, so contact is set.
        params.put("mobileNumber", contact.getMobileNumber());

        JSONObject json = new JSONObject(params);

        if (networkManager.hasInternetConnection()) {
            dialogHelper.create(ContactInfoActivity.this, "Contact","Deleting...");
            apiManager.deleteDeviceContact(deviceId, json.toString());
        }
        else {
            UtilityManager.getInstance().createInstantDialog(ContactInfoActivity.this, getString(R.string.lbl_title_no_internet),getString(R.string.error_no_internet));
        }
    }

    /**
     * Any entry but the last writes its text into the hidden name field, so save reads the avatar
     * name from that field. The last entry shows the field for typing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != avatarNames.length-1) {
            nameEditTextView.setVisibility(View.GONE);
            nameEditTextView.setText(avatarNames[position]);
            tempName = avatarNames[position];
        }
        else {
            List<String> avatarNameList = Arrays.asList(avatarNames);
            // Unlike the search in initialize, this check is case-sensitive: "mom" is not treated
            // as the entry "Mom".
            boolean isExisting = avatarNameList.contains(tempName);
            // On the free-text choice, an avatar name is cleared so a new name can be typed;
            // otherwise the contact's own name (a new contact: the current one) is put back.
            if (isExisting) {
                nameEditTextView.setText("");
            }
            else {
                nameEditTextView.setText(contact != null ? contact.getName() : tempName);
            }

            nameEditTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change to the field's text and keeps tempName in step with it.
        tempName = s.toString();
    }
}
