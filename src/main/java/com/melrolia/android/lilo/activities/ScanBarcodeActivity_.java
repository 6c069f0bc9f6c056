/*
 * Subclass of ScanBarcodeActivity that supplies its bus and views before the screen runs, and
 * opens the screen through an intent builder. onCreate installs a notifier of its own, registers
 * itself on it, fills the bus field, and only then runs the parent onCreate. The later
 * setContentView call fires onViewChanged, which looks up the views, attaches the click handlers
 * and calls initialize(). IntentBuilder_ builds an Intent for this class and starts it from a
 * Context or from either kind of Fragment.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.OttoBus_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanBarcodeActivity_
    extends ScanBarcodeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This activity is registered on it in init_. Every setContentView overload notifies it, so
     * views are bound whichever overload sets the layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is currently installed, so this
        // instance's notifier is swapped in first and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that bus is already set when the parent's onCreate code
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate has finished, so onViewChanged and
        // initialize() run after it.
        setContentView(R.layout.activity_scan_barcode);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ScanBarcodeActivity_ .IntentBuilder_ intent(Context context) {
        return new ScanBarcodeActivity_ .IntentBuilder_(context);
    }

    public static ScanBarcodeActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ScanBarcodeActivity_ .IntentBuilder_(fragment);
    }

    public static ScanBarcodeActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ScanBarcodeActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks the id, and the listeners below are
        // attached only to views that were found.
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        instructionsView = hasViews.internalFindViewById(R.id.tv_instructions);
        imeiSafetyView = hasViews.internalFindViewById(R.id.tv_imei_safety);
        inputButton = hasViews.internalFindViewById(R.id.btn_input);
        barcodeScannerView = hasViews.internalFindViewById(R.id.zxing_barcode_scanner);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        if (barcodeScannerView!= null) {
            barcodeScannerView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ScanBarcodeActivity_ .this.triggerAutoFocus();
                }

            }
            );
        }
        if (inputButton!= null) {
            inputButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ScanBarcodeActivity_ .this.openInputIMEIScreen();
                }

            }
            );
        }
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ScanBarcodeActivity_ .this.goBack();
                }

            }
            );
        }
        // initialize() runs last, after every view field and click handler is in place.
        initialize();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ScanBarcodeActivity_ .IntentBuilder_> {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ScanBarcodeActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ScanBarcodeActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ScanBarcodeActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        /**
         * Picks the launcher in order of preference: the support fragment, then the framework
         * fragment, then an Activity context. A context that is not an Activity starts the screen
         * with plain startActivity, so requestCode is dropped and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
