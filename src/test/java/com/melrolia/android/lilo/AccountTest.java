/*
 * Runs each account job end to end: real activities under Robolectric talk to the test's server,
 * and the tests read its state to check users, sessions, codes and links. The static helpers type
 * into ClearableEditTextView fields, click views, close the newest dialog and wait for screens.
 * AccountRulesTest reuses them and the three constants. Logging in waits for the map and then
 * takes its intent off the queue, so later checks of started activities see only new ones.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;
import com.hbb20.CountryCodePicker;
import com.melrolia.android.lilo.activities.ChangePasswordActivity_;
import com.melrolia.android.lilo.activities.ConfirmMobileActivity_;
import com.melrolia.android.lilo.activities.CreateAccountActivity_;
import com.melrolia.android.lilo.activities.ForgotPasswordActivity_;
import com.melrolia.android.lilo.activities.LoginActivity_;
import com.melrolia.android.lilo.activities.MapActivity_;
import com.melrolia.android.lilo.activities.MyProfileActivity_;
import com.melrolia.android.lilo.activities.ResetPasswordActivity_;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import apiserver.State;

/** The account jobs, each through its real screens against the API replacement. */
public class AccountTest extends LiloTestCase {

    /**
     * MOBILE is what GB's +44 and the national number "7700900123" make, so a GB form that types
     * that number clashes with this user.
     */
    static final String EMAIL = "ana@example.com", MOBILE = "+447700900123", PW = "secret-pw1";

    @Before
    public void setUp() throws Exception {
        stopOldFacebookTrackers();
    }

    @After
    public void tearDown() {
        forgetFacebook();
    }

    /** Login screens of earlier tests are never destroyed: their token trackers must not answer here. */
    static void stopOldFacebookTrackers() throws Exception {
        // TRACKERS is a static field read through reflection; clearing the list detaches every
        // tracker at once.
        Field trackers = AccessTokenTracker.class.getDeclaredField("TRACKERS");
        trackers.setAccessible(true);
        ((List<?>) trackers.get(null)).clear();
    }

