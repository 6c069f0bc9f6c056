/*
 * A side-menu screen that loads the url extra in a WebView, puts the title extra in the bar and
 * returns the screen extra as its current screen. SideMenuActivity compares that screen with the
 * clicked entry so the same page is not opened twice. initialize() extends the base setup with the
 * title font, JavaScript and a WebViewClient that routes links and shows a progress overlay while
 * a page loads.
 */
package com.melrolia.android.lilo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.enums.Screen;
import com.melrolia.android.lilo.extra.Constants;
import com.melrolia.android.lilo.managers.FontManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the web page of a menu entry (or a help page). Links to the app's own web hosts stay in
 * the page; any other link opens outside the app.
 */
@EActivity(R.layout.activity_webview_side_menu)
public class WebViewSideMenuActivity extends SideMenuActivity {

    @ViewById(R.id.web_view)
    WebView webView;

    @ViewById(R.id.ibtn_back)
    ImageButton btnBack;

    @ViewById(R.id.tv_title)
    TextView titleView;

    @ViewById(R.id.wv_progress)
    ContentLoadingProgressBar wvProgress;

    @ViewById(R.id.progress_container)
    FrameLayout progressContainer;

    @Extra("url")
    String url;

    @Extra("title")
    String title;

    /**
     * Null when the screen is started without it, as the help dialog does; no menu entry then
     * matches, so every entry opens a new page.
     */
    @Extra("screen")
    Screen screen;

    @AfterViews
    @Override
    void initialize() {
        // Base setup first: the status bar and the drawer toggle on the toolbar.
        super.initialize();

        Typeface typeface = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
        // A null title leaves the title empty.
        titleView.setText(title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                Uri uri = Uri.parse(link);
                // Returning false lets the WebView load the link itself; returning true means the
                // link was handed to another app through ACTION_VIEW.
                if (Constants.WEB_HOST.contains(uri.getHost())) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                // The overlay is shown at each page start and hidden when that page finishes.
                progressContainer.setVisibility(View.VISIBLE);
                wvProgress.show();
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                wvProgress.hide();
                progressContainer.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        // Back steps through the WebView's history first; only at the first page does it leave the
        // screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackPressed();
        }
    }

    @Override
    public Screen getCurrentScreen() {
        return screen;
    }
}
