/*
 * Activity where a user sets a new password from an encoded "code" extra. On view setup it
 * Base64-decodes the extra into an id and a code, and sends both with the new password as JSON
 * through APIManager once the two password fields match and a connection exists. The reply arrives
 * as a ResetPasswordEvent on the Otto bus. The activity registers on the bus in onCreate and
 * unregisters in onDestroy, and the handler hides the progress dialog and shows a result dialog,
 * closing the activity only on success.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends Activity {
    @ViewById(R.id.tv_instruction)
    TextView instructionView;

    @ViewById(R.id.tv_new_password)
    TextView newPasswordView;

    @ViewById(R.id.tv_confirm_new_password)
    TextView confirmNewPasswordView;

    @ViewById(R.id.cet_new_password)
    ClearableEditTextView newPasswordEditTextView;

    @ViewById(R.id.cet_confirm_new_password)
    ClearableEditTextView confirmNewPasswordEditTextView;

    @ViewById(R.id.btn_reset)
    Button resetButton;

    /**
     * Filled from the intent extra named "code"; null when the extra is absent.
     */
    @Extra("code")
    String encryptedCode;


    /**
     * These stay empty when the extra is missing, empty or unreadable, and are then sent to the
     * server as empty strings.
     */
    private String id = "";
    private String code = "";

    @Bean
    OttoBus bus;

    @Bean
    ProgressDialogHelper dialogHelper;

    @Bean
    NetworkManager networkManager;

    @Bean
    APIManager apiManager;

    /**
     * Runs after the layout's views are bound; by then encryptedCode has been injected, so the
     * decode below sees the extra.
     */
    @AfterViews
    void initialize() {
        // Configure status bar
        Utils.getInstance().configureStatusBar(this);

        // Set font
        FontManager fontManager = FontManager.getInstance();
        Typeface typefaceMyriadProRegular = fontManager.getFont(this, Font.MYRIADPRO_REGULAR);
        if (typefaceMyriadProRegular != null)
        {
            newPasswordEditTextView.setTypeface(typefaceMyriadProRegular);
            confirmNewPasswordEditTextView.setTypeface(typefaceMyriadProRegular);
        }

        // Extract ID and Code
        if (encryptedCode != null && encryptedCode.length() > 0) {
            try {
                byte[] data = Base64.decode(encryptedCode, Base64.DEFAULT);
                String text = new String(data, "UTF-8");
                StringTokenizer tokenizer = new StringTokenizer(text, ":");
                id = tokenizer.nextToken();
                tokenizer.nextToken();
                code = tokenizer.nextToken();
            }
            catch (UnsupportedEncodingException | IllegalArgumentException | NoSuchElementException e) {
                id = "";
                code = "";
            }
        }
    }

    /**
     * bus must already be assigned when this runs; the generated subclass injects beans before
     * calling super.onCreate.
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

    @Subscribe
    public void onPasswordResetResponse(EventsManager.ResetPasswordEvent event) {
        // Status is read from a static field of the event class, not from the event instance
        // passed in.
        int statusCode = EventsManager.ResetPasswordEvent.statusCode;

        // Dismiss progress dialog
        dialogHelper.hide();

        switch (statusCode) {
            // On success
            case Constants.STATUS_CODE_SUCCESS:
                // Only the success dialog's callback closes the activity; the other outcomes leave
                // the user on the form to retry.
                UtilityManager.getInstance().createInstantDialog(this, "Success", "Password successfully changed.", new Callable<Void>() {
                    @Override
                    public Void call() throws Exception
                    {
                        // Close this activity
                        finish();
                        return null;
                    }
                });
                break;

            // On error
            case Constants.STATUS_CODE_INVALID_REQUEST:
                UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_error), getString(R.string.error_invalid_email_mobile), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        return null;
                    }
                });
                break;
            default:
                UtilityManager.getInstance().createInstantDialog(this, "Error", "An error occurred while trying to reset your password." + statusCode);
        }
    }

    /**
     * Builds a cancelable alert on this activity whose OK button cancels it.
     */
    public void createInstantDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    /**
     * Mismatch is checked before connectivity, so differing fields start no request or progress
     * dialog. Two empty fields count as matching and are sent.
     */
    @Click(R.id.btn_reset)
    void save() {
        String newPassword = newPasswordEditTextView.getText().toString();
        String confirmNewPassword = confirmNewPasswordEditTextView.getText().toString();
        if (!confirmNewPassword.equals(newPassword)) {
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_error), getString(R.string.error_confirm_pwd));
            return;
        }

        // Check Internet Connection
        if (networkManager.hasInternetConnection()) {
            Map<String, Object> updatedData = new HashMap<String, Object>();
            updatedData.put("password", newPassword);
            updatedData.put("id", id);
            updatedData.put("code", code);
            JSONObject jsonData = new JSONObject(updatedData);
            // The progress dialog shown here is hidden in onPasswordResetResponse when the reply
            // event arrives.
            dialogHelper.create(this, "Reset Password", "Resetting...");
            apiManager.resetPassword(jsonData);
        }

        else
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
    }

    @Click(R.id.ibtn_back)
    void back() {
        onBackPressed();
    }
}
