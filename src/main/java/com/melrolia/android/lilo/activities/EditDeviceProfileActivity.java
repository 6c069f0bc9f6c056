/*
 * Lets the user edit a tracked device's name, mobile number, SOS contact, color swatch and photo,
 * and delete the device. On start it loads the device from DataManager by its id, fills the
 * fields, and asks APIManager for the current user and the device owners; replies come back as
 * Otto bus events. Saving validates the input, then runs a fixed chain: photo upload, name update,
 * number update, then a final check. Each step starts the next from its event handler, and three
 * flags record which requests are still in flight. Only a save with no errors stores the chosen
 * color and leaves the screen.
 */
package com.melrolia.android.lilo.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hbb20.CountryCodePicker;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Color;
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
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.models.DeviceOwner;
import com.melrolia.android.lilo.models.User;
import com.melrolia.android.lilo.views.ClearableEditTextView;
import com.melrolia.android.lilo.views.SwatchView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_edit_device_profile)
public class EditDeviceProfileActivity extends FragmentActivity {

    //Member Variables
    private User user;
    /**
     * Looked up from DataManager by deviceId in initialize. The save handlers update its fields in
     * place when the server confirms a change, so its values are the last saved state.
     */
    private Device device;
    /**
     * Filled from the device owners event and sent as a copy to the owners list screen. Until that
     * event arrives it is null, and an empty list is sent instead.
     */
    private List<DeviceOwner> deviceOwners;
    /**
     * The one swatch shown as selected. selectSwatch keeps it current, and checkUpdateFinished
     * reads its color into the device.
     */
    private SwatchView selectedSwatch;

    //From Intent
    @Extra("fromAddDevice")
    boolean fromAddDevice = false;

    /**
     * Key for DataManager.getDevice and for the owners request. The whole screen assumes it names
     * a stored device.
     */
    @Extra("deviceId")
    String deviceId;

    /**
     * Holds the values read from the form by updateProfile. The chain compares them against the
     * device to skip requests that would change nothing, and copies them onto the device once the
     * server confirms.
     */
    private String newDeviceName = "";
    private String newMobileNo = "";
    private String newSOSName = "";
    private String newSOSNumber = "";
    /**
     * Set by the event handlers when a step fails and reset only at the start of save. A single
     * failure in any step therefore blocks the color save and the exit.
     */
    private boolean hasError = false;
    /**
     * Built up by addErrorMessage during one save and cleared in updateProfile. It is shown in one
     * dialog when the chain ends with an error.
     */
    private String errorMessage = "";

    @ViewById(R.id.tv_title)
    TextView titleView;

    @ViewById(R.id.cet_name)
    ClearableEditTextView deviceNameEditTextView;

    @ViewById(R.id.cet_mobile)
    ClearableEditTextView mobileEditTextView;

    @ViewById(R.id.cet_sos_name)
    ClearableEditTextView sosNameEditTextView;

    @ViewById(R.id.cet_sos_number)
    ClearableEditTextView sosNumberEditTextView;

    @ViewById(R.id.sv_swatch1)
    SwatchView swatch1;

    @ViewById(R.id.sv_swatch2)
    SwatchView swatch2;

    @ViewById(R.id.sv_swatch3)
    SwatchView swatch3;

    @ViewById(R.id.sv_swatch4)
    SwatchView swatch4;

    @ViewById(R.id.sv_swatch5)
    SwatchView swatch5;

    @ViewById(R.id.sv_swatch6)
    SwatchView swatch6;

    @ViewById(R.id.sv_swatch7)
    SwatchView swatch7;

    @ViewById(R.id.sv_swatch8)
    SwatchView swatch8;

    @ViewById(R.id.sv_swatch9)
    SwatchView swatch9;

    @ViewById(R.id.btn_save)
    Button saveButton;

    @ViewById(R.id.btn_delete_device)
    Button deleteButton;

    @ViewById(R.id.tv_name)
    TextView deviceNameView;

