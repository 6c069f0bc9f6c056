/*
 * Runs the editable user-profile screen. It loads the user through the API, fills the form, and
 * saves edits made to name, gender, birthday, mobile, email and photo. A save sends up to four
 * independent requests (profile info, mobile, email, photo). Each request clears a completion
 * flag, each Otto event handler sets it again, and checkUpdateFinished reports the result once all
 * four flags are true. The screen also handles logout by unregistering the push token first, and
 * resending verification codes for an unconfirmed email or mobile.
 */
package com.melrolia.android.lilo.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.login.LoginManager;
import com.hbb20.CountryCodePicker;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.enums.Screen;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.Constants;
import com.melrolia.android.lilo.managers.DataManager;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.models.User;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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

@EActivity(R.layout.activity_my_profile)
public class MyProfileActivity extends SideMenuActivity implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    @ViewById(R.id.iv_photo) ImageView photoView;
    @ViewById(R.id.ibtn_select_photo) ImageView photoBtn;

    @ViewById(R.id.et_birthday) TextView etBirthday;

    @ViewById(R.id.tv_title) TextView titleView;
    @ViewById(R.id.tv_gender) TextView genderView;
    @ViewById(R.id.tv_first_name) TextView firstNameView;
    @ViewById(R.id.tv_last_name) TextView lastNameView;
    @ViewById(R.id.tv_mobile) TextView mobileView;
    @ViewById(R.id.tv_email) TextView emailView;
    @ViewById(R.id.tv_birthday) TextView birthdayView;
    @ViewById(R.id.cet_first_name) ClearableEditTextView firstNameEditTextView;
    @ViewById(R.id.cet_last_name) ClearableEditTextView lastNameEditTextView;
    @ViewById(R.id.cet_mobile) ClearableEditTextView mobileEditTextView;
    @ViewById(R.id.cet_email) ClearableEditTextView emailEditTextView;
    @ViewById(R.id.tv_email_unverified) TextView tvEmailUnverified;
    @ViewById(R.id.tv_mobile_unverified) TextView tvMobileUnverified;

    @ViewById(R.id.ccp_mobile) CountryCodePicker picker;
    @ViewById(R.id.btn_change_password) Button changePasswordButton;
    @ViewById(R.id.btn_logout) Button logoutButton;
    @ViewById(R.id.btn_save) Button saveButton;

    @ViewById(R.id.spinner_gender) Spinner spGender;

    /**
     * When true, initialize swaps the toolbar icon for a back arrow that calls onBackPressed.
     */
    @Extra("isFromError") boolean isFromError = false;

    // Update state flags
    private boolean hasUpdatedProfileName = true;
    /**
     * A true hasUpdated flag means no request for that part is pending. Each update method sets
     * its flag to false just before sending, and the matching event handler sets it back to true,
     * so checkUpdateFinished only acts when all four are true.
     */
    private boolean hasUpdatedMobileNumber = true;
    private boolean hasUpdatedEmail = true;
    private boolean hasUpdatedPhoto = true;
    /**
     * Set by the email and mobile handlers during a save and reset at the start of updateProfile;
     * they pick which success message checkUpdateFinished shows.
     */
    private boolean hasChangedEmail = false;
    private boolean hasChangedMobileNumber = false;
    /**
     * Local edits from the gender spinner and date picker that force updateProfileInfo to send the
     * profile fields even when both names are unchanged.
     */
    private boolean hasUpdatedGender = false;
    private boolean hasUpdatedBirthday = false;
    /**
     * True once any request was sent in this save; it decides between showing a success dialog and
     * simply finishing.
     */
    private boolean changesMade = false;

    /**
     * Null until onGetUser runs; gender and birthday edits are written straight into this object,
     * and the save compares the form against it.
     */
    private User user;

    /**
     * A picked photo that has not been uploaded yet. The result handlers set one of these and
     * clear the other, and onUploadUserPhoto clears both.
     */
    private Uri mUriFromGallery = null;
    private String mCurrentPhotoPath = null;

    // Services
    @Bean APIManager apiManager;
    @Bean OttoBus bus;
    @Bean NetworkManager networkManager;
    @Bean ProgressDialogHelper dialogHelper;
    @Bean DataManager dataManager;

    /**
     * Errors accumulate across the handlers of one save: hasError is only ORed, and errorMessage
     * collects each failure text for a single dialog.
     */
    private boolean hasError = false;
    private String errorMessage = "";

    @Override
    @AfterViews
    void initialize() {
        super.initialize();

        // Fonts
        Typeface typeface = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (typeface != null) titleView.setTypeface(typeface);

        typeface = FontManager.getInstance().getFont(this, Font.MYRIADPRO_REGULAR);
        if (typeface != null) {
            firstNameEditTextView.setTypeface(typeface);
            lastNameEditTextView.setTypeface(typeface);
            mobileEditTextView.setTypeface(typeface);
            emailEditTextView.setTypeface(typeface);
        }

        if (isFromError) {
            toolbar.setNavigationIcon(R.drawable.icon_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // The item order (male, then female) is what Constants.SPINNER_MALE and
        // Constants.SPINNER_FEMALE index into in bindUserToView and onItemSelected.
        ArrayAdapter adapter = new ArrayAdapter<String>(
                this,
                R.layout.spinner_item,
                new String[] {
                        getString(R.string.lbl_male),
                        getString(R.string.lbl_female)
                }
        );

        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spGender.setAdapter(adapter);
        // Selections reported before the user has loaded are ignored by the null check in
        // onItemSelected.
        spGender.setOnItemSelectedListener(this);
        etBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today's date unless the stored birthday parses as
                // yyyy-MM-dd, in which case it opens on that date; a parse failure just keeps
                // today.
                final Calendar c = Calendar.getInstance();
                if(user!= null && user.getBirthday() != null && !user.getBirthday().isEmpty()) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date date = formatter.parse(user.getBirthday());
                        c.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
                // adjustment is needed.
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // This activity is passed as the listener, so the chosen date arrives in
                // onDateSet.
                DatePickerDialog datePickerDialog = new DatePickerDialog(MyProfileActivity.this, R.style.DatePicker, MyProfileActivity.this, year, month, day);
                datePickerDialog.show();


            }
        });

        // Mobile number field

        picker.registerCarrierNumberEditText(mobileEditTextView.getField());

        // Photo button color
        photoBtn.setColorFilter(getResources().getColor(R.color.cl_device_1));

        // The reply comes back as a GetUserEvent handled by onGetUser. Without a connection no
        // request is sent and the form stays empty.
        if(networkManager.hasInternetConnection()) {
            apiManager.getUser();
        }
    }

    @Click(R.id.btn_save)
    void save() {
        // Only the error flag is reset here; updateProfile resets the message text and the email
        // and mobile change flags itself.
        hasError = false;
        updateProfile();
    }

    @Click(R.id.tv_mobile_unverified)
    void onVerifyMobileClicked() {
        sendResendCodeRequest("mobile");
    }

    @Click(R.id.tv_email_unverified)
    void onVerifyEmailClicked() {
        sendResendCodeRequest("email");
    }

    @Subscribe
    public void onGetUser(EventsManager.GetUserEvent event) {
        // The event carries the user in a static field. When it is null, the copy kept by
        // dataManager is used, and if that is also null nothing is bound.
        user = EventsManager.GetUserEvent.user;
        if(user == null) {
            user = dataManager.getUser();
        }

        if(user != null) {
            bindUserToView();
        }
    }

    /**
     * A picked photo that has not been uploaded yet takes precedence over the server image link,
     * so reloading the user does not overwrite the preview.
     */
    public void bindUserToView() {
        // First Name
        firstNameEditTextView.setText(user.getFirstName());

        // Last Name
        lastNameEditTextView.setText(user.getLastName());

        // Mobile Number
        if (!TextUtils.isEmpty(user.getMobile())) {
            picker.setFullNumber(user.getMobile());
        }

        // Email
        emailEditTextView.setText(user.getEmail());

        if(mCurrentPhotoPath != null && !mCurrentPhotoPath.isEmpty()) {
            Glide.with(this).asBitmap().load(mCurrentPhotoPath).into(photoView);
        } else if(user.getImageLink() != null) {
            Glide.with(this).asBitmap().load(user.getImageLink()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(photoView);
        }

        // A gender matching neither constant leaves the spinner at its current selection.
        if(user.getGender() != null) {
            if (user.getGender().equalsIgnoreCase(Constants.MALE))
                spGender.setSelection(Constants.SPINNER_MALE);
            else if (user.getGender().equalsIgnoreCase(Constants.FEMALE))
                spGender.setSelection(Constants.SPINNER_FEMALE);
        }

        if(user.getBirthday() != null && !user.getBirthday().isEmpty()) {
            etBirthday.setText(user.getBirthday());
        }

        // These marks are tappable and send a resend-code request for their channel.
        tvMobileUnverified.setVisibility(user.getIsMobileConfirmed() ? View.GONE : View.VISIBLE);
        tvEmailUnverified.setVisibility(user.getIsEmailConfirmed() ? View.GONE : View.VISIBLE);

    }

    /**
     * The first message is appended as is. Later ones are separated by a blank line; for example
     * "A" and then "B" gives "A\n\nB".
     */
    private void addErrorMessage(String message) {
        if(errorMessage.length() > 1) {
            errorMessage += "\n\n";
        }

        errorMessage += message;
    }

    @Subscribe
    public void onEditProfile(EventsManager.EditProfileEvent event) {
        // This local shadows the field. The field is ORed so an earlier failure in the same save
        // is not cleared by a later success.
        boolean hasError = EventsManager.EditProfileEvent.statusCode != Constants.STATUS_CODE_SUCCESS;

        this.hasError = (this.hasError || hasError);

        if(hasError) {
            addErrorMessage("An error occurred while updating your profile.");
        } else {
            // On success the edited names are copied into user, so the next save compares against
            // what the server now holds.
            String firstName = firstNameEditTextView.getText().toString();
            String lastName = lastNameEditTextView.getText().toString();

            user.setFirstName(firstName);
            user.setLastName(lastName);
        }

        hasUpdatedProfileName = true;
        checkUpdateFinished();

    }

    @Subscribe
    public void onUpdateEmail(EventsManager.UpdateEmailEvent event) {
        boolean hasError = EventsManager.UpdateEmailEvent.statusCode != Constants.STATUS_CODE_SUCCESS;

        this.hasError = (this.hasError || hasError);

        if(hasError) {

            if( EventsManager.UpdateEmailEvent.statusCode == Constants.STATUS_CODE_USER_EXISTS) {
                addErrorMessage(getString(R.string.error_acct_exists));
            } else {
                addErrorMessage("An error occurred while trying to update your email.");
            }

        } else {
            String email = emailEditTextView.getText().toString();

            user.setEmail(email);
        }

        // Both flags are set whether or not the request succeeded. On failure the error dialog
        // still wins, because checkUpdateFinished tests hasError first.
        hasChangedEmail = true;
        hasUpdatedEmail = true;
        checkUpdateFinished();

    }

    @Subscribe
    public void onUpdateMobileNumber(EventsManager.UpdateMobileEvent event) {
        boolean hasError = EventsManager.UpdateMobileEvent.statusCode != Constants.STATUS_CODE_SUCCESS;

        this.hasError = (this.hasError || hasError);

        // Status codes are checked most specific first: an existing account, then an invalid
        // request, then any other failure. The last two show the same text.
        if(EventsManager.UpdateMobileEvent.statusCode == Constants.STATUS_CODE_USER_EXISTS) {
            addErrorMessage(getString(R.string.error_mobile_conflict));
        } else if(EventsManager.UpdateMobileEvent.statusCode == Constants.STATUS_CODE_INVALID_REQUEST) {
            addErrorMessage(getString(R.string.error_invalid_contact_no));
        } else if(hasError) {
            addErrorMessage(getString(R.string.error_invalid_contact_no));
        } else {
            String mobileNumber = UtilityManager.getInstance().getProvidedPhoneNumber(mobileEditTextView, picker);

            user.setMobile(mobileNumber);
        }

        hasUpdatedMobileNumber = true;
        hasChangedMobileNumber = true;
        checkUpdateFinished();
    }

    @Subscribe
    public void onUploadUserPhoto(EventsManager.UploadUserPhotoEvent event) {
        boolean hasError = EventsManager.UploadUserPhotoEvent.statusCode != Constants.STATUS_CODE_SUCCESS;

        this.hasError = (this.hasError || hasError);

        if(hasError) {
            addErrorMessage("An error occurred while uploading your photo.");
        }

        // The pending photo is dropped whatever the outcome, so a failed upload is not retried on
        // the next save unless a new photo is picked.
        mCurrentPhotoPath = null;
        mUriFromGallery = null;

        hasUpdatedPhoto = true;
        checkUpdateFinished();
    }

    /**
     * Validation runs before anything is sent and stops at the first problem with one dialog.
     * Empty fields are checked first, then the phone format, then the email format. For example, a
     * blank last name and a bad email only report the missing field.
     */
    private void updateProfile() {
        String firstName = firstNameEditTextView.getText().toString();
        String lastName = lastNameEditTextView.getText().toString();
        String mobileNumber = UtilityManager.getInstance().getProvidedPhoneNumber(mobileEditTextView, picker);
        String email = emailEditTextView.getText().toString();

        errorMessage = "";
        hasChangedMobileNumber = false;
        hasChangedEmail = false;

        if(firstName.length() < 1 || lastName.length() < 1 || mobileNumber.length() < 1 || email.length() <1) {
            UtilityManager.getInstance().createInstantDialog(this, "Error", "Please fill out all the required fields.");
            return;
        }

        // PhoneNumberUtils.isGlobalPhoneNumber accepts an optional leading plus followed by
        // dialable digits, so a number containing letters is rejected here.
        if(!PhoneNumberUtils.isGlobalPhoneNumber(mobileNumber)) {
            UtilityManager.getInstance().createInstantDialog(this, "Error", "Please enter a valid mobile number.");
            return;
        }

        if(!UtilityManager.getInstance().isValidEmail(email)) {
            UtilityManager.getInstance().createInstantDialog(this, "Error", "Please enter a valid email.");
            return;
        }

        // The fields are compared with the loaded user, so nothing is saved before it has loaded.
        if(user == null) {
            return;
        }

        // From here the progress dialog stays up until checkUpdateFinished or an offline branch
        // hides it.
        dialogHelper.create(this, "My Profile", "Saving...");

        // Upload the newly picked photo
        if(!TextUtils.isEmpty(mCurrentPhotoPath)  || mUriFromGallery != null ) {
            // updateUserPhoto runs on a background thread and returns at once, so the save
            // waits for the photo from here on.
            hasUpdatedPhoto = false;
            updateUserPhoto();
        }

        // The photo upload is already started above at this point; uploadProfilePhoto does its own
        // connectivity check.
        if(!networkManager.hasInternetConnection()) {
            UtilityManager.getInstance().createInstantDialog(this,
                            getString(R.string.lbl_title_no_internet),
                            getString(R.string.error_no_internet));
            dialogHelper.hide();
        } else {
            // Each call clears its completion flag only if it actually sends. The direct
            // checkUpdateFinished call then covers the case where nothing was sent: with no photo
            // pending all flags are still true, changesMade is false, and the screen finishes.
            updateProfileInfo();
            updateMobileNumber();
            updateEmail();

            checkUpdateFinished();
        }

    }

    /**
     * Called after dispatching the requests and again from every result handler; only the call
     * that finds all four flags true acts. The outcome order is: error dialog, then success
     * dialog, then finish.
     */
    private void checkUpdateFinished() {
        if(hasUpdatedProfileName && hasUpdatedMobileNumber && hasUpdatedEmail && hasUpdatedPhoto) {
            dialogHelper.hide();

            if(hasError) {
                UtilityManager.getInstance().createInstantDialog(this, "Error", errorMessage);
            } else if(changesMade) {
                String message = getString(R.string.profile_success_dialog);
                // An email change outranks a mobile change when picking the message, but the
                // callback below still checks the mobile flag on its own.
                if(hasChangedEmail)
                    message = getString(R.string.profile_verify_email_dialog);
                else if(hasChangedMobileNumber)
                    message = getString(R.string.profile_verify_number_dialog);

                UtilityManager.getInstance().createInstantDialog(this, getString(R.string.success), message,
                        new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // When a mobile change was saved, the callback opens mobile
                                // confirmation with request code 3, handled by
                                // onConfirmMobileResult; otherwise the screen closes.
                                if(hasChangedMobileNumber) {
                                    ConfirmMobileActivity_
                                            .intent(MyProfileActivity.this)
                                            .extra("userId", MyProfileActivity.this.user.getUserId())
                                            .startForResult(3);
                                } else {
                                    finish();
                                }

                                return null;
                            }
                        });
                // Reset so that a later save with no edits finishes instead of showing another
                // success dialog.
                changesMade = false;
            } else {
                finish();
            }
        }
    }

    /**
     * All four fields are sent together when any of them changed. Gender and birthday come from
     * user because onItemSelected and onDateSet write them there rather than into a form field.
     */
    private void updateProfileInfo() {

        String firstName = firstNameEditTextView.getText().toString();
        String lastName = lastNameEditTextView.getText().toString();
        Map<String, Object> parameters = new HashMap<>();

        if (!firstName.equals(user.getFirstName()) || !lastName.equals(user.getLastName()) || hasUpdatedBirthday || hasUpdatedGender) {
            parameters.put("first_name", firstName);
            parameters.put("last_name", lastName);
            parameters.put("gender", user.getGender());
            parameters.put("birthday", user.getBirthday());

        }

        // The JSON is built even when there are no parameters, but it is only sent when at least
        // one was added.
        final JSONObject jsonObject = new JSONObject(parameters);

        // Send profile info only when something changed
        if(networkManager.hasInternetConnection()) {
            if (!parameters.isEmpty()) {
                // Clearing hasUpdatedGender and hasUpdatedBirthday stops an unchanged gender or
                // birthday from triggering the next save.
                hasUpdatedProfileName = false;
                hasUpdatedGender = false;
                hasUpdatedBirthday = false;
                changesMade = true;
                apiManager.editProfile(jsonObject);
            }
        } else {
            dialogHelper.hide();
            UtilityManager.getInstance().createInstantDialog(this,
                            getString(R.string.lbl_title_no_internet),
                            getString(R.string.error_no_internet));
        }

    }

    /**
     * The number is rebuilt from the country picker and the field the same way as in updateProfile
     * and onUpdateMobileNumber, then compared with the stored mobile; any difference triggers a
     * request.
     */
    private void updateMobileNumber() {
        String mobileNumber = UtilityManager.getInstance().getProvidedPhoneNumber(mobileEditTextView, picker);
        if (!mobileNumber.equals(user.getMobile())) {
            Map<String, Object> parameters = new  HashMap<>();
            parameters.put("mobile", mobileNumber);
            JSONObject jsonObject = new JSONObject(parameters);

            if(networkManager.hasInternetConnection()) {
                hasUpdatedMobileNumber = false;
                changesMade = true;
                apiManager.updateMobile(jsonObject);
            } else {
                dialogHelper.hide();
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_no_internet),
                        getString(R.string.error_no_internet));
            }


        }

    }

    /**
     * A plain string comparison, so a change in letter case alone also counts as a new email.
     */
    private void updateEmail() {
        String email = emailEditTextView.getText().toString();
        if (!email.equals(user.getEmail())) {
            Map<String, Object> parameters = new  HashMap<>();
            parameters.put("email", email);
            JSONObject jsonObject = new JSONObject(parameters);

            if(networkManager.hasInternetConnection()) {
                hasUpdatedEmail = false;
                changesMade = true;
                apiManager.updateEmail(jsonObject);
            } else {
                dialogHelper.hide();
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_no_internet),
                        getString(R.string.error_no_internet));
            }

        }
    }

    @Click(R.id.btn_change_password)
    void changePassword() {
        // Password changes happen on their own screen; nothing here waits for a result.
        ChangePasswordActivity_.intent(this).start();
    }

    @Click(R.id.btn_logout)
    void logout() {
        // Logging out only starts here. The session ends in onUnregisterToken, once the server
        // confirms that the push token is gone.
        unregisterPushNotificationToken();
    }

    /**
     * Glide's get() blocks until the image is ready, so this must stay off the main thread. The
     * image is scaled to fit 200x200 and a gallery pick is preferred over a camera photo. On
     * failure nothing is uploaded and the photo is reported as a failed upload.
     */
    @Background
    void updateUserPhoto() {
        byte[] byteArray = null;

        try {
            if(mUriFromGallery != null) {
                byteArray = Glide.with(this)
                        .as(byte[].class)
                        .load(mUriFromGallery)
                        .submit(200, 200)
                        .get();
            } else if(!TextUtils.isEmpty(mCurrentPhotoPath)) {
                byteArray = Glide.with(this)
                        .as(byte[].class)
                        .load(mCurrentPhotoPath)
                        .submit(200, 200)
                        .get();
            }

            // If both photo fields were cleared before this ran, byteArray is still null when it
            // is passed on.
            uploadProfilePhoto(byteArray);

        } catch (InterruptedException e) {
            e.printStackTrace();
            apiManager.sendImageLink(0, "");
        } catch (ExecutionException e) {
            e.printStackTrace();
            apiManager.sendImageLink(0, "");
        }
    }

    /**
     * Hops back to the main thread after the background image load, so the flags and dialogs are
     * touched from the UI thread.
     */
    @UiThread
    public void uploadProfilePhoto(byte[] byteArray) {
        if(networkManager.hasInternetConnection()) {
            hasUpdatedPhoto = false;
            changesMade = true;
            apiManager.uploadUserImage(byteArray);
        } else {
            dialogHelper.hide();
            UtilityManager.getInstance().createInstantDialog(this,
                    getString(R.string.lbl_title_no_internet),
                    getString(R.string.error_no_internet));
        }

    }

    /**
     * The picker's results come back through request 1 (gallery URI) or request 2 (camera path),
     * or through the permission callbacks 128 and 129.
     */
    @Click({R.id.ibtn_select_photo, R.id.btn_add})
    void selectPhoto() {
        UtilityManager.getInstance().showPhotoPicker(this);
    }

    @Override
    public Screen getCurrentScreen() {
        return Screen.MY_PROFILE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * Request 1 stores the gallery URI and clears any camera path, so only one photo source is
     * pending. It only previews the image; the upload happens on save.
     */
    @OnActivityResult(1)
    protected void onRequestPickImageActivityResult(int resultCode, Intent intent) {
        super.onActivityResult(1, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if(networkManager.hasInternetConnection()) {
                mUriFromGallery = intent.getData();
                mCurrentPhotoPath = null;
                setUserPhoto();
            } else {
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_no_internet),
                        getString(R.string.error_no_internet));
            }

        }

    }

    @OnActivityResult(2)
    protected void onRequestCameraActivityResult(int resultCode, Intent intent) {
        super.onActivityResult(2, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if(networkManager.hasInternetConnection()) {
                // The camera photo path is read from the static UtilityManager.photoPath.
                mCurrentPhotoPath = UtilityManager.photoPath;
                mUriFromGallery = null;
                setUserPhoto();
            } else {
                UtilityManager.getInstance().createInstantDialog(this,
                        getString(R.string.lbl_title_no_internet),
                        getString(R.string.error_no_internet));
            }

        }

    }

    /**
     * Request 3 comes from ConfirmMobileActivity; RESULT_OK hides the unverified mark, and any
     * other result shows it again.
     */
    @OnActivityResult(3)
    protected void onConfirmMobileResult(int resultCode, Intent intent) {
        super.onActivityResult(3, resultCode, intent);

        if (resultCode == RESULT_OK) {
            tvMobileUnverified.setVisibility(View.GONE);
        } else {
            tvMobileUnverified.setVisibility(View.VISIBLE);
        }
        // Reapplies any pending photo to the preview.
        setUserPhoto();
    }

    /**
     * The gallery URI wins over the camera path; with neither set the current image is left as it
     * is.
     */
    @UiThread
    void setUserPhoto() {
        if(mUriFromGallery != null) {
            Glide.with(this).asBitmap().load(mUriFromGallery).into(photoView);
        } else if(!TextUtils.isEmpty(mCurrentPhotoPath)) {
            Glide.with(this).asBitmap().load(mCurrentPhotoPath).into(photoView);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ignored until a user has loaded. After that, a selection other than the user's gender
        // marks the gender as changed.
        if (user != null && !(position == Constants.SPINNER_FEMALE ? Constants.FEMALE : Constants.MALE).equalsIgnoreCase(String.valueOf(user.getGender()))) {
            hasUpdatedGender = true;
            if (position == Constants.SPINNER_FEMALE) {
                user.setGender(Constants.FEMALE);
            } else if (position == Constants.SPINNER_MALE) {
                user.setGender(Constants.MALE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The flag is set even when no user has loaded, but the date is only stored and shown once
        // one has.
        hasUpdatedBirthday = true;
        final Calendar c = Calendar.getInstance();
        // Calendar.set keeps the current time of day, but the formatter below drops it; for
        // example, 1990, month 0, day 5 gives "1990-01-05".
        c.set(year, monthOfYear, dayOfMonth);
        Date dateRepresentation = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String reportDate = formatter.format(dateRepresentation);
        if(user != null) {
            user.setBirthday(reportDate);
            etBirthday.setText(reportDate);
        }
    }

    /**
     * The token is read from the shared preferences named by a string resource and sent as JSON;
     * the reply arrives in onUnregisterToken.
     */
    private void unregisterPushNotificationToken() {
        if (!networkManager.hasInternetConnection()) {
            UtilityManager.getInstance().createInstantDialog(this,
                    getString(R.string.lbl_title_no_internet),
                    getString(R.string.error_no_internet));
            return;
        }
        dialogHelper.create(this, "", "Logging out");
        dialogHelper.show();

        SharedPreferences sp = getSharedPreferences(getString(R.string.pref_push_notification_token), MODE_PRIVATE);
        String token = dataManager.getPushNotificationToken(sp);

        Map<String, Object> obj = new HashMap<>();
        obj.put("token", token);

        JSONObject jsonObject = new JSONObject(obj);

        Log.i("INFO", "Unregistering push notification token");
        apiManager.unregisterPushNotificationToken(jsonObject.toString());

    }

    @Subscribe
    public void onUnregisterToken(EventsManager.UnregisterTokenEvent event) {
        dialogHelper.hide();
        if(EventsManager.UnregisterTokenEvent.statusCode == Constants.STATUS_CODE_SUCCESS) {

            // On success the Facebook session is also ended, and LoginActivity is opened with the
            // logout extra and FLAG_ACTIVITY_CLEAR_TOP.
            if(LoginManager.getInstance() != null)
                LoginManager.getInstance().logOut();

            LoginActivity_
                    .intent(this)
                    .extra("logout", true)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();

        }
        else {
            UtilityManager.getInstance().createInstantDialog(
                    this, getString(R.string.lbl_title_logout), getString(R.string.error_generic));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // 128 leads to the photo chooser and 129 to the camera, but only if the first permission
        // was granted; a denial or an empty result does nothing.
        switch (requestCode) {
            case 128: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UtilityManager.getInstance().dispatchChoosePhotoIntent(this);
                }
                break;
            }
            case 129: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UtilityManager.getInstance().dispatchTakePictureIntent(this);
                }
                break;
            }
        }
    }

    /*
     * SEND CODE
     */
    private void sendResendCodeRequest(String type) {
        // The reply is handled by onResendCode, which reads the type back from the event to decide
        // what to show.
        dialogHelper.create(this, "Resend Code", "Requesting...");
        Map<String, Object> obj = new HashMap<>();
        obj.put("type", type);
        // The marks show only once this.user has loaded, so its id is there.
        obj.put("id", Integer.valueOf(user.getUserId()));

        JSONObject jsonObject = new JSONObject(obj);
        apiManager.resendCode(jsonObject);
    }

    @Subscribe
    public void onResendCode(EventsManager.ResendCodeEvent event) {
        dialogHelper.hide();

        // On failure, or on an unknown type, the user gets a short toast. An email code shows an
        // instruction dialog, and a mobile code opens confirmation with request 3.
        if(EventsManager.ResendCodeEvent.statusCode != Constants.STATUS_CODE_SUCCESS) {
            Toast.makeText(this, getString(R.string.error_generic),Toast.LENGTH_SHORT).show();
        } else if("email".equals(event.type)) {
            UtilityManager.getInstance()
                    .createInstantDialog(this, getString(R.string.title_alert_email_verify),
                            getString(R.string.lbl_alert_email_verify));
        } else if("mobile".equals(event.type)) {
            ConfirmMobileActivity_.intent(this)
                    .extra("userId",
                            user.getUserId())
                    .startForResult(3);
        } else {
            Toast.makeText(this, getString(R.string.error_generic),Toast.LENGTH_SHORT).show();
        }

    }


}
