/*
 * Lets a user change their password. save() checks the three fields in a fixed order. Only when
 * every check passes and a connection exists does it show a progress dialog and send the old and
 * new passwords to the API. The reply arrives later as an UpdatePasswordEvent on the bus, and
 * onUpdatePassword turns it into a success or error dialog. Nothing here assigns the view or bean
 * fields; ChangePasswordActivity_ fills them before initialize() runs.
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

@EActivity(R.layout.activity_change_password)
public class ChangePasswordActivity extends Activity {
    @ViewById(R.id.tv_title) TextView titleView;
    @ViewById(R.id.tv_old_password) TextView oldPasswordView;
    @ViewById(R.id.tv_new_password) TextView newPasswordView;
    @ViewById(R.id.tv_confirm_new_password) TextView confirmNewPasswordView;
    @ViewById(R.id.cet_old_password) ClearableEditTextView oldPasswordEditTextView;
    @ViewById(R.id.cet_new_password) ClearableEditTextView newPasswordEditTextView;
    @ViewById(R.id.cet_confirm_new_password) ClearableEditTextView confirmNewPasswordEditTextView;
    @ViewById(R.id.tv_reset_note) TextView noteView;
    @ViewById(R.id.btn_save) Button saveButton;

    /**
     * Roles in the save/reply cycle: dialogHelper shows the progress dialog in save() and hides it
     * on the reply, networkManager gates the request, apiManager sends it, and bus delivers the
     * reply.
     */
    @Bean ProgressDialogHelper dialogHelper;
    @Bean NetworkManager networkManager;
    @Bean APIManager apiManager;
    @Bean OttoBus bus;

    /**
     * Runs after the layout's views are bound. A font is applied only when FontManager returns
     * one, so a missing font leaves the layout's default typeface.
     */
    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);
        /* SET FONT */

        Typeface fontTitle = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if(fontTitle != null){
            titleView.setTypeface(fontTitle);
        }

        Typeface regularFont = FontManager.getInstance().getFont(this, Font.MYRIADPRO_REGULAR);
        if(regularFont != null){
            oldPasswordEditTextView.setTypeface(regularFont);
            newPasswordEditTextView.setTypeface(regularFont);
            confirmNewPasswordEditTextView.setTypeface(regularFont);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onUpdatePassword receive the reply to a request sent from save(),
        // so bus must already be set when this runs.
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed activity is no longer handed
        // update-password events.
        bus.unregister(this);
    }

    @Subscribe
    public void onUpdatePassword(EventsManager.UpdatePasswordEvent event) {
        // The status is read from a static field on the event class rather than from the event
        // argument.
        int statusCode = EventsManager.UpdatePasswordEvent.statusCode;
        // The progress dialog opened by save() is hidden before any branch, whatever the outcome.
        dialogHelper.hide();

        switch (statusCode) {
            // The callback given to the dialog calls finish() and closes this screen; the error
            // branches leave it open so the user can try again.
            case Constants.STATUS_CODE_SUCCESS:
                //Check if password is changed successfully
                UtilityManager.getInstance().createInstantDialog(ChangePasswordActivity.this, "Success",
                        "Password successfully changed.", new Callable() {
                            @Override
                            public Object call() throws Exception {
                                finish();
                                return null;
                            }
                        });
                break;
            // An unauthorized status is reported as a wrong old password; every other non-success
            // code gets the generic message.
            case Constants.STATUS_CODE_UNAUTHORIZED:
                //Check if old password is incorrect
                UtilityManager.getInstance().createInstantDialog(ChangePasswordActivity.this, "Error",
                        "Old password is incorrect.");
                break;
            default:
                UtilityManager.getInstance().createInstantDialog(ChangePasswordActivity.this, "Error",
                        "An error occurred while trying to change your password.");
        }
    }

    @Click(R.id.ibtn_back)
    void back() {
        onBackPressed();
    }

    /**
     * The first failing check shows one dialog and stops. The order is: an empty field, a new
     * password under 8 characters, a new password equal to the old one, a confirmation that
     * differs, then no connection. For example, old "secret12" with new and confirm both "short"
     * fails at the length check even though the two match.
     */
    @Click(R.id.btn_save)
    void save() {
        //Get changed password fields
        String oldPassword = oldPasswordEditTextView.getText().toString();
        String newPassword = newPasswordEditTextView.getText().toString();
        String confirmPassword = confirmNewPasswordEditTextView.getText().toString();

        //Check if required fields are empty
        if(oldPassword.length() < 1 || newPassword.length() < 1 || confirmPassword.length() < 1) {
            UtilityManager.getInstance().createInstantDialog(ChangePasswordActivity.this, "Error",
                    "Please fill out all the required fields.");
        } else if(newPassword.length() < 8) {
            //Check if password is less than the required length
            UtilityManager.getInstance().createInstantDialog(ChangePasswordActivity.this, "Error",
                    "Password must be at least 8 characters long.");
        } else if(oldPassword.equals(newPassword)) {
            //Check if old and new password are equal
            UtilityManager.getInstance().createInstantDialog(ChangePasswordActivity.this, getString(R.string.lbl_title_error),
                    "New password must be different from old password.");
        } else if(!newPassword.equals(confirmPassword)) {
            //Check if passwords do not match
            UtilityManager.getInstance().createInstantDialog(ChangePasswordActivity.this, getString(R.string.lbl_title_error),
                    getString(R.string.error_confirm_pwd));
        } else if(networkManager.hasInternetConnection()) {
            // The request body is a JSON object with keys "old" and "new", read again from the
            // same fields checked above.
            Map<String, String> params = new HashMap<String, String>();
            params.put("old", oldPasswordEditTextView.getText().toString());
            params.put("new", newPasswordEditTextView.getText().toString());
            JSONObject jsonPasswords = new JSONObject(params);

            // The dialog is opened before the request so that onUpdatePassword has one to hide
            // when the reply comes.
            dialogHelper.create(this, "Password", "Saving...");
            apiManager.updatePassword(jsonPasswords);
        } else {
            UtilityManager.getInstance().createInstantDialog(ChangePasswordActivity.this, getString(R.string.lbl_title_no_internet),
                    getString(R.string.error_no_internet));
        }
    }
}
