package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * Start of pairing a watch: scan the barcode of its IMEI, or type the IMEI. A scanned code opens
 * the IMEI screen filled in.
 */
@EActivity(R.layout.activity_add_device)
public class AddDeviceActivity extends Activity {

    static final int SCAN_REQUEST_CODE = 1;

    @ViewById(R.id.tv_title)
    TextView titleView;

    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);

        Typeface typeface = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
    }

    @Click(R.id.btn_scan)
    void scanBarcode() {
        ScanBarcodeActivity_.intent(this).startForResult(SCAN_REQUEST_CODE);
    }

    @Click(R.id.btn_input)
    void inputIMEI() {
        InputIMEIActivity_.intent(this).start();
    }

    /**
     * The scanner returns the code in the zxing result extra; a cancelled scan does nothing.
     */
    @OnActivityResult(SCAN_REQUEST_CODE)
    void onScanResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            InputIMEIActivity_.intent(this).imei(data.getStringExtra(Intents.Scan.RESULT)).start();
        }
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }
}
