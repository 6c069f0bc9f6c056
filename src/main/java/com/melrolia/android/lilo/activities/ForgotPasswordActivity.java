/*
 * Lets a user request a password reset by entering an email address or mobile number. requestReset
 * checks the input and builds a JSON body. When the device is online, it shows a progress dialog
 * and asks APIManager to send the request. The reply arrives as a bus event at
 * resetPasswordResponse, which hides the dialog and picks a message from the status code. The bus
 * is registered in onCreate and unregistered in onDestroy, so replies reach the screen only
 * between those two calls.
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
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
* This class handles the Forgot Password/Reset Password feature flow
*/
@EActivity(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends Activity {

    @ViewById(R.id.tv_title) TextView titleView;
    @ViewById(R.id.tv_instruction) TextView instructionView;
    @ViewById(R.id.tv_email) TextView emailView;
    @ViewById(R.id.btn_reset) Button resetButton;
    @ViewById(R.id.cet_email) ClearableEditTextView emailEditTextView;

    /**
     * Supplied from outside before onCreate runs; onCreate needs bus to be non-null when it
     * registers.
     */
    @Bean OttoBus bus;
    @Bean APIManager apiManager;
    @Bean NetworkManager networkManager;
    @Bean ProgressDialogHelper dialogHelper;

    /**
     * Runs once the views are bound; each font is applied only when FontManager returns one, so a
     * missing font leaves the default typeface.
     */
    @AfterViews
    void initialize() {
        /* Configure UI */
        Utils.getInstance().configureStatusBar(this);
        Typeface titleFont = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (titleFont!= null) titleView.setTypeface(titleFont);
        Typeface hintFont = FontManager.getInstance().getFont(this, Font.MYRIADPRO_REGULAR);
        if (hintFont!= null) emailEditTextView.setTypeface(hintFont);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Register our event bus */
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /* Unregister our event bus */
        bus.unregister(this);
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    @Click(R.id.btn_reset)
    void requestReset() {
        boolean mobileChecked = false;
        String input = emailEditTextView.getText().toString();
        // Inputs of 11 or more characters are accepted as mobile numbers
        if (input.length() >= 11) mobileChecked = true;
        boolean emailValid = UtilityManager.getInstance().isValidEmail(input);
        // Empty input always fails; shorter input fails unless it is a valid email.
        if (input.length() < 1 ||
                (!mobileChecked && !emailValid)) {
            UtilityManager.getInstance().createInstantDialog(this,
                    this.getString(R.string.lbl_title_error), this.getString(R.string.error_invalid_email_mobile));
            return;
        }
        Map<String, String> postParams = new HashMap<>();
        // The body is {"user": <text>}, sent the same way whether the text is an email or a
        // number.
        postParams.put("user", emailEditTextView.getText().toString());
        JSONObject jsonObject = new JSONObject(postParams);
        // Without a connection no request is sent and no progress dialog is shown, so no reply
        // event follows.
        if (networkManager.hasInternetConnection()) {
            String title = this.getString(R.string.lbl_title_forgot_pwd);
            String message = this.getString(R.string.msg_requesting);
            dialogHelper.create(this, title, message);
            apiManager.sendResetPasswordRequest(jsonObject);
        } else {
            UtilityManager.getInstance().createInstantDialog(this,
                    this.getString(R.string.lbl_title_no_internet), this.getString(R.string.error_no_internet));
        }
    }

    @Subscribe
    public void resetPasswordResponse(EventsManager.ResetPasswordRequestEvent event) {
        // The dialog is hidden before any branch so every outcome clears it.
        dialogHelper.hide();
        // The outcome is read from the static statusCode on the event class, not from the event
        // argument. Success shows a dialog whose callback finishes the activity, the
        // invalid-request and not-found codes get their own messages, and any other code gets a
        // general error.
        if (EventsManager.ResetPasswordRequestEvent.statusCode == Constants.STATUS_CODE_SUCCESS) {
            UtilityManager.getInstance().createInstantDialog(this,
                    this.getString(R.string.lbl_title_success), this.getString(R.string.msg_reset_password), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            ForgotPasswordActivity.this.finish();
                            return null;
                        }
                    });
        } else if (EventsManager.ResetPasswordRequestEvent.statusCode == Constants.STATUS_CODE_INVALID_REQUEST) {
            UtilityManager.getInstance().createInstantDialog(this,
                    this.getString(R.string.lbl_title_error_reset_pwd), this.getString(R.string.error_invalid_email_mobile));
        } else if (EventsManager.ResetPasswordRequestEvent.statusCode == Constants.STATUS_CODE_NOT_FOUND) {
            UtilityManager.getInstance().createInstantDialog(this,
                    this.getString(R.string.lbl_title_error_reset_pwd), this.getString(R.string.error_acct_not_found));
        } else {
            UtilityManager.getInstance().createInstantDialog(this,
                    this.getString(R.string.lbl_title_error), this.getString(R.string.error_reset_password));
        }
    }
}