    static void forgetFacebook() {
        System.clearProperty(LoginManager.USER_PROPERTY);
        // Clearing the property alone would leave this test's Facebook login in place for the next
        // test.
        LoginManager.getInstance().logOut();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ----- shared steps -----

    static void type(Activity a, int id, String text) {
        ((ClearableEditTextView) a.findViewById(id)).getField().setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted to the main thread, such as finishing the screen, before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean formShown(Activity login) {
        // When a saved session is restored the form stays hidden, so a visible form means the
        // screen stayed on login.
        return login.findViewById(R.id.rl_login).getVisibility() == View.VISIBLE;
    }

    static LoginActivity_ loginForm() {
        LoginActivity_ login = start(LoginActivity_.class, new Intent(app(), LoginActivity_.class));
        // The form is not visible at once after the start, so this waits for it.
        waitUntil("the login form", () -> formShown(login));
        return login;
    }

    /** Fills and sends the login form; the map is what a successful login opens. */
    static LoginActivity_ submitLogin(String user, String pw) {
        LoginActivity_ login = loginForm();
        type(login, R.id.cet_username, user);
        type(login, R.id.cet_password, pw);
        click(login, R.id.lbv_sign_in);
        return login;
    }

    static LoginActivity_ logIn(String user, String pw) {
        LoginActivity_ login = submitLogin(user, pw);
        waitForStart(login, MapActivity_.class);
        // Takes the map intent off the queue, so later peeks see only activities started after the
        // login.
        shadowOf(login).getNextStartedActivity();
        return login;
    }

    int addUser() {
        return server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima", true);
    }

    static LoginActivity_ openLink(String link) {
        // setClass sends the VIEW intent straight to LoginActivity_, the way an opened link
        // reaches it.
        return start(LoginActivity_.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app(), LoginActivity_.class));
    }

    // ----- the jobs -----

    @Test
    public void comeBackLoggedIn() throws Exception {
        int id = addUser();
        logIn(EMAIL, PW);
        // A new launch with the stored session goes to the map and keeps the form hidden.
        Activity again = startLauncher();
        waitForStart(again, MapActivity_.class);
        shadowOf(again).clearNextStartedActivities();
        assertFalse(formShown(again));

        // Once the server has ended the session, the next launch falls back to the login form and
        // starts nothing.
        server.state().liveSessionsOf(id).get(0).ended = true;
        Activity later = startLauncher();
        waitUntil("the login form", () -> formShown(later));
        assertNull(shadowOf(later).peekNextStartedActivity());
    }

    @Test
    public void logInWithEmail() {
        int id = addUser();
        logIn(EMAIL, PW);
        assertEquals(1, server.state().liveSessionsOf(id).size());
    }

    @Test
    public void signInWithFacebook() {
        int id = addUser();
        // The Facebook identity is Ana's email, so the server matches it to her account and no
        // dialog is left.
        System.setProperty(LoginManager.USER_PROPERTY, EMAIL);
        LoginActivity_ login = loginForm();
        click(login, R.id.lbv_facebook);
        waitForStart(login, MapActivity_.class);
        assertEquals(1, server.state().liveSessionsOf(id).size());
        assertEquals("", dialogText());
    }

    @Test
    public void signUp() {
        CreateAccountActivity_ form = start(CreateAccountActivity_.class, new Intent(app, CreateAccountActivity_.class));
        type(form, R.id.cet_first_name, "Rui");
        type(form, R.id.cet_last_name, "Sousa");
        ((CountryCodePicker) form.findViewById(R.id.ccp_mobile)).setCountryForNameCode("GB");
        // GB's +44 plus this number gives the "+447700900456" checked below.
        type(form, R.id.cet_mobile, "7700900456");
        type(form, R.id.cet_email, "rui@example.com");
        // Item 0 is stored as "Male".
        pickGender(form, 0);
        // Month 2 is March because months are zero-based, which gives "1990-03-07" below.
        pickBirthday(form, 1990, 2, 7);
        type(form, R.id.cet_password, PW);
        type(form, R.id.cet_confirm_password, PW);
        click(form, R.id.btn_register);

        waitForStart(form, ConfirmMobileActivity_.class);
        State.User u = server.state().userByEmail("rui@example.com");
        assertNotNull(u);
        assertEquals("+447700900456", u.mobile);
        assertEquals("Male", u.gender);
        assertEquals("1990-03-07", u.birthday);
        // The new user's id reaches the confirm screen as its String extra userId.
        assertEquals(String.valueOf(u.id), shadowOf(form).peekNextStartedActivity().getStringExtra("userId"));
        assertTrue(dialogText().contains("Please check your email for the activation link."));
    }

    /** Taps the gender hint, which opens the spinner's list, and picks the item. */
    static void pickGender(Activity form, int position) {
        pickGender(form, R.id.et_gender_hint, position);
    }

    /** Taps the given view (the hint or the button beside it) and picks the item from the list. */
    static void pickGender(Activity form, int tapped, int position) {
        // The assertion fails the test when the tapped view has no click listener.
        assertTrue(form.findViewById(tapped).performClick());
        Spinner spinner = form.findViewById(R.id.spinner_gender);
        try {
            // The spinner's popup field is reached through reflection, so the test can tap a list
            // item as a user would.
            Field popup = androidx.appcompat.widget.AppCompatSpinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListView list = ((androidx.appcompat.widget.ListPopupWindow) popup.get(spinner)).getListView();
            // Waits until the list has an item at the position before clicking it.
            waitUntil("the gender list", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
            list.performItemClick(null, position, list.getItemIdAtPosition(position));
        } catch (ReflectiveOperationException e) {
            // If the field is renamed or retyped in AppCompat, the test fails here.
            throw new AssertionError(e);
        }
    }

    static void pickBirthday(Activity form, int year, int month, int day) {
        pickBirthday(form, R.id.et_birthday_hint, year, month, day);
    }

    static void pickBirthday(Activity form, int tapped, int year, int month, int day) {
        assertTrue(form.findViewById(tapped).performClick());
        // Requires a showing DatePickerDialog, so an older, closed dialog is not taken.
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted to the main thread before the test reads the hint.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ConfirmMobileActivity_ confirmMobileScreen(int userId) {
        // The id goes in as text because the screen's userId extra is a String.
        return start(ConfirmMobileActivity_.class,
                ConfirmMobileActivity_.intent(app()).userId(String.valueOf(userId)).get());
    }

    @Test
    public void confirmMobileWithTheSentCode() {
        int id = server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima");
        ConfirmMobileActivity_ screen = confirmMobileScreen(id);
        type(screen, R.id.cet_verification_code, server.lastCodeFor(MOBILE));
        click(screen, R.id.btn_confirm);
        waitForDialog(str(R.string.msg_mobile_verified));
        assertTrue(server.state().user(id).mobileConfirmed);
        ok();
        // OK closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void confirmEmailFromTheLink() {
        int id = server.addUser(EMAIL, MOBILE, PW, "Ana", "Lima");
        String link = server.lastLinkFor(EMAIL, "confirm");
        LoginActivity_ login = openLink(link);
        waitForDialog(str(R.string.msg_account_verified));
        // The dialog text starts with the success title.
        assertTrue(dialogText().startsWith(str(R.string.lbl_title_success)));
        assertTrue(server.state().user(id).emailConfirmed);
        assertTrue(formShown(login));

        // Opening the same link a second time gets the already-used message.
        openLink(link);
        waitForDialog(str(R.string.error_link_already_used));
    }

    @Test
    public void forgottenPasswordAndResetLink() {
        addUser();
        ForgotPasswordActivity_ forgot = start(ForgotPasswordActivity_.class, new Intent(app, ForgotPasswordActivity_.class));
        type(forgot, R.id.cet_email, EMAIL);
        click(forgot, R.id.btn_reset);
        waitForDialog(str(R.string.msg_reset_password));
        ok();
        // Closing the message finishes the forgotten-password screen.
        assertTrue(forgot.isFinishing());

        LoginActivity_ login = openLink(server.lastLinkFor(EMAIL, "reset"));
        ResetPasswordActivity_ reset = next(login, ResetPasswordActivity_.class);
        type(reset, R.id.cet_new_password, "another-pw2");
        type(reset, R.id.cet_confirm_new_password, "another-pw2");
        click(reset, R.id.btn_reset);
        waitForDialog("Password successfully changed.");

        // The old password is now refused, and the new one reaches the map.
        submitLogin(EMAIL, PW);
        waitForDialog(str(R.string.error_invalid_pw));
        logIn(EMAIL, "another-pw2");
    }

    @Test
    public void changePassword() {
        int id = addUser();
        logIn(EMAIL, PW);
        ChangePasswordActivity_ screen = start(ChangePasswordActivity_.class, new Intent(app, ChangePasswordActivity_.class));
        type(screen, R.id.cet_old_password, PW);
        type(screen, R.id.cet_new_password, "another-pw2");
        type(screen, R.id.cet_confirm_new_password, "another-pw2");
        click(screen, R.id.btn_save);
        waitForDialog("Password successfully changed.");
        assertEquals("another-pw2", server.state().user(id).password);
        ok();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logOutFromMyProfile() {
        int id = addUser();
        logIn(EMAIL, PW);
        // Keeps the cookie to check, after logout, that its session is gone.
        String cookie = server.state().liveSessionsOf(id).get(0).id;
        MyProfileActivity_ profile = start(MyProfileActivity_.class, new Intent(app, MyProfileActivity_.class));
        click(profile, R.id.btn_logout);
        waitForStart(profile, LoginActivity_.class);

        LoginActivity_ login = next(profile, LoginActivity_.class);
        waitUntil("the login form", () -> formShown(login));
        // Logging out ended the session on the server.
        assertNull(server.state().session(cookie));
        // Even were the server to keep the session, the app no longer holds its cookie.
        server.state().sessions().get(cookie).ended = false;
        // The next launch still shows the login form rather than the map.
        loginForm();
    }
}
