/*
 * Shows one photo full screen in a zoomable PhotoView and closes on the back button. The URL comes
 * from the "photo_url" intent extra, and the image is loaded in onResume. The system bars are
 * switched to immersive full screen once, in onCreate.
 */
package com.melrolia.android.lilo.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;
import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_photo_viewer)
public class FullscreenActivity extends AppCompatActivity {
    private static final String TAG = FullscreenActivity.class.getSimpleName();

    @ViewById(R.id.fullscreen_content)
    protected PhotoView mContentView;

    @ViewById(R.id.fullscreen_content_controls)
    protected View mControlsView;

    /**
     * Set from the intent extra before onCreate runs. It stays null when the extra is absent.
     */
    @Extra("photo_url")
    String photoUrl;

    @ViewById(R.id.ibtn_back)
    protected ImageButton btnBack;

    @ViewById(R.id.tv_error)
    protected TextView tvError;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_viewer);

        hideToolBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the photo is requested again after each return to the screen.
        // The disk cache lets Glide pick what to store. If the load fails, the img_error drawable
        // is shown instead.
        Glide.with(this)
                .asBitmap()
                .load(photoUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.img_error)
                .into(mContentView);
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    /**
     * Flips the flags rather than setting them. XOR inverts each bit, so a second call restores
     * the earlier state. Example: starting from 0 on API 18+, one call sets HIDE_NAVIGATION,
     * FULLSCREEN and IMMERSIVE, and the next call clears all three.
     */
    public void hideToolBar() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        // True when the IMMERSIVE bit is already set, because OR-ing in a bit that is present
        // leaves the value unchanged. The logged message describes what the flips below will do.
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
