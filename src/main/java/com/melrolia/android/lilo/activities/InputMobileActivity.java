/*
 * Edits a device's own mobile number and its SOS contact name and number, then saves them to the
 * server. The three extras prefill the boxes and also serve as the baseline for change detection
 * in save(). save() sends a request only when online and at least one field differs. The reply
 * comes back as a bus event to onSetMobileNo, which closes the screen on success or shows an
 * error. Bus registration spans onCreate to onDestroy.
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
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.managers.Utils;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_input_mobile)
public class InputMobileActivity extends Activity {
    @Bean
    APIManager apiManager;
    @Bean
    NetworkManager networkManager;
    @Bean
    OttoBus bus;

    @ViewById(R.id.tv_title)
    TextView titleView;
    @ViewById(R.id.tv_mobile)
    TextView mobileView;
    @ViewById(R.id.tv_sos_name)
    TextView sosNameView;
    @ViewById(R.id.tv_sos_number)
    TextView sosNumberView;
    @ViewById(R.id.cet_mobile)
    ClearableEditTextView mobileEditTextView;
    @ViewById(R.id.cet_sos_name)
    ClearableEditTextView sosNameEditTextView;
    @ViewById(R.id.cet_sos_number)
    ClearableEditTextView sosNumberEditTextView;
    @ViewById(R.id.btn_save)
    Button saveButton;

    /**
     * Original values from the caller. initialize() shows them, and save() compares the edited
     * text against them.
     */
    @Extra("mobileNumber")
    String mobileNumber;

    @Extra("sosName")
    String sosName;

    @Extra("sosNumber")
    String sosNumber;

    /**
     * Identifies the device whose numbers are saved, and is passed to setDeviceMobileNumber
     * alongside the body.
     */
    @Extra("deviceId")
    String deviceId;

    @Bean
    ProgressDialogHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
            this.mobileEditTextView.setTypeface(normalFont);
            this.sosNameEditTextView.setTypeface(normalFont);
            this.sosNumberEditTextView.setTypeface(normalFont);
        }

        this.mobileEditTextView.setText(mobileNumber);
        this.sosNameEditTextView.setText(sosName);
        this.sosNumberEditTextView.setText(sosNumber);
    }

    @Click(R.id.btn_save)
    void save(){
        // The body always carries all three fields, changed or not.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("mobileNumber", this.mobileEditTextView.getText().toString());
        parameters.put("sosName", this.sosNameEditTextView.getText().toString());
        parameters.put("sosNumber", this.sosNumberEditTextView.getText().toString());

        JSONObject jsonParams = new JSONObject(parameters);

        // Returns silently when offline or when all three boxes equal their extras. Example: with
        // extras "111", "Home", "222", changing only the name to "Work" sends a request, while
        // leaving every box untouched does not. A null extra never equals the text, so it always
        // counts as changed.
        if(this.networkManager.hasInternetConnection() == false ||
                (mobileEditTextView.getText().toString().equals(this.mobileNumber) &&
                sosNameEditTextView.getText().toString().equals(this.sosName) &&
                sosNumberEditTextView.getText().toString().equals(this.sosNumber))){
            return;
        }
        this.dialogHelper.create(this, "Set Mobile", "Saving New Number...");
        this.apiManager.setDeviceMobileNumber(jsonParams, this.deviceId);
    }

    @Subscribe
    public void onSetMobileNo(EventsManager.SetDeviceMobileNumberEvent setMobileNumberEvent){
        // Only STATUS_CODE_SUCCESS counts as saved. The code is read from a class-level field of
        // the event type rather than from the passed event.
        int statusCode = EventsManager.SetDeviceMobileNumberEvent.statusCode;
        // The progress dialog shown by save() is closed when the result event arrives; a saved
        // number closes the screen.
        this.dialogHelper.hide();
        if (statusCode == Constants.STATUS_CODE_SUCCESS) {
            finish();
        } else {
            UtilityManager.getInstance().createInstantDialog(this,
                    getString(R.string.lbl_title_error), getString(R.string.error_mobile_or_sos));
        }
    }

    @Click(R.id.ibtn_back)
    void goBack(){
        this.onBackPressed();
    }
}
