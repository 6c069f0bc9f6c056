/*
 * Camera barcode-scanning activity. initialize sets fonts and the IMEI safety link. If the camera
 * permission is granted it starts the scanner at once; otherwise it requests the permission and
 * starts the scanner from the permission callback. The CaptureManager created then receives the
 * lifecycle calls, each guarded because it stays null until the camera is allowed. The activity is
 * also registered on the Otto bus for its lifetime, and it offers a manual-entry screen and a back
 * button.
 */
package com.melrolia.android.lilo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresPermission;
import androidx.core.app.ActivityCompat;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_scan_barcode)
public class ScanBarcodeActivity extends Activity {

    @ViewById(R.id.tv_title)
    TextView titleView;

    @ViewById(R.id.tv_imei_safety)
    TextView imeiSafetyView;

    @ViewById(R.id.tv_instructions)
    TextView instructionsView;

    @ViewById(R.id.zxing_barcode_scanner)
    CompoundBarcodeView barcodeScannerView;

    @ViewById(R.id.btn_input)
    Button inputButton;

    @Bean
    OttoBus bus;

    /**
     * Null until setupBarcodeScanner runs, which happens only after the camera permission is
     * granted.
     */
    private CaptureManager capture;
    /**
     * Kept from onCreate because setupBarcodeScanner can run later from the permission callback
     * and still needs it to restore the capture state.
     */
    private Bundle savedInstanceState;

    /**
     * Matched in onRequestPermissionsResult so that results of other requests are ignored.
     */
    private static final int CAMERA_REQUEST_CODE = 1234;

    @AfterViews
    void initialize() {
        // Configure status bar
        Utils.getInstance().configureStatusBar(this);

        // Set font
        FontManager fontManager = FontManager.getInstance();
        Typeface typefaceSimplyRounded = fontManager.getFont(this, Font.SIMPLY_ROUNDED);
        if (typefaceSimplyRounded != null)
            titleView.setTypeface(typefaceSimplyRounded);

        // IMEI Safety
        imeiSafetyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the IMEI safety page in the in-app web view
                WebViewSideMenuActivity_.intent(ScanBarcodeActivity.this).extra("url", "https://www.vendor.example/faq/topics/imei-safety?app=1").extra("title", getString(R.string.lbl_title_support)).start();
            }
        });

        // Check camera permission at runtime
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            // Request for permission for camera
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQUEST_CODE);

            // Return immediately
            return;
        }

        setupBarcodeScanner();
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    private void setupBarcodeScanner() {
        // Camera settings are changed before the CaptureManager is built on this view.
        barcodeScannerView.getBarcodeView().getCameraSettings().setScanInverted(false);
        barcodeScannerView.getBarcodeView().getCameraSettings().setFocusMode(CameraSettings.FocusMode.MACRO);

        capture = new CaptureManager(this, barcodeScannerView);
        // Reads scan options from the launching intent and restores any saved state before
        // decoding starts.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Click(R.id.zxing_barcode_scanner)
    void triggerAutoFocus() {
        Log.i("INFO", "auto focus trigger");
    }

    @Click(R.id.btn_input)
    void openInputIMEIScreen() {
       InputIMEIActivity_.intent(this).start();
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.savedInstanceState = savedInstanceState;

        bus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (capture != null)
            capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (capture != null)
            capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When permission was never granted there is no capture to release.
        if (capture != null)
            capture.onDestroy();

        bus.unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (capture != null)
            capture.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; only keys it does not consume reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            // Only one permission is requested, so index 0 is the camera. An empty result, as when
            // the request is interrupted, or a denial skips setup.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupBarcodeScanner();
            }
        }
    }
}
