/*
 * Shows a screen with a title in the rounded font and a back button that leaves it.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pin)
public class PINActivity extends Activity {

    @ViewById(R.id.tv_description)
    TextView descriptionView;

    @ViewById(R.id.tv_title)
    TextView titleView;

    @AfterViews
    void initialize() {

        Utils.getInstance().configureStatusBar(this);

        // The font lookup may return null; the title then keeps its default typeface.
        Typeface typeface = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
    }

    /**
     * The back button behaves like the system back key.
     */
    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

}
