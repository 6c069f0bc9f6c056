package com.melrolia.android.lilo.managers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.hbb20.CountryCodePicker;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.activities.EditDeviceProfileActivity_;
import com.melrolia.android.lilo.activities.WebViewSideMenuActivity_;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Dialogs, permission checks, photo and call intents shared by the screens.
 */
public class UtilityManager {
    private static UtilityManager ourInstance = new UtilityManager();

    /**
     * Request codes the screens' onActivityResult and onRequestPermissionsResult handle: results 1
     * (gallery) and 2 (camera); permissions 128 (gallery), 129 (camera) and 130 (write). Location
     * uses the map's 123; the call permission has no handler, the user taps again.
     */
    private static final int REQUEST_CHOOSE_PHOTO = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int PERMISSION_CHOOSE_PHOTO = 128;
    private static final int PERMISSION_TAKE_PHOTO = 129;
    private static final int PERMISSION_WRITE = 130;
    private static final int PERMISSION_CALL = 131;
    private static final int PERMISSION_LOCATION = 123;

    /**
     * Absolute path of the file the camera was last asked to write, read back by the camera result
     * handlers.
     */
    public static String photoPath;

    public static UtilityManager getInstance() {
        return ourInstance;
    }

    private UtilityManager() {
    }

    /**
     * A message with an OK button.
     */
    public void createInstantDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A message whose OK button runs onOk. It cannot be cancelled, so onOk always runs.
     */
    public void createInstantDialog(Context context, String title, String message, final Callable<?> onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            onOk.call();
                        } catch (Exception e) {
                            Log.e("UtilityManager", "dialog action failed", e);
                        }
                    }
                })
                .show();
    }

    /**
     * A question with two buttons; it cannot be cancelled, so one of the two actions runs.
     */
    public void createInstantDialog(Context context, String title, String message, String positive, String negative,
                                    final Runnable onPositive, final Runnable onNegative) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositive.run();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegative.run();
                    }
                })
                .show();
    }

    /**
     * An error with a Help button that opens url in the in-app web view.
     */
    public void showNeedHelpDialog(final Activity activity, int titleResId, int messageResId, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton("Help", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewSideMenuActivity_.intent(activity).url(url)
                                .title(activity.getString(R.string.lbl_title_support)).start();
                    }
                })
                .show();
    }

    /**
     * Tells that the watch needs its mobile number and offers to open its profile editor.
     */
    public void showEditDeviceProfileDialog(final Activity activity, final Device device) {
        createInstantDialog(activity,
                activity.getString(R.string.lbl_title_watch),
                "The watch has no mobile number yet. Set it in the watch profile to call it.",
                activity.getString(R.string.set),
                activity.getString(android.R.string.cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        if (device != null) {
                            EditDeviceProfileActivity_.intent(activity).extra("deviceId", device.getDeviceId()).start();
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {

                    }
                });
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The full international number ("+" and country code from the picker, then the typed number),
     * or "" when nothing was typed. The picker drops what is not a digit, so text that is no number
     * is kept as typed, for the callers' phone-number check to refuse.
     */
    public String getProvidedPhoneNumber(ClearableEditTextView editTextView, CountryCodePicker picker) {
        String typed = editTextView.getText().toString().trim();
        if (typed.isEmpty()) {
            return "";
        }
        if (!typed.matches("[0-9+()\\-. ]*")) {
            return "+" + picker.getSelectedCountryCode() + typed;
        }
        return picker.getFullNumberWithPlus();
    }

    public String getDateString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Lets the user choose between the gallery and the camera. Without the needed permission it is
     * requested (128 or 129), and the screen dispatches the intent once it is granted.
     */
    public void showPhotoPicker(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Choose from gallery", "Take a photo"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_CHOOSE_PHOTO)) {
                                dispatchChoosePhotoIntent(activity);
                            }
                        } else if (hasPermission(activity, Manifest.permission.CAMERA, PERMISSION_TAKE_PHOTO)) {
                            dispatchTakePictureIntent(activity);
                        }
                    }
                })
                .show();
    }

    public void dispatchChoosePhotoIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
    }

    /**
     * Asks the camera to write a new file in the app's pictures folder, shared through the app's
     * FileProvider, and keeps its path in photoPath.
     */
    public void dispatchTakePictureIntent(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        File photo = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getAbsolutePath();

        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public boolean hasCallPermission(Activity activity) {
        return hasPermission(activity, Manifest.permission.CALL_PHONE, PERMISSION_CALL);
    }

    public void callMobile(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Fine or coarse location is enough.
     */
    public boolean hasLocationPermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                PERMISSION_LOCATION);
        return false;
    }

    /**
     * From Android 10 the app writes its own files without this permission.
     */
    public boolean hasWritePermission(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_WRITE);
    }

    /**
     * Level 0 (empty) to 4 (full) for the battery level-list: one per 20 percent, 80 and up is 4.
     */
    public int getBatteryFillLevel(int percent) {
        return Math.max(0, Math.min(80, percent)) / 20;
    }

    /**
     * True when permission is held; otherwise it is requested with requestCode.
     */
    private boolean hasPermission(Activity activity, String permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
