/*
 * Confirms a user's mobile number with a code. requestConfirm builds a Base64 key from the user
 * id, the word "mobile" and the typed code, then sends it to the API. A tap on the note label asks
 * the API to resend the code. Both replies come back as bus events: a successful confirmation sets
 * RESULT_OK and closes the screen, while every back path reports RESULT_CANCELED to the caller.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.UnsupportedEncodingException;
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

@EActivity(R.layout.activity_confirm_mobile)
public class ConfirmMobileActivity extends Activity {
    @Bean ProgressDialogHelper dialogHelper;
    @Bean APIManager apiManager;
    @Bean NetworkManager networkManager;
    @Bean OttoBus bus;
    /**
     * Filled from the "userId" intent extra by ConfirmMobileActivity_, and null if that extra is
     * absent.
     */
    @Extra("userId") String userId;

    @ViewById(R.id.btn_confirm) Button confirmButton;
    @ViewById(R.id.tv_title) TextView titleView;
    @ViewById(R.id.tv_instruction) TextView instructionView;
    @ViewById(R.id.tv_reset_note) TextView resetNoteView;
    @ViewById(R.id.tv_verification)TextView verificationView;
    @ViewById(R.id.cet_verification_code)ClearableEditTextView verificationCodeEditTextView;

    /**
     * Runs after the views are bound. The note text is rewritten so "click here" renders as a
     * link, but the tap is handled by resendVerificationCode, which is bound to the whole label.
     */
    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);

        Typeface fontTitle = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if(fontTitle != null){
            titleView.setTypeface(fontTitle);
        }

        Typeface regularFont = FontManager.getInstance().getFont(this, Font.MYRIADPRO_REGULAR);
        if(regularFont != null){
            verificationCodeEditTextView.setTypeface(regularFont);
        }

        //Make Resend Code label clickable
        String resendCode = resetNoteView.getText().toString();
        // If the label text has no "click here", replace changes nothing and the text is only
        // parsed as HTML.
        resendCode = resendCode.replace("click here", "<a href=\"\">click here</a>");
        // API 24 and later take the flagged fromHtml overload; older releases only have the
        // one-argument form.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            resetNoteView.setText(Html.fromHtml(resendCode, Html.FROM_HTML_MODE_COMPACT));
        } else {
            resetNoteView.setText(Html.fromHtml(resendCode));
        }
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
     * Success sets RESULT_OK before finish() so the caller sees the confirmation. An
     * unauthorized-sender status means the code was wrong. Any other status is shown as its
     * number, e.g. "Code: 500".
     */
    @Subscribe
    public void onConfirmMobile(EventsManager.ConfirmMobileEvent event) {
        dialogHelper.hide();

        switch(EventsManager.ConfirmMobileEvent.statusCode) {
            case Constants.STATUS_CODE_SUCCESS:
                UtilityManager.getInstance().createInstantDialog(ConfirmMobileActivity.this,
                        getString(R.string.lbl_title_success),
                        getString(R.string.msg_mobile_verified), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        setResult(RESULT_OK);
                        finish();
                        return null;
                    }
                });
                break;
            case Constants.STATUS_CODE_UNAUTHORIZED_SENDER:
                UtilityManager.getInstance().createInstantDialog(ConfirmMobileActivity.this,
                        getString(R.string.lbl_title_error),
                        getString(R.string.error_wrong_verification_code));
                break;
            default:
                UtilityManager.getInstance().createInstantDialog(ConfirmMobileActivity.this,
                        "Error", "Code: " + EventsManager.ConfirmMobileEvent.statusCode);
        }
    }

    /**
     * A failed resend shows its status number in a short toast; success shows a dialog instead.
     */
    @Subscribe
    public void onResendCode(EventsManager.ResendCodeEvent event) {
        dialogHelper.hide();

        if(EventsManager.ResendCodeEvent.statusCode != Constants.STATUS_CODE_SUCCESS) {
            Toast.makeText(ConfirmMobileActivity.this, "Code: " + EventsManager.ResendCodeEvent.statusCode,
                    Toast.LENGTH_SHORT).show();
        } else {
            UtilityManager.getInstance().createInstantDialog(ConfirmMobileActivity.this, "Success",
                    "Resend code successful.");
        }
    }

    /**
     * Setting RESULT_CANCELED here covers the system back key as well as the on-screen back
     * button, since goBack also ends up here.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    /**
     * The progress dialog is opened first so onResendCode has one to hide. The body is
     * {"type":"mobile","id":<userId as an integer>}.
     */
    @Click(R.id.tv_reset_note)
    void resendVerificationCode() {
        dialogHelper.create(this, "Resend Code", "Requesting...");

        Map<String, Object> params = new HashMap<>();
        params.put("type", "mobile");
        // Integer.valueOf throws NumberFormatException when userId is null or not a decimal
        // integer.
        params.put("id", Integer.valueOf(userId));

        JSONObject requestParams = new JSONObject(params);
        apiManager.resendCode(requestParams);
    }

    /**
     * An empty field shows an error and sends nothing. Any non-empty code is sent, with no length
     * or digit check.
     */
    @Click(R.id.btn_confirm)
    void requestConfirm() {
        String verificationCode = verificationCodeEditTextView.getText().toString();
        if(verificationCode.length() > 0) {
            String verificationKey = generateVerificationKey(verificationCode);

            dialogHelper.create(this, "Confirm Mobile", "Requesting...");
            apiManager.confirmMobile(verificationKey);
        } else {
            UtilityManager.getInstance().createInstantDialog(ConfirmMobileActivity.this,
                    getString(R.string.lbl_title_error),
                    getString(R.string.error_input_verification));
        }
    }

    /**
     * Builds "userId:mobile:code", e.g. "42:mobile:123456" for user 42 and code 123456, then
     * Base64-encodes its UTF-8 bytes.
     */
    private String generateVerificationKey(String code) {
        String key = userId + ":" + "mobile" + ":" + code;

        byte[] data = null;
        try {
            data = key.getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) { /* DO NOTHING */ }
        // Base64.DEFAULT wraps long output and ends it with a newline. UTF-8 is a charset every
        // Java platform must support, so the null branch is not reached in practice.
        return (data != null) ? Base64.encodeToString(data, Base64.DEFAULT) : null;
    }
}
