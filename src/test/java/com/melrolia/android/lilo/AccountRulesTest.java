/*
 * Runs the account screens under Robolectric against the test's server to check the order in which
 * each form reports its problems and the messages that server refusals turn into. It reuses
 * AccountTest's constants and steps. Each expectation clicks, waits for a dialog and closes it, so
 * the next step starts with no dialog open. Facebook state is reset before and after each test,
 * because token trackers and the login manager outlive a single test.
 */
package com.melrolia.android.lilo;

import static com.melrolia.android.lilo.AccountTest.EMAIL;
import static com.melrolia.android.lilo.AccountTest.MOBILE;
import static com.melrolia.android.lilo.AccountTest.PW;
import static com.melrolia.android.lilo.AccountTest.click;
import static com.melrolia.android.lilo.AccountTest.logIn;
import static com.melrolia.android.lilo.AccountTest.loginForm;
import static com.melrolia.android.lilo.AccountTest.ok;
import static com.melrolia.android.lilo.AccountTest.openLink;
import static com.melrolia.android.lilo.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.hbb20.CountryCodePicker;
import com.melrolia.android.lilo.activities.ChangePasswordActivity_;
import com.melrolia.android.lilo.activities.ConfirmMobileActivity_;
import com.melrolia.android.lilo.activities.CreateAccountActivity_;
import com.melrolia.android.lilo.activities.ForgotPasswordActivity_;
import com.melrolia.android.lilo.activities.LoginActivity_;
import com.melrolia.android.lilo.activities.ResetPasswordActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules the account jobs rest on: the client's checks in their order and the server's codes. */
public class AccountRulesTest extends LiloTestCase {

    /**
     * Detaches the token trackers left by earlier tests' login screens before this test opens its
     * own.
     */
    @Before
    public void setUp() throws Exception {
        AccountTest.stopOldFacebookTrackers();
    }

    /**
     * Clears the Facebook identity and logs out, so the next test starts signed out of Facebook.
     */
    @After
    public void tearDown() {
        AccountTest.forgetFacebook();
    }

    /** Clicks and expects a dialog with the message (the error dialogs end with their OK), then closes it. */
    static void expect(Activity screen, int button, String message) {
        click(screen, button);
        waitForDialog(message);
        // Closing the dialog here leaves none open for the test's next step.
        ok();
    }

    @Test
    public void loginMessagesAndMobileAsUsername() {
        server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima", true);
        LoginActivity_ login = loginForm();
        // With both fields empty, one dialog lists both errors, separated by a blank line.
        click(login, R.id.lbv_sign_in);
        // Shown at once, without a progress dialog: nothing was sent.
        assertEquals(String.join("\n", str(R.string.lbl_title_error),
                str(R.string.error_invalid_email_mobile) + "\n\n" + str(R.string.error_invalid_password), "OK"), dialogText());
        ok();
        // With a password but no username, only the username error remains, so each field is
        // checked on its own.
        type(login, R.id.cet_password, PW);
        click(login, R.id.lbv_sign_in);
        assertTrue(dialogText().contains(str(R.string.error_invalid_email_mobile)));
        assertFalse(dialogText().contains(str(R.string.error_invalid_password)));
        ok();

        // An unknown user and a wrong password get different server messages, and neither one
        // opens a session.
        type(login, R.id.cet_username, "nobody@example.com");
        expect(login, R.id.lbv_sign_in, str(R.string.error_account_does_not_exist));
        type(login, R.id.cet_username, EMAIL);
        type(login, R.id.cet_password, "wrong-pw");
        expect(login, R.id.lbv_sign_in, str(R.string.error_invalid_pw));
        assertTrue(server.state().sessions().isEmpty());

        // The mobile number works as the username, just as the email does.
        logIn(MOBILE, PW);
        assertEquals(1, server.state().sessions().size());
    }

    @Test
    public void loginWithTheServerGoneEndsInTheLoginError() {
        LoginActivity_ login = loginForm();
        // With the server stopped the request gets no answer, so the screen shows its general
        // login error instead of a server message.
        server.stop();
        type(login, R.id.cet_username, EMAIL);
        type(login, R.id.cet_password, PW);
        expect(login, R.id.lbv_sign_in, str(R.string.error_login));
    }

