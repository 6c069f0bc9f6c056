/*
 * Drives the profile screen through Robolectric against the test server. Each test signs a user
 * in, opens the screen, edits its views and taps its buttons, then checks both the widgets and the
 * server-side State.User record. Small helpers wrap view lookups, clicks, the positive button of
 * the latest dialog and idling the main looper, so the tests read as user steps. signIn sets the
 * user field that open and the assertions read, so signIn must run before open. The photo tests
 * write a real PNG to disk and tell a loaded photo from the placeholder by its drawable type.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.hbb20.CountryCodePicker;
import com.melrolia.android.lilo.activities.ChangePasswordActivity_;
import com.melrolia.android.lilo.activities.ConfirmMobileActivity_;
import com.melrolia.android.lilo.activities.MyProfileActivity_;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import apiserver.State;

public class MyProfileTest extends LiloTestCase {

    /**
     * Credentials and number shared by signIn and the assertions. MOBILE is the full number with a
     * plus sign, which the country picker is expected to rebuild from the shown digits.
     */
    private static final String EMAIL = "ann@example.com", MOBILE = "+15550000001", PW = "secret123";

    /**
     * The server's record of the signed-in user. Tests set fields on it before open to shape what
     * the screen loads, such as gender, birthday and the confirmation flags. They read it back
     * afterwards to see what a save changed.
     */
    private State.User user;

    /** Ann, signed in through the app's APIManager (the cookie jar keeps the session). */
    private void signIn(boolean confirmed) throws Exception {
        // addUser returns an id that user() resolves to the record. The confirmed flag governs
        // both unverified marks: signIn(false) leaves both marks visible in
        // unverifiedMarksAskForANewCode.
        user = server.state().user(server.addUser(EMAIL, MOBILE, PW, "Ann", "Lee", confirmed));
        logInAs(EMAIL, PW);
    }

    /** My Profile, once GET user has filled it. */
    private MyProfileActivity_ open() {
        // start returns before the profile request is answered, so open waits until the email
        // field shows the server's address. It reads user.email when called, so a reopen after an
        // email change waits for the new address.
        MyProfileActivity_ a = start(MyProfileActivity_.class, new Intent(app, MyProfileActivity_.class));
        waitUntil("the profile", () -> field(a, R.id.cet_email).getText().toString().equals(user.email));
        return a;
    }

    /**
     * The generic findViewById is cast to ClearableEditTextView at this call, so an id of any
     * other view type throws ClassCastException.
     */
    private static ClearableEditTextView field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        // Sets the text on the inner field returned by getField, while the assertions read getText
        // from the outer view.
        field(a, id).getField().setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so a button without a
        // handler fails here rather than leaving a later wait to time out.
        assertTrue(a.findViewById(id).performClick());
    }

    /** Taps the positive button of the dialog shown last. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close keeps the next getLatestDialog call from returning this
        // one. DatePickerDialog is an AlertDialog, so ok also confirms the date picker.
        waitUntil("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void idle() {
        // Runs the tasks already queued on Robolectric's paused main looper. It is used where a
        // step only posts work and no server reply is involved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void profileShowsTheUserAndSavesEditedNamesGenderAndBirthday() throws Exception {
        signIn(true);
        // Set before open so the loaded profile carries them. The test expects FEMALE at spinner
        // position 1, and later expects position 0 to save as MALE.
        user.gender = "FEMALE";
        user.birthday = "1990-03-07";
        MyProfileActivity_ a = open();
        assertEquals("Ann", field(a, R.id.cet_first_name).getText().toString());
        assertEquals("Lee", field(a, R.id.cet_last_name).getText().toString());
        assertEquals(MOBILE, ((CountryCodePicker) a.findViewById(R.id.ccp_mobile)).getFullNumberWithPlus());
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinner_gender)).getSelectedItemPosition());
        assertEquals("1990-03-07", ((TextView) a.findViewById(R.id.et_birthday)).getText().toString());
        assertFalse(shown(a, R.id.tv_email_unverified));
        assertFalse(shown(a, R.id.tv_mobile_unverified));

        type(a, R.id.cet_first_name, "Anna");
        ((Spinner) a.findViewById(R.id.spinner_gender)).setSelection(0);
        // Tapping the birthday field shows a DatePickerDialog. updateDate takes a zero-based
        // month, so (2001, 0, 2) is 2 January and the field must read 2001-01-02.
        click(a, R.id.et_birthday);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2001, 0, 2);
        ok();
        assertEquals("2001-01-02", ((TextView) a.findViewById(R.id.et_birthday)).getText().toString());
        click(a, R.id.btn_save);
        // Waiting for the success dialog orders the record checks after the save round trip. The
        // screen only finishes after ok confirms that dialog.
        waitForDialog(str(R.string.profile_success_dialog));
        assertEquals("Anna", user.firstName);
        assertEquals("MALE", user.gender);
        assertEquals("2001-01-02", user.birthday);
        ok();
        assertTrue(a.isFinishing());

        // A fresh activity loads the saved values from the server again, which shows they were
        // stored and not just kept in the old views.
        MyProfileActivity_ again = open();
        assertEquals("Anna", field(again, R.id.cet_first_name).getText().toString());
        assertEquals(0, ((Spinner) again.findViewById(R.id.spinner_gender)).getSelectedItemPosition());
        assertEquals("2001-01-02", ((TextView) again.findViewById(R.id.et_birthday)).getText().toString());
    }

    @Test
    public void saveWithoutEditsSendsNothingAndCloses() throws Exception {
        signIn(true);
        user.gender = "FEMALE";
        MyProfileActivity_ a = open();
        // Lets the main-thread work posted while loading run before Save, so the click sees the
        // screen fully loaded and unedited.
        idle();
        click(a, R.id.btn_save);
        // isFinishing is checked straight after the click, without waiting for any server reply,
        // so an unchanged profile must close at once.
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveBeforeTheUserHasLoadedSendsNothing() throws Exception {
        signIn(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is reported as absent only while the activity starts, so the load triggered
        // by start finds no connection. The original network info is restored before typing, so
        // the save click runs with a connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyProfileActivity_ a = start(MyProfileActivity_.class, new Intent(app, MyProfileActivity_.class));
        shadowOf(cm).setActiveNetworkInfo(online);
        type(a, R.id.cet_first_name, "Anna");
        type(a, R.id.cet_last_name, "Lee");
        type(a, R.id.cet_mobile, "5550000001");
        type(a, R.id.cet_email, EMAIL);
        click(a, R.id.btn_save);
        idle();
        // Every field now holds a valid value, yet the screen stays open and the server keeps the
        // old first name.
        assertFalse(a.isFinishing());
        assertEquals("Ann", user.firstName);
    }

    @Test
    public void invalidFieldsShowTheirMessageAndSendNothing() throws Exception {
        signIn(true);
        MyProfileActivity_ a = open();
        // Each row holds first name, email, mobile and the expected message. A blank in any of the
        // three required fields gives the same message, and a malformed address gives the email
        // message.
        String[][] cases = {
                {"", "ann@example.com", "5550000009", "Please fill out all the required fields."},
                {"Anna", "", "5550000009", "Please fill out all the required fields."},
                {"Anna", "ann@example.com", "", "Please fill out all the required fields."},
                {"Anna", "ann-at-example", "5550000009", "Please enter a valid email."},
        };
        for (String[] c : cases) {
            type(a, R.id.cet_first_name, c[0]);
            type(a, R.id.cet_email, c[1]);
            type(a, R.id.cet_mobile, c[2]);
            click(a, R.id.btn_save);
            // The expected dialog text is the title, the message and the button label joined by
            // newlines.
            assertEquals("Error\n" + c[3] + "\nOK", dialogText());
            // Closing each error dialog means the next case starts with no dialog showing.
            ok();
        }
        assertFalse(a.isFinishing());
        assertEquals("Ann", user.firstName);
        assertEquals(EMAIL, user.email);
        assertEquals(MOBILE, user.mobile);
    }

    @Test
    public void changedEmailGetsANewLinkAndATakenOneShowsAccountExists() throws Exception {
        // A second confirmed account already owns the address and the number that the signed-in
        // user will try to take.
        server.addUser("bob@example.com", "+15550000002", PW, "Bob", "Roe", true);
        signIn(true);
        MyProfileActivity_ a = open();
        type(a, R.id.cet_email, "bob@example.com");
        click(a, R.id.btn_save);
        // The server refuses the taken address and the app shows the account-exists message, and
        // the stored email stays unchanged.
        waitForDialog(str(R.string.error_acct_exists));
        ok();
        assertEquals(EMAIL, user.email);

        type(a, R.id.cet_email, "ann.new@example.com");
        click(a, R.id.btn_save);
        waitForDialog(str(R.string.profile_verify_email_dialog));
        assertEquals("ann.new@example.com", user.email);
        // A new address is stored unconfirmed, and the server records a confirm link for it.
        assertFalse(user.emailConfirmed);
        assertNotNull(server.lastLinkFor("ann.new@example.com", "confirm"));
        ok();
        assertTrue(a.isFinishing());
        // open waits on user.email, which is now the new address, and the reopened screen must
        // mark that address unverified.
        assertTrue(shown(open(), R.id.tv_email_unverified));
    }

    @Test
    public void changedMobileIsConfirmedWithTheNewCodeAndBadOnesShowTheirErrors() throws Exception {
        server.addUser("bob@example.com", "+15550000002", PW, "Bob", "Roe", true);
        signIn(true);
        MyProfileActivity_ a = open();
        // Entered without the country code; the picker adds it, so 5550000002 becomes the other
        // account's +15550000002 and must give the conflict error.
        type(a, R.id.cet_mobile, "5550000002");
        click(a, R.id.btn_save);
        waitForDialog(str(R.string.error_mobile_conflict));
        ok();
        // Letters fail with a literal validation message and a two-digit number gets the
        // contact-number error. None of the three attempts changes the stored mobile.
        type(a, R.id.cet_mobile, "abc");
        click(a, R.id.btn_save);
        waitForDialog("Please enter a valid mobile number.");
        ok();
        type(a, R.id.cet_mobile, "12");
        click(a, R.id.btn_save);
        waitForDialog(str(R.string.error_invalid_contact_no));
        ok();
        assertEquals(MOBILE, user.mobile);

        type(a, R.id.cet_mobile, "5550000003");
        click(a, R.id.btn_save);
        waitForDialog(str(R.string.profile_verify_number_dialog));
        assertEquals("+15550000003", user.mobile);
        assertFalse(user.mobileConfirmed);
        ok();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivityForResult can
        // still read its request code 3. The peeked intent is reused to start the confirm screen
        // and to deliver its result.
        Intent sent = shadowOf(a).peekNextStartedActivity();
        assertEquals(3, shadowOf(a).getNextStartedActivityForResult().requestCode);
        ConfirmMobileActivity_ confirm = start(ConfirmMobileActivity_.class, sent);
        // Types the code the server recorded for the new number, as a user would.
        type(confirm, R.id.cet_verification_code, server.lastCodeFor("+15550000003"));
        click(confirm, R.id.btn_confirm);
        waitForDialog(str(R.string.msg_mobile_verified));
        ok();
        assertTrue(user.mobileConfirmed);
        assertTrue(confirm.isFinishing());
        // Hands the confirm screen's result code back to the profile under the same intent, after
        // which the mobile mark must be hidden.
        shadowOf(a).receiveResult(sent, shadowOf(confirm).getResultCode(), null);
        assertFalse(shown(a, R.id.tv_mobile_unverified));
    }

    /** A PNG where the picker or the camera would have put it. */
    private static File image(File file) throws Exception {
        // Creates any missing parent folders, then writes a 60 by 40 RGB PNG with ImageIO. The
        // buffer starts zeroed, so the image is black.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The placeholder is a drawn shape: a bitmap is a loaded photo. */
    private static boolean photo(ImageView view) {
        // A null drawable or any non-bitmap drawable counts as no photo.
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void galleryPhotoIsPreviewedUploadedAndShownOnTheNextLoad() throws Exception {
        signIn(true);
        user.gender = "MALE"; // the spinner's own first pick then changes nothing
        MyProfileActivity_ a = open();
        ImageView photo = a.findViewById(R.id.iv_photo);
        click(a, R.id.btn_add);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser is the gallery route, and it asks for a permission with request
        // code 128.
        shadowOf(chooser).clickOnItem(0);
        assertEquals(128, shadowOf(a).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests by itself, so the test grants the
        // permission and calls onRequestPermissionsResult with the same code.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(128, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(a).peekNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The action is read from the peeked intent, and taking the entry then gives its request
        // code 1.
        assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // a gallery hands back a content:// URI: here the app's own FileProvider makes one
        File file = image(new File(app.getFilesDir(), "Pictures/picked.png"));
        // The authority is the package name plus .fileprovider. getUriForFile throws unless a
        // provider with that authority covers the file's folder.
        Uri picked = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil("the preview", () -> photo(photo));

        click(a, R.id.btn_save);
        // Upload and save are still under way, so the screen stays open right after the click.
        assertFalse(a.isFinishing());
        waitForDialog(str(R.string.profile_success_dialog));
        String url = user.image;
        assertNotNull(url);
        // The last path segment of the stored image URL names the file on the server, and a
        // non-empty byte array shows the PNG arrived.
        assertTrue(server.state().file(url.substring(url.lastIndexOf('/') + 1)).length > 0);
        ok();
        assertTrue(a.isFinishing());

        // A fresh screen must load the uploaded image from its URL and show it as a bitmap.
        ImageView shown = open().findViewById(R.id.iv_photo);
        waitUntil("the uploaded photo", () -> photo(shown));
    }

    @Test
    public void theCameraButtonOpensThePhotoChooserAndARefusedUploadIsAnError() throws Exception {
        signIn(true);
        user.gender = "MALE";
        MyProfileActivity_ a = open();
        click(a, R.id.ibtn_select_photo);
        // The image button opens the same chooser as btn_add, and item 1 is the camera route,
        // which requests permission with code 129.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(129, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        // The screen reads the picture from UtilityManager.photoPath after a camera result, so the
        // PNG goes there and the result carries no data.
        image(new File(UtilityManager.photoPath));
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        waitUntil("the preview", () -> photo(a.findViewById(R.id.iv_photo)));

        // With the user's only live session ended on the server, the upload is refused, so the
        // screen must show the upload error and stay open.
        server.state().liveSessionsOf(user.id).get(0).ended = true;
        click(a, R.id.btn_save);
        waitForDialog("An error occurred while uploading your photo.");
        assertFalse(a.isFinishing());
    }

    @Test
    public void cameraPhotoAsksForTheCameraAndPreviewsTheShot() throws Exception {
        signIn(true);
        MyProfileActivity_ a = open();
        click(a, R.id.btn_add);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(129, shadowOf(a).getLastRequestedPermission().requestCode);
        // Clearing the queued starts means the null check after the denial proves that the denial
        // started nothing.
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(129, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
        a.onRequestPermissionsResult(129, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent shot = shadowOf(a).peekNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The granted permission starts ACTION_IMAGE_CAPTURE with request code 2.
        assertEquals(2, shadowOf(a).getNextStartedActivityForResult().requestCode);
        image(new File(UtilityManager.photoPath));
        ImageView photo = a.findViewById(R.id.iv_photo);
        // A file already exists at photoPath, so leaving the placeholder after RESULT_CANCELED
        // shows that the result code decides, not the file.
        shadowOf(a).receiveResult(shot, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(photo(photo));
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        waitUntil("the preview", () -> photo(photo));
    }

    @Test
    public void unverifiedMarksAskForANewCode() throws Exception {
        signIn(false);
        MyProfileActivity_ a = open();
        assertTrue(shown(a, R.id.tv_email_unverified));
        assertTrue(shown(a, R.id.tv_mobile_unverified));
        // The outbox size before the taps, so the next two messages can be read by index.
        int sent = server.outbox().size();
        click(a, R.id.tv_email_unverified);
        waitForDialog(str(R.string.lbl_alert_email_verify));
        assertEquals(EMAIL, server.outbox().get(sent).to);
        ok();

        click(a, R.id.tv_mobile_unverified);
        waitForStart(a, ConfirmMobileActivity_.class);
        assertEquals(MOBILE, server.outbox().get(sent + 1).to);
        // The user id travels as a String extra and not as an int.
        assertEquals(String.valueOf(user.id), shadowOf(a).peekNextStartedActivity().getStringExtra("userId"));
        assertEquals(3, shadowOf(a).getNextStartedActivityForResult().requestCode);

        user.emailConfirmed = true; // a resend for a confirmed address is refused
        click(a, R.id.tv_email_unverified);
        // The refused resend is reported as a toast with the generic error text, not as a dialog.
        waitUntil("the error toast", () -> str(R.string.error_generic).equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buttonsReachChangePasswordAndLogout() throws Exception {
        signIn(true);
        MyProfileActivity_ a = open();
        click(a, R.id.btn_change_password);
        // Change password is a plain start, so the next started activity is read at once.
        assertEquals(ChangePasswordActivity_.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.btn_logout);
        // Logout starts the login screen only after some work, hence the wait before the flag on
        // its intent is read.
        waitForStart(a, com.melrolia.android.lilo.activities.LoginActivity_.class);
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("logout", false));
    }
}