    @ViewById(R.id.tv_mobile)
    TextView mobileView;

    @ViewById(R.id.tv_emergency)
    TextView emergencyView;

    @ViewById(R.id.tv_sos_name)
    TextView sosNameView;

    @ViewById(R.id.tv_sos_number)
    TextView sosNumberView;

    @ViewById(R.id.iv_photo)
    CircleImageView photoView;

    @ViewById(R.id.ibtn_select_photo)
    ImageButton photoButton;

    @ViewById(R.id.tv_imei_number)
    TextView imeiNumberView;

    @ViewById(R.id.tv_imei_safety)
    TextView imeiSafetyView;

    @ViewById(R.id.btn_device_owners)
    Button deviceOwnersButton;

    //CountryCodePickers
    @ViewById(R.id.ccp_mobile)
    CountryCodePicker pickerMobile;

    @ViewById(R.id.ccp_sos_number)
    CountryCodePicker pickerSos;

    //Bean
    @Bean
    OttoBus bus;

    @Bean
    NetworkManager networkManager;

    @Bean
    APIManager apiManager;

    @Bean
    DataManager dataManager;

    @Bean
    ProgressDialogHelper dialogHelper;

    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);

        //# Apply Fonts
        Typeface simplyRoundedFont = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (simplyRoundedFont != null) {
            titleView.setTypeface(simplyRoundedFont);
        }

        Typeface font = FontManager.getInstance().getFont(this, Font.MYRIADPRO_REGULAR);
        if (font != null) {
            deviceNameEditTextView.setTypeface(font);
            mobileEditTextView.setTypeface(font);
            sosNameEditTextView.setTypeface(font);
            sosNumberEditTextView.setTypeface(font);
        }

        // Links each picker to its edit field, so the picker's country code and the typed digits
        // form one number. setFullNumber below then fills both parts.
        pickerMobile.registerCarrierNumberEditText(mobileEditTextView.getField());
        pickerSos.registerCarrierNumberEditText(sosNumberEditTextView.getField());

        // Can return null. Every form fill below is guarded by this check, so a missing device
        // leaves the fields empty.
        device = dataManager.getDevice(deviceId);

        // A device that was just added has no name to edit yet and nothing to delete. INVISIBLE
        // hides the button but keeps its space in the layout.
        if (device != null) {
            if (!fromAddDevice)
                deviceNameEditTextView.setText(device.getName());
            else
                deleteButton.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(device.getMobileNo()))
                pickerMobile.setFullNumber(device.getMobileNo());

            sosNameEditTextView.setText(device.getSosName());

            if (!TextUtils.isEmpty(device.getSosNumber()))
                pickerSos.setFullNumber(device.getSosNumber());

            // The IMEI shown is the device's id from the model, not the deviceId extra.
            imeiNumberView.setText("IMEI: " + device.getDeviceId());

            if (device.getImageLink() != null) {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(this)
                        .asBitmap()
                        .load(device.getImageLink())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                requestBuilder.into(photoView);
            }
        }

        // Opens the in-app web page about IMEI safety with the support title.
        imeiSafetyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewSideMenuActivity_.intent(EditDeviceProfileActivity.this)
                        .extra("url", "https://www.vendor.example/faq/topics/imei-safety?app=1")
                        .extra("title", getString(R.string.lbl_title_support))
                        .start();
            }
        });

        setupSwatches();

        // Both replies arrive later as bus events, handled by onGetUser and
        // onDeviceOwnersReceived. They need the bus registration made in onCreate.
        apiManager.getUser();
        apiManager.getDeviceOwners(deviceId);
    }

    /**
     * Gives the nine swatches their nine colors in order, then selects the one matching the device
     * color. It falls back to the first swatch when there is no device or no stored color.
     */
    private void setupSwatches() {
        //# Assign Colors
        swatch1.setColor(Color.COLOR1);
        swatch2.setColor(Color.COLOR2);
        swatch3.setColor(Color.COLOR3);
        swatch4.setColor(Color.COLOR4);
        swatch5.setColor(Color.COLOR5);
        swatch6.setColor(Color.COLOR6);
        swatch7.setColor(Color.COLOR7);
        swatch8.setColor(Color.COLOR8);
        swatch9.setColor(Color.COLOR9);

        // Example: a device with no stored color selects swatch1, so the photo border starts
        // tinted in COLOR1.
        Color colorToSelect = (device != null) && (device.getDeviceColor() != null) ? device.getDeviceColor() : Color.COLOR1;

        //# Select Color
        switch (colorToSelect) {
            case COLOR1:
                selectSwatch(swatch1);
                selectedSwatch = swatch1;
                break;
            case COLOR2:
                selectSwatch(swatch2);
                break;
            case COLOR3:
                selectSwatch(swatch3);
                break;
            case COLOR4:
                selectSwatch(swatch4);
                break;
            case COLOR5:
                selectSwatch(swatch5);
                break;
            case COLOR6:
                selectSwatch(swatch6);
                break;
            case COLOR7:
                selectSwatch(swatch7);
                break;
            case COLOR8:
                selectSwatch(swatch8);
                break;
            case COLOR9:
                selectSwatch(swatch9);
                break;
            default:
                selectSwatch(swatch1);
                break;
        }
    }

    /**
     * Registers for bus events here and unregisters in onDestroy. Replies are only delivered while
     * the activity exists.
     */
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


    //# Button Events
    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    /**
     * One handler serves all nine swatches. The clicked view is itself the SwatchView to select.
     */
    @Click({R.id.sv_swatch1, R.id.sv_swatch2, R.id.sv_swatch3, R.id.sv_swatch4, R.id.sv_swatch5, R.id.sv_swatch6, R.id.sv_swatch7, R.id.sv_swatch8, R.id.sv_swatch9})
    public void swatchClick(View v) {
        selectSwatch((SwatchView)v);
    }

    /**
     * A first internet check before any validation or dialog. updateProfile then resets the error
     * text, and the chain checks the connection again before each request.
     */
    @Click(R.id.btn_save)
    void save() {
        // Cleared here so errors from an earlier save don't block this one.
        hasError = false;

        //# Check Internet Connection
        if (!networkManager.hasInternetConnection()) {
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
            return;
        }

        updateProfile();
    }

    @Click(R.id.btn_device_owners)
    void showDeviceOwners() {
        // Sends a copy of the owners list. An empty list is sent when the owners event has not
        // arrived yet.
        DeviceOwnerListActivity_.intent(this)
                .extra("deviceId", deviceId)
                .extra("owners", deviceOwners != null ? new ArrayList<DeviceOwner>(deviceOwners) : new ArrayList<DeviceOwner>())
                .start();
    }

    /**
     * Asks for confirmation first. The yes action builds a request with the device id and shows a
     * progress dialog; onDeleteDevice hides it. The no action does nothing.
     */
    @Click(R.id.btn_delete_device)
    void deleteDevice() {
        UtilityManager.getInstance().createInstantDialog(this,
                "",
                getString(R.string.lbl_delete_confirmation),
                getString(R.string.yes),
                getString(R.string.no),
                new Runnable() {
                    @Override
                    public void run() {
                        // Built only when the user confirms, from the device loaded in initialize.
                        Map<String, String> map = new HashMap<>();
                        map.put("deviceId", device.getDeviceId());
                        JSONObject requestObject = new JSONObject(map);

                        if (networkManager.hasInternetConnection()) {
                            dialogHelper.create(EditDeviceProfileActivity.this, "Edit Device", "Deleting...");
                            apiManager.deleteDevice(requestObject);
                        } else {
                            UtilityManager.getInstance().createInstantDialog(EditDeviceProfileActivity.this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {

                    }
                });
    }

    //# Bus Events
    @Subscribe
    public void onGetUser(EventsManager.GetUserEvent event) {
        // The user is read from a static field on the event class, not from the event object. It
        // fills in the SOS name and number only when the device has neither one stored, using the
        // user's first name and mobile.
        user = EventsManager.GetUserEvent.user;

        if (user != null) {
            if (device != null
                    && device.getSosName() == null
                    && device.getSosNumber() == null) {
                sosNameEditTextView.setText(user.getFirstName());

                if (!TextUtils.isEmpty(user.getMobile()))
                    pickerSos.setFullNumber(user.getMobile());
            }
        }
    }


    //# Event-Based Flags
    private boolean hasUpdatedDevice = true;
    /**
     * True means nothing is pending for that step. A step sets its flag to false just before its
     * request and back to true when its reply or skip arrives. checkUpdateFinished acts only when
     * all three are true.
     */
    private boolean hasSetDeviceMobileNumber = true;
    private boolean hasUpdatedPhoto = true;

    /**
     * Reply to the name update (addDevice). Any status other than success is an error; not found
     * also shows the pairing help dialog. The chain always goes on to the number step, so every
     * error is collected before the final check.
     */
    @Subscribe
    public void onUpdateDevice(EventsManager.AddDeviceEvent event) {
        boolean showError = EventsManager.AddDeviceEvent.statusCode != Constants.STATUS_CODE_SUCCESS;
        // Keeps an earlier error: once true, it stays true for the rest of the chain.
        hasError = hasError ? true : showError;

        if (showError)
            addErrorMessage("An error occurred while updating the device profile.");

        hasUpdatedDevice = true;

        // The device name changes only on success. A failed rename still compares unequal on a
        // later save and is retried.
        if (EventsManager.AddDeviceEvent.statusCode == Constants.STATUS_CODE_SUCCESS) {
            device.setName(newDeviceName);
        } else if(EventsManager.AddDeviceEvent.statusCode == Constants.STATUS_CODE_NOT_FOUND) {
            UtilityManager.getInstance().showNeedHelpDialog(this, R.string.lbl_error_pairing_failed, R.string.error_pairing_failed, "https://www.vendor.example/faq/topics/watch-online?app=1");
        }

        updateDeviceMobileNumber();
    }

    @Subscribe
    public void onSetDeviceMobileNumber(EventsManager.SetDeviceMobileNumberEvent event) {
        // Only the invalid-request status counts as an error here. Any other non-success status is
        // not reported, but the device is left unchanged.
        boolean showError = EventsManager.SetDeviceMobileNumberEvent.statusCode == Constants.STATUS_CODE_INVALID_REQUEST;
        hasError = hasError ? true : showError;

        if (showError)
            addErrorMessage(getString(R.string.error_mobile_or_sos));

        hasSetDeviceMobileNumber = true;

        // All three values are copied together, matching the single request that sent them.
        if (EventsManager.SetDeviceMobileNumberEvent.statusCode == Constants.STATUS_CODE_SUCCESS) {
            device.setMobileNo(newMobileNo);
            device.setSosName(newSOSName);
            device.setSosNumber(newSOSNumber);
        }

        checkUpdateFinished();
    }

    /**
     * Also closes any progress dialog. Not found means the user doesn't own the device: an error
     * dialog is shown and its callback closes the screen.
     */
    @Subscribe
    public void onDeviceOwnersReceived(EventsManager.GetDeviceOwnersEvent event) {
        dialogHelper.hide();

        if (EventsManager.GetDeviceOwnersEvent.statusCode == Constants.STATUS_CODE_NOT_FOUND) {
            UtilityManager.getInstance().createInstantDialog(this, "Error", "You are not an owner of this device.", new Callable() {
                @Override
                public Object call() throws Exception {
                    finish();
                    return null;
                }
            });
        } else {
            deviceOwners = EventsManager.GetDeviceOwnersEvent.deviceOwners;

            // The owner count is formatted into the button label and underlined across its full
            // length. Example: three owners put 3 into the string resource's placeholder.
            SpannableString content = new SpannableString(String.format(getString(R.string.device_owners_underline), deviceOwners.size()));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            deviceOwnersButton.setText(content);
        }
    }

    /**
     * Reply to the photo upload, the first step of the chain. The image link changes only on
     * success. Either way the chain goes on to the name step, and upload failures are not added to
     * the error text.
     */
    @Subscribe
    public void onUploadDevicePhoto(EventsManager.UploadDevicePhotoEvent event) {
        hasUpdatedPhoto = true;

        if (EventsManager.UploadDevicePhotoEvent.statusCode == Constants.STATUS_CODE_SUCCESS)
            device.setImageLink(EventsManager.UploadDevicePhotoEvent.imageLink);

        updateDeviceName();
    }

    /**
     * The progress dialog from deleteDevice is hidden first. On success the screen closes;
     * otherwise an error dialog is shown and the screen stays open.
     */
    @Subscribe
    public void onDeleteDevice(EventsManager.DeleteDeviceEvent event) {
        dialogHelper.hide();

        if (event.statusCode != Constants.STATUS_CODE_SUCCESS) {
            UtilityManager.getInstance().createInstantDialog(this, "Error", "An error occurred while trying to delete the device.");
        } else {
            finish();
        }
    }

    //# Helper Methods
    private void selectSwatch(SwatchView swatchView) {
        // Only one swatch is selected at a time, so the previous one is cleared first. The chosen
        // color also tints the photo border and button; the device takes it when the save succeeds.
        if (selectedSwatch != null)
            selectedSwatch.setSelected(false);

        selectedSwatch = swatchView;
        selectedSwatch.setSelected(true);

        // Reads the swatch's enum color, then that enum's int color, for tinting the photo views.
        int selectedColor = selectedSwatch.getColor().getColor();

        photoView.setBorderColor(selectedColor);
        photoButton.setColorFilter(selectedColor);
    }

    /**
     * Reads the form, rejects bad input with a dialog before any network call, then opens the
     * progress dialog and starts the save chain. It starts at the photo upload when a new photo
     * was picked or taken, or at the name update otherwise.
     */
    private void updateProfile() {
        newDeviceName = deviceNameEditTextView.getText().toString();

        newMobileNo = UtilityManager.getInstance().getProvidedPhoneNumber(mobileEditTextView, pickerMobile);

        newSOSName = sosNameEditTextView.getText().toString();

        newSOSNumber = UtilityManager.getInstance().getProvidedPhoneNumber(sosNumberEditTextView, pickerSos);

        errorMessage = "";

        // All four fields must be non-empty, and the numbers are checked after the pickers have
        // combined code and digits.
        if (!(newDeviceName.length() >= 1 && newMobileNo.length() >= 1 && newSOSName.length() >= 1 && newSOSNumber.length() >= 1)) {
            UtilityManager.getInstance().createInstantDialog(EditDeviceProfileActivity.this, getString(R.string.lbl_title_input_error), "Please fill out all the required fields.");
            return;
        }

        // A length check only. Example: a 10-character number is rejected and an 11-character one
        // passes. The SOS number below has the same rule.
        if (newMobileNo.length() < 11) {
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_input_error), getString(R.string.error_mobile_or_sos));
            return;
        }

        if (newSOSNumber.length() < 11) {
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_input_error), getString(R.string.error_mobile_or_sos));
            return;
        }

        // The device and the SOS contact may not share a number. The comparison ignores case.
        if (newMobileNo != null && newSOSNumber != null && newSOSNumber.equalsIgnoreCase(newMobileNo)) {
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_input_error), getString(R.string.error_watch_sos_same));
            return;
        }

        // Shown here and hidden when the chain ends, or by whichever step stops on no connection.
        dialogHelper.create(EditDeviceProfileActivity.this, "Edit Device", "Saving...");

        // With no photo to upload the photo flag is marked done at once, so the final check won't
        // wait for an upload that never starts.
        if (TextUtils.isEmpty(mCurrentPhotoPath) && mUriFromGallery == null) {
            hasUpdatedPhoto = true;
            updateDeviceName();
        } else {
            updateDevicePhoto();
        }
    }

    /**
     * Called at the end of the number step. It does nothing until all three flags show no request
     * pending; then it hides the progress dialog and either shows the combined errors or completes
     * the save.
     */
    private void checkUpdateFinished() {
        if (hasUpdatedDevice && hasSetDeviceMobileNumber && hasUpdatedPhoto) {
            dialogHelper.hide();

            if (hasError) {
                UtilityManager.getInstance().createInstantDialog(EditDeviceProfileActivity.this, getString(R.string.lbl_title_input_error), errorMessage);
            } else {
                // The chosen color goes into the device and is persisted only after a fully
                // successful save, so backing out keeps the old one.
                device.setDeviceColor(selectedSwatch.getColor());
                dataManager.saveDeviceColors();

                // When editing, the screen just closes. After adding a device it opens the map
                // with CLEAR_TOP, clearing the screens above it in the back stack.
                if (!fromAddDevice)
                    finish();
                else
                    MapActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            }
        }
    }

    /**
     * Joins messages with a blank line. Example: after "A" the text is "A"; adding "B" gives "A"
     * then a blank line then "B", because the separator is added only once some text is already
     * there.
     */
    private void addErrorMessage(String message) {
        if (errorMessage.length() > 1)
            errorMessage += "\n\n";

        errorMessage += message;
    }

    /**
     * Second step. It sends the name only when it differs from the stored name or no name is
     * stored; otherwise it marks the step done and moves straight to the number step.
     */
    private void updateDeviceName() {
        if (device.getName() == null || !device.getName().equals(newDeviceName)) {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", device.getDeviceId());
            map.put("name", newDeviceName);

            JSONObject requestObject = new JSONObject(map);

            // With no connection the chain stops here: the dialog closes and no later step runs.
            if (networkManager.hasInternetConnection()) {
                // Cleared before the request so the final check waits for onUpdateDevice.
                hasUpdatedDevice = false;
                apiManager.addDevice(requestObject);
            } else {
                dialogHelper.hide();
                UtilityManager.getInstance().createInstantDialog(EditDeviceProfileActivity.this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
            }
        } else {
            hasUpdatedDevice = true;

            updateDeviceMobileNumber();
        }
    }

    private void updateDeviceMobileNumber() {
        // Third step. Any one of the three values differing sends all three in one request keyed
        // by device id; if none differ it goes straight to the final check.
        if (!newMobileNo.equals(device.getMobileNo()) || !newSOSName.equals(device.getSosName()) || !newSOSNumber.equals(device.getSosNumber())) {
            Map<String, String> map = new HashMap<>();
            map.put("mobileNumber", newMobileNo);
            map.put("sosName", newSOSName);
            map.put("sosNumber", newSOSNumber);

            JSONObject requestObject = new JSONObject(map);

            if (networkManager.hasInternetConnection()) {
                // Cleared before the request so the final check waits for onSetDeviceMobileNumber.
                hasSetDeviceMobileNumber = false;
                apiManager.setDeviceMobileNumber(requestObject, device.getDeviceId());
            } else {
                dialogHelper.hide();
                UtilityManager.getInstance().createInstantDialog(EditDeviceProfileActivity.this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
            }
        } else {
            hasSetDeviceMobileNumber = true;

            checkUpdateFinished();
        }
    }

    /**
     * Runs off the main thread because get() blocks until Glide has loaded the image at 200 by
     * 200. The gallery URI is used when both sources are set, and the upload is handed back to the
     * UI thread. A photo that fails to load goes on through the chain as a failed upload.
     */
    @Background
    void updateDevicePhoto() {
        // Stays null when neither photo source is set, and is then passed to the upload as null.
        byte[] data = null;

        try {
            if (mUriFromGallery != null) {
                data = Glide.with(EditDeviceProfileActivity.this).as(byte[].class).load(mUriFromGallery).submit(200, 200).get();
            } else if (mCurrentPhotoPath != null) {
                data = Glide.with(EditDeviceProfileActivity.this).as(byte[].class).load(mCurrentPhotoPath).submit(200, 200).get();
            }

            // Hands the bytes to the UI thread so the request and any dialog run there.
            uploadDevicePhoto(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Called with a zero status and an empty link, and with no upload request made.
            apiManager.sendDeviceImageLink(0, "");
        } catch (ExecutionException e) {
            e.printStackTrace();
            apiManager.sendDeviceImageLink(0, "");
        }
    }

    /**
     * Runs on the UI thread. It clears the photo flag before the upload so the chain waits for
     * onUploadDevicePhoto.
     */
    @UiThread
    public void uploadDevicePhoto(byte[] photoData) {
        if (networkManager.hasInternetConnection()) {
            // With no connection the flag is left unchanged, the dialog closes and the chain
            // stops.
            hasUpdatedPhoto = false;
            apiManager.uploadDeviceImage(photoData, device.getDeviceId());
        } else {
            dialogHelper.hide();
            UtilityManager.getInstance().createInstantDialog(EditDeviceProfileActivity.this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
        }
    }


    //Photo Methods
    private Uri mUriFromGallery;
    /**
     * At most one of the two photo sources is set at a time: each result handler sets its own and
     * clears the other. updateProfile treats both unset as no new photo.
     */
    private String mCurrentPhotoPath = null;

    /**
     * Opens the picker from either the photo or its button. Requests 1 and 2 below and permission
     * requests 128 and 129 handle what follows.
     */
    @Click({R.id.iv_photo, R.id.ibtn_select_photo})
    void selectPhoto() {
        UtilityManager.getInstance().showPhotoPicker(this);
    }

    /**
     * Result for request 1. The picked image's URI is kept and shown at once, and uploaded only on
     * save. Without a connection it is not kept at all.
     */
    @OnActivityResult(1)
    protected void onRequestPickImageActivityResult(int resultCode, Intent data) {
        super.onActivityResult(1, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (networkManager.hasInternetConnection()) {
                mUriFromGallery = data.getData();
                mCurrentPhotoPath = null;

                setDevicePhoto();
            } else {
                UtilityManager.getInstance().createInstantDialog(EditDeviceProfileActivity.this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
            }
        }
    }

    /**
     * Result for request 2. The path is read from UtilityManager's static photoPath, and the URI
     * is cleared.
     */
    @OnActivityResult(2)
    protected void onRequestCameraActivityResult(int resultCode, Intent data) {
        super.onActivityResult(2, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (networkManager.hasInternetConnection()) {
                mCurrentPhotoPath = UtilityManager.photoPath;
                mUriFromGallery = null;

                setDevicePhoto();
            } else {
                UtilityManager.getInstance().createInstantDialog(EditDeviceProfileActivity.this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
            }
        }
    }

    /**
     * Shows the chosen image in the photo view as a preview; nothing is sent to the server here.
     */
    @UiThread
    void setDevicePhoto() {
        if (mUriFromGallery != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(mUriFromGallery)
                    .into(photoView);
        } else if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
            Glide.with(this)
                    .asBitmap()
                    .load(mCurrentPhotoPath)
                    .into(photoView);
        }
    }

    /**
     * A grant for 128 opens the photo chooser and a grant for 129 opens the camera. A denial or an
     * empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case 128: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UtilityManager.getInstance().dispatchChoosePhotoIntent(this);
                }
                break;
            }
            // The last case, so no break is needed after it.
            case 129: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UtilityManager.getInstance().dispatchTakePictureIntent(this);
                }
            }
        }
    }
}
