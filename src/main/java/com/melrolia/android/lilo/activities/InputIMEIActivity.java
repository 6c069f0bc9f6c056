/*
 * Lets the user type a device IMEI and registers it through two server round trips linked by bus
 * events. Tapping next validates the text and asks the server for that device. onGetDevice then
 * either reports that the device is already added or sends the add request. onAddDevice handles
 * the add result and, on success, fetches the device again so that onGetDevice can store it and
 * open the profile editor. Both lookups come back as the same GetDeviceEvent type, so the two
 * boolean flags record which request is pending.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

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
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_input_imei)
public class InputIMEIActivity extends Activity {
    @Bean
    APIManager apiManager;
    @Bean
    DataManager dataManager;
    @Bean
    NetworkManager networkManager;
    @Bean
    OttoBus bus;
    @ViewById(R.id.tv_title)
    TextView titleView;
    @ViewById(R.id.tv_instruction)
    TextView instructionView;
    @ViewById(R.id.btn_next)
    Button nextButton;
    /**
     * Optional prefill from the launching intent. After next() it holds whatever the user typed,
     * and both addDevice and the post-add lookup send that value.
     */
    @Extra("imei")
    String imei;
    @ViewById(R.id.cet_imei_number)
    ClearableEditTextView IMEINumberEditTextView;
    @Bean
    ProgressDialogHelper dialogHelper;
    // true while the lookup of the entered IMEI (before adding it) is pending
    private boolean isDeviceAddedCheck = false;
    // true while this screen's own add call is pending: the editor's rename posts the same event
    private boolean isAddingDevice = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from here until onDestroy, so result events still reach the screen
        // while it is in the background.
        this.bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.bus.unregister(this);
    }

    @AfterViews
    void initialize(){
        Utils.getInstance().configureStatusBar(this);

        Typeface titleFont = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if(titleFont != null){
            this.titleView.setTypeface(titleFont);
        }

        Typeface normalFont = FontManager.getInstance().getFont(this,
                Font.MYRIADPRO_REGULAR);
        if(normalFont != null){
            this.IMEINumberEditTextView.setTypeface(normalFont);
        }

        // The box is filled only when an imei extra was supplied.
        if(this.imei != null) {
            this.IMEINumberEditTextView.setText(imei);
        }
    }

    @Click(R.id.btn_next)
    void next(){
        // The typed text replaces any prefilled extra, so every later step uses the edited value.
        this.imei = this.IMEINumberEditTextView.getText().toString();
        this.checkIsDeviceAdded(this.imei);
    }

    /**
     * First step: validates the IMEI and, when online, starts the existence lookup whose answer
     * arrives in onGetDevice. The flag is set before the connection check and marks the next
     * GetDeviceEvent as this lookup's answer.
     */
    private void checkIsDeviceAdded(String imei) {
        if (isValidImei(imei)) {
            this.isDeviceAddedCheck = true;
            if(this.networkManager.hasInternetConnection()) {
                this.dialogHelper.create(this, "Add Device", "Checking IMEI...");
                this.apiManager.getDevice(imei);
            }
            else{
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_no_internet),
                        getString(R.string.error_no_internet));
            }
        }else{
            // Invalid input is split by cause. A non-empty string here is longer than 15
            // characters, and an empty one gets its own message.
            if (imei != null && imei.isEmpty() == false) {
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_error),
                        getString(R.string.error_invalid_imei));
            }
            else{
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_error),
                        getString(R.string.error_empty_imei));
            }
        }
    }

    /**
     * Second step, reached from onGetDevice only when the lookup found no device. Sends deviceId
     * set to the IMEI with the fixed name "New Device", and sets the flag so onAddDevice knows
     * this request is its own.
     */
    private void addDevice(){
        if(this.networkManager.hasInternetConnection()) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("deviceId", this.imei);
            parameters.put("name", "New Device");

            JSONObject jsonParams = new JSONObject(parameters);
            this.dialogHelper.create(this, "Add Device", "Adding device...");
            this.isAddingDevice = true;
            this.apiManager.addDevice(jsonParams);
        }else{
            UtilityManager.getInstance().createInstantDialog(this,
                    getString(R.string.lbl_title_no_internet),
                    getString(R.string.error_no_internet));
        }

    }

    /**
     * Checks length only: "" fails, "123456789012345" (15 characters) passes, a 16-character
     * string fails, and letters are not rejected.
     */
    private boolean isValidImei(String imei){
        return  (imei.length() > 0 && imei.length() <= 15);
    }

    @Subscribe
    public void onAddDevice(EventsManager.AddDeviceEvent addDeviceEvent){
        if (!this.isAddingDevice) {
            return;
        }
        // Clearing the flag before handling means a second add event for the same request is
        // ignored.
        this.isAddingDevice = false;
        this.dialogHelper.hide();
        // The status is read from a class-level field of the event type, not from the passed
        // event. The success and created codes are both treated as added.
        switch(EventsManager.AddDeviceEvent.statusCode){
            case Constants.STATUS_CODE_SUCCESS:
            case Constants.STATUS_CODE_CREATED:
                UtilityManager.getInstance().createInstantDialog(this, "Success",
                        "Device successfully added.", new Callable() {
                            @Override
                            public Object call() throws Exception {
                                if(networkManager.hasInternetConnection()) {
                                    apiManager.getDevice(imei);
                                }else{
                                    UtilityManager.getInstance().createInstantDialog(InputIMEIActivity.this,
                                            getString(R.string.lbl_title_no_internet),
                                            getString(R.string.error_no_internet));
                                }
                                return null;
                            }
                        });
                break;
            // A not-found reply is reported as a failed pairing in a help dialog.
            case Constants.STATUS_CODE_NOT_FOUND:
                UtilityManager.getInstance().showNeedHelpDialog(this, R.string.lbl_error_pairing_failed, R.string.error_pairing_failed, "https://help.example/faq/topics/watch-online?app=1");
                break;
            default:
                UtilityManager.getInstance().createInstantDialog(this,
                        "Error",
                        "An error occurred while adding your device.");
        }
    }

    @Subscribe
    public void onGetDevice(EventsManager.GetDeviceEvent getDeviceEvent){
        Device device = getDeviceEvent.device;
        // The flag decides which request this event answers. Set means the pre-add existence
        // check; clear means the fetch after a successful add, and any GetDeviceEvent arriving
        // while it is clear is handled that way.
        if(this.isDeviceAddedCheck){
            this.isDeviceAddedCheck = false;
            this.dialogHelper.hide();
            // A non-null device means the server already knows this IMEI, so nothing is added. A
            // null device continues with addDevice.
            if(device != null){
                UtilityManager.getInstance().createInstantDialog(this, "Error", "Device is already added.");
            }
            else{
                this.addDevice();
            }
        }
        else{
            // Post-add path. Only a device that came back is stored, and then the profile editor
            // opens with fromAddDevice set.
            if(device != null){
                // The device is saved before the editor starts, so it is already stored when the
                // editor opens.
                this.dataManager.saveDevices(Arrays.asList(device));
                EditDeviceProfileActivity_.intent(this)
                        .extra("deviceId", device.getDeviceId())
                        .extra("fromAddDevice", true)
                        .start();
            }


        }
    }

    private void editDeviceProfile(Device newDevice){
        EditDeviceProfileActivity_.intent(this)
                .start();
    }

    @Click(R.id.ibtn_back)
    void goBack(){
        this.onBackPressed();
    }
}