    @Test
    public void facebookUnknownIdentityOrCancelClosesTheDialog() {
        LoginActivity_ login = loginForm();
        // The server does not know this identity, so the sign-in gets a 401. The progress dialog
        // must then close without starting a screen or creating a session.
        System.setProperty(LoginManager.USER_PROPERTY, "stranger@example.com");
        click(login, R.id.lbv_facebook);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitUntil("the dialog to close after the 401", () -> !progress.isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertTrue(server.state().sessions().isEmpty());

        // With no identity and Facebook logged out, the sign-in ends as a cancel: no dialog stays
        // open and no screen is started.
        System.clearProperty(LoginManager.USER_PROPERTY);
        LoginManager.getInstance().logOut();
        click(login, R.id.lbv_facebook);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void signUpChecksInOrderThenTheServersConflicts() {
        server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima");
        CreateAccountActivity_ form = start(CreateAccountActivity_.class, new Intent(app, CreateAccountActivity_.class));
        ((CountryCodePicker) form.findViewById(R.id.ccp_mobile)).setCountryForNameCode("GB");
        type(form, R.id.cet_first_name, "Rui");
        type(form, R.id.cet_last_name, "Sousa");
        type(form, R.id.cet_mobile, "abc");
        type(form, R.id.cet_email, "rui@example");
        type(form, R.id.cet_password, "short");
        type(form, R.id.cet_confirm_password, "other");
        AccountTest.pickBirthday(form, 1991, 11, 24);
        // Every field is wrong but gender is not chosen yet, so only the required-fields message
        // shows. After that the checks appear one at a time, in the order below.
        expect(form, R.id.btn_register, "Please fill out all the required fields.");

        AccountTest.pickGender(form, 1);
        expect(form, R.id.btn_register, "Please enter a valid mobile number.");
        // "12" is enough for the device's own mobile check, so the next error shown is about the
        // email.
        type(form, R.id.cet_mobile, "12");
        expect(form, R.id.btn_register, "Please enter a valid email.");
        type(form, R.id.cet_email, EMAIL);
        expect(form, R.id.btn_register, "Password must be at least 8 characters long.");
        type(form, R.id.cet_password, "long-enough");
        expect(form, R.id.btn_register, str(R.string.error_confirm_pwd));
        type(form, R.id.cet_confirm_password, "long-enough");
        // A number too short for the server: 400-02.
        expect(form, R.id.btn_register, "Mobile number is invalid.");
        // With GB this is MOBILE, and the email is EMAIL, so both clash with Ana. The email
        // conflict is reported first, and the mobile conflict only once the email is changed.
        type(form, R.id.cet_mobile, "7700900123");
        expect(form, R.id.btn_register, "This email address belongs to an existing user.");
        type(form, R.id.cet_email, "rui@example.com");
        expect(form, R.id.btn_register, "This mobile number belongs to an existing user.");
        // No refused attempt added an account or opened the next screen.
        assertEquals(1, server.state().users().size());
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void theButtonsBesideGenderAndBirthdayOpenTheirChoosers() {
        CreateAccountActivity_ form = start(CreateAccountActivity_.class, new Intent(app, CreateAccountActivity_.class));
        // Taps the buttons beside the hints rather than the hints themselves; once a gender is
        // picked, its hint is hidden.
        AccountTest.pickGender(form, R.id.ibtn_gender, 1);
        assertEquals(View.GONE, form.findViewById(R.id.et_gender_hint).getVisibility());
        AccountTest.pickBirthday(form, R.id.ibtn_birthday, 1991, 11, 24);
        // DatePickerDialog months are zero-based, so month 11 shows as December.
        assertEquals("Dec 24, 1991", ((TextView) form.findViewById(R.id.et_birthday_hint)).getText().toString());
    }

    @Test
    public void mobileCodeChecksAndResend() {
        int id = server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima");
        // The code recorded when the user was added; it is kept to show that a resend makes it
        // stop working.
        String first = server.lastCodeFor(MOBILE);
        ConfirmMobileActivity_ screen = AccountTest.confirmMobileScreen(id);
        // An empty code is refused on the device with the input error.
        expect(screen, R.id.btn_confirm, str(R.string.error_input_verification));
        type(screen, R.id.cet_verification_code, "12345");
        expect(screen, R.id.btn_confirm, str(R.string.error_wrong_verification_code));

        // The note works as the resend button, and the server records a new code for the mobile.
        expect(screen, R.id.tv_reset_note, "Resend code successful.");
        String second = server.lastCodeFor(MOBILE);
        type(screen, R.id.cet_verification_code, first);
        expect(screen, R.id.btn_confirm, str(R.string.error_wrong_verification_code));
        // None of the wrong or stale codes confirmed the mobile.
        assertFalse(server.state().user(id).mobileConfirmed);
        type(screen, R.id.cet_verification_code, second);
        expect(screen, R.id.btn_confirm, str(R.string.msg_mobile_verified));
        assertTrue(server.state().user(id).mobileConfirmed);
    }

    @Test
    public void forgottenPasswordAnswers() {
        server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima", true);
        ForgotPasswordActivity_ forgot = start(ForgotPasswordActivity_.class, new Intent(app, ForgotPasswordActivity_.class));
        // "ana@" is neither a valid email nor a valid mobile, so the device refuses it.
        type(forgot, R.id.cet_email, "ana@");
        click(forgot, R.id.btn_reset);
        assertTrue(dialogText().contains(str(R.string.error_invalid_email_mobile)));
        ok();
        type(forgot, R.id.cet_email, "nobody@example.com");
        expect(forgot, R.id.btn_reset, str(R.string.error_acct_not_found));
        // A mobile number is accepted here as well as an email.
        type(forgot, R.id.cet_email, MOBILE);
        expect(forgot, R.id.btn_reset, str(R.string.msg_reset_password));
        String link = server.lastLinkFor(MOBILE, "reset");

        // The link works once: a second use is refused with the code's 400 message.
        for (String message : new String[] {"Password successfully changed.", str(R.string.error_invalid_email_mobile)}) {
            LoginActivity_ login = openLink(link);
            // Opening the reset link on the login screen starts the reset screen.
            ResetPasswordActivity_ reset = next(login, ResetPasswordActivity_.class);
            type(reset, R.id.cet_new_password, "another-pw2");
            type(reset, R.id.cet_confirm_new_password, "another-pw3");
            // The mismatch is checked on every pass before the server is asked.
            expect(reset, R.id.btn_reset, str(R.string.error_confirm_pwd));
            type(reset, R.id.cet_confirm_new_password, "another-pw2");
            expect(reset, R.id.btn_reset, message);
        }
        // Only the first pass changed the password.
        assertEquals("another-pw2", server.state().userByMobile(MOBILE).password);
    }

    @Test
    public void resetLinksAndCodesThatCannotBeReadOpenTheFormWithEmptyValues() {
        server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima", true);
        // A reset link with no code puts an empty string in the "code" extra.
        ResetPasswordActivity_ fromLink = next(openLink("lilo://password/reset"), ResetPasswordActivity_.class);
        assertEquals("", fromLink.getIntent().getStringExtra("code"));
        // Not Base64; "abc" without the other two fields.
        for (String code : new String[] {"%%%", "YWJj"}) {
            ResetPasswordActivity_ reset = start(ResetPasswordActivity_.class,
                    ResetPasswordActivity_.intent(app).extra("code", code).get());
            type(reset, R.id.cet_new_password, "another-pw2");
            type(reset, R.id.cet_confirm_new_password, "another-pw2");
            // Each unreadable code ends in the same message as a spent link, and the password
            // stays PW.
            expect(reset, R.id.btn_reset, str(R.string.error_invalid_email_mobile));
        }
        assertEquals(PW, server.state().userByEmail(EMAIL).password);
    }

    @Test
    public void emailLinkThatWasNotSentIsRefused() {
        server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima");
        String link = server.lastLinkFor(EMAIL, "confirm");
        // Keeps the link up to its last slash and adds a code the server never sent, so
        // confirmation is refused and the email stays unconfirmed.
        openLink(link.substring(0, link.lastIndexOf('/') + 1) + "MTplbWFpbDo5OTk5OTk5");
        waitForDialog(str(R.string.error_account_verification));
        assertFalse(server.state().userByEmail(EMAIL).emailConfirmed);
    }

    @Test
    public void changePasswordChecksInOrderThenTheOldPassword() {
        int id = server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima", true);
        logIn(EMAIL, PW);
        ChangePasswordActivity_ screen = start(ChangePasswordActivity_.class, new Intent(app, ChangePasswordActivity_.class));
        type(screen, R.id.cet_new_password, "short");
        type(screen, R.id.cet_confirm_new_password, "other");
        // The old password is missing, so this message comes first, even though the new and
        // confirm fields are also wrong.
        expect(screen, R.id.btn_save, "Please fill out all the required fields.");
        type(screen, R.id.cet_old_password, "wrong-pw1");
        expect(screen, R.id.btn_save, "Password must be at least 8 characters long.");
        // A new password equal to the old field's text is refused on the device, even though that
        // old text is itself wrong.
        type(screen, R.id.cet_new_password, "wrong-pw1");
        expect(screen, R.id.btn_save, "New password must be different from old password.");
        type(screen, R.id.cet_new_password, "another-pw2");
        expect(screen, R.id.btn_save, str(R.string.error_confirm_pwd));
        type(screen, R.id.cet_confirm_new_password, "another-pw2");
        // Only the server knows the old password, so this check comes last; the password is kept
        // and the screen stays open.
        expect(screen, R.id.btn_save, "Old password is incorrect.");
        assertEquals(PW, server.state().user(id).password);
        assertFalse(screen.isFinishing());
    }
}
