/*
 * Registration form. register gathers the fields, checks them in a fixed order, builds a JSON body
 * and sends it through APIManager when online. The answer arrives as a CreateAccountEvent on the
 * Otto bus, and onCreateAccount maps it to a message; on success it starts ConfirmMobileActivity
 * with the new user id and shows a dialog whose callback finishes this screen. The birthday comes
 * from a date picker that shares a static Calendar with this class, and a gender only counts once
 * the user has opened the spinner through selectGender. The bus registration made in onCreate is
 * undone in onDestroy.
 */
package com.melrolia.android.lilo.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.hbb20.CountryCodePicker;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.adapters.SpinnerAdapter;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_create_account)
public class CreateAccountActivity extends FragmentActivity
        implements DatePickerDialog.OnDateSetListener
{

    /**
     * Set only by selectGender; a selection event that arrives before it leaves the gender hint
     * visible, and register treats a visible hint as no gender chosen.
     */
    private boolean didClickGenderSpinner = false;
    /**
     * Null until onDateSet runs; register refuses to go on while it is null.
     */
    private Date selectedDate = null;
    /**
     * Static so the static DatePickerFragment can read it. It holds the last picked date, or the
     * time the class was loaded if none was picked, and it is shared by every instance of this
     * screen in the process.
     */
    private static Calendar calendar = Calendar.getInstance();

    @ViewById(R.id.tv_title) TextView titleView;
    @ViewById(R.id.tv_first_name) TextView firstNameView;
    @ViewById(R.id.cet_first_name) ClearableEditTextView firstNameEditTextView;
    @ViewById(R.id.tv_last_name) TextView lastNameView;
    @ViewById(R.id.cet_last_name) ClearableEditTextView lastNameEditTextView;
    @ViewById(R.id.tv_mobile) TextView mobileView;
    @ViewById(R.id.cet_mobile) ClearableEditTextView mobileEditTextView;
    @ViewById(R.id.tv_email) TextView emailView;
    @ViewById(R.id.cet_email) ClearableEditTextView emailEditTextView;
    @ViewById(R.id.tv_birthday) TextView birthdayView;
    @ViewById(R.id.et_birthday_hint) EditText birthdayHintTextView;
    @ViewById(R.id.tv_gender) TextView genderView;
    @ViewById(R.id.spinner_gender) Spinner genderSpinner;
    @ViewById(R.id.et_gender_hint) EditText genderHintTextView;
    @ViewById(R.id.tv_password) TextView passwordView;
    @ViewById(R.id.cet_password) ClearableEditTextView passwordEditTextView;
    @ViewById(R.id.tv_confirm_password) TextView confirmPasswordView;
    @ViewById(R.id.cet_confirm_password) ClearableEditTextView confirmPasswordEditTextView;
    @ViewById(R.id.ccp_mobile) CountryCodePicker picker;
    @ViewById(R.id.btn_register) Button registerButton;

    @Bean APIManager apiManager;
    @Bean NetworkManager networkManager;
    @Bean OttoBus bus;
    @Bean ProgressDialogHelper dialogHelper;

    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);

        // Title
        Typeface font;
        font = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (font != null) {
            titleView.setTypeface(font);
        }

        // Other Views
        font = FontManager.getInstance().getFont(this, Font.MYRIADPRO_REGULAR);
        if (font != null) {
            firstNameEditTextView.setTypeface(font);
            lastNameEditTextView.setTypeface(font);
            birthdayHintTextView.setTypeface(font);
            genderHintTextView.setTypeface(font);
            mobileEditTextView.setTypeface(font);
            passwordEditTextView.setTypeface(font);
            confirmPasswordEditTextView.setTypeface(font);
        }

        // Gender labels come from the arr_gender array, and the selected label's text is what
        // register sends.
        SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.view_spinner_item, getResources().getStringArray(R.array.arr_gender));
        adapter.setDropDownViewResource(R.layout.view_spinner_item);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (didClickGenderSpinner) {
                    genderHintTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Country Code Spinner
        picker.registerCarrierNumberEditText(mobileEditTextView.getField());
    }

    @Click({R.id.ibtn_gender, R.id.et_gender_hint})
    void selectGender() {
        // Must be set before the spinner opens, so the selection that follows hides the hint.
        didClickGenderSpinner = true;
        genderSpinner.performClick();
    }

    @Click({R.id.ibtn_birthday, R.id.et_birthday_hint})
    void pickBirthday() {
        // Seeds the shared calendar so the picker reopens on the chosen date; with no date chosen,
        // it starts wherever the calendar already is.
        if (selectedDate != null) {
            calendar.setTime(selectedDate);
        }

        DialogFragment fragment = new DatePickerFragment();
        fragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    /**
     * Checks run in order, and the first failure shows a dialog and returns: all fields filled
     * with a gender and birthday, then mobile format, email format, a length of at least 8 and a
     * matching confirmation. Example: a filled form with password "abc1234" (7 characters) stops
     * at the length check even when the confirmation matches.
     */
    @Click(R.id.btn_register)
    void register() {
        String firstName = firstNameEditTextView.getText().toString();
        String lastName = lastNameEditTextView.getText().toString();
        String mobile = UtilityManager.getInstance().getProvidedPhoneNumber(mobileEditTextView, picker);
        String email = emailEditTextView.getText().toString();

        String gender = genderSpinner.getSelectedItem().toString();
        // The hint is hidden only by a selection made after selectGender, so the spinner's default
        // item alone does not count as a chosen gender.
        boolean selectedGender = genderHintTextView.getVisibility() == View.GONE;
        Date birthday = selectedDate;
        String password = passwordEditTextView.getText().toString();
        String confirmPassword = confirmPasswordEditTextView.getText().toString();

        if (firstName.length() >= 1
                && lastName.length() >= 1
                && mobile.length() >= 1
                && email.length() >= 1
                && selectedGender
                && birthday != null
                && password.length() >= 1
                && confirmPassword.length() >= 1)
        {
            // Tests the value built from the mobile field and the country picker, not the raw
            // field text.
            if (!PhoneNumberUtils.isGlobalPhoneNumber(mobile)) {
                UtilityManager.getInstance().createInstantDialog(this, "Error", "Please enter a valid mobile number.");
                return;
            }

            if (!UtilityManager.getInstance().isValidEmail(email)) {
                UtilityManager.getInstance().createInstantDialog(this, "Error", "Please enter a valid email.");
                return;
            }

            if (password.length() < 8) {
                UtilityManager.getInstance().createInstantDialog(this, "Error", "Password must be at least 8 characters long.");
                return;
            }

            if (!password.equals(confirmPassword)) {
                UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_error), getString(R.string.error_confirm_pwd));
                return;
            }

            // Sent as year-month-day: March 5, 2000 becomes "2000-03-05", while onDateSet shows
            // the same date as "Mar 05, 2000" in an English locale.
            String strBirthday = UtilityManager.getInstance().getDateString(this.selectedDate, "yyyy-MM-dd");

            // Every value is a string, so gender goes as the spinner's label text and the password
            // as typed.
            Map<String, String> data = new HashMap<>();
            data.put("email", email);
            data.put("first_name", firstName);
            data.put("last_name", lastName);
            data.put("mobile", mobile);
            data.put("password", password);
            data.put("gender", gender);
            data.put("birthday", strBirthday);

            JSONObject jsonData = new JSONObject(data);
            createAccount(jsonData);
        } else {
            UtilityManager.getInstance().createInstantDialog(this, "Error", "Please fill out all the required fields.");
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The month is zero-based (2 means March). The time-of-day fields keep whatever the
        // calendar held before.
        calendar.set(year, month, dayOfMonth);
        // Kept for register and for seeding the picker the next time it opens.
        selectedDate = calendar.getTime();

        // For display only; register formats the request value on its own.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        String strBirthday = dateFormat.format(selectedDate);

        birthdayHintTextView.setText(strBirthday);
    }

    /**
     * Casts its host to CreateAccountActivity to get the date callback, so it can only be shown
     * from this screen.
     */
    public static class DatePickerFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start the picker at the date held in the shared calendar
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), (CreateAccountActivity) getActivity(), year, month, day);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers so that onCreateAccount receives the answer to createAccount.
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Subscribe
    public void onCreateAccount(EventsManager.CreateAccountEvent event) {
        int code = event.statusCode;
        String userId = event.userId;
        String extra = event.statusExtra;

        // Hides the dialog opened in createAccount before any message is shown.
        dialogHelper.hide();

        switch (code) {
            case Constants.STATUS_CODE_CREATED:
            {
                // The callback passed here finishes this screen, and ConfirmMobileActivity is
                // started right after without waiting for the dialog.
                UtilityManager.getInstance().createInstantDialog(this, "Account Successfully Created", "Please check your email for the activation link.", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        CreateAccountActivity.this.finish();
                        return null;
                    }
                });

                // Send user to confirm mobile activity
                ConfirmMobileActivity_
                        .intent(this)
                        .extra("userId", userId)
                        .start();
            }
            break;
            case Constants.STATUS_CODE_INVALID_REQUEST:
            {
                // Only the invalid-email and invalid-mobile extras produce a message; any other
                // extra in this case shows nothing.
                if (Constants.STATUS_CODE_INVALID_EMAIL.equals(extra)) {
                    UtilityManager.getInstance().createInstantDialog(this, "Error", "Email is invalid.");
                } else if (Constants.STATUS_CODE_INVALID_MOBILE.equals(extra)) {
                    UtilityManager.getInstance().createInstantDialog(this, "Error", "Mobile number is invalid.");
                }
            }
            break;
            case Constants.STATUS_CODE_USER_EXISTS:
            {
                // An unrecognised extra falls back to the generic "already exists" message.
                if (Constants.STATUS_CODE_EMAIL_EXISTS.equals(extra)) {
                    UtilityManager.getInstance().createInstantDialog(this, "Error", "This email address belongs to an existing user.");
                } else if (Constants.STATUS_CODE_MOBILE_EXISTS.equals(extra)) {
                    UtilityManager.getInstance().createInstantDialog(this, "Error", "This mobile number belongs to an existing user.");
                } else {
                    UtilityManager.getInstance().createInstantDialog(this, "Error", "Account already exists. Please log in.");
                }
            }
            break;
            default:
                // Any other status shows its number, e.g. 500 gives "Error 500 occurred."
                UtilityManager.getInstance().createInstantDialog(this, "Error", "Error " + code + " occurred.");
        }
    }

    private void createAccount(JSONObject data) {
        // Offline, no request is sent and no progress dialog opens, so nothing waits for a
        // CreateAccountEvent.
        if (networkManager.hasInternetConnection()) {
            dialogHelper.create(this, "Create Account", "Creating...");
            apiManager.createAccount(data);
        } else {
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
        }
    }
}
