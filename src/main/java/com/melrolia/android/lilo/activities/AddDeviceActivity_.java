/*
 * Wires AddDeviceActivity to its layout. onCreate registers the activity with a notifier of its
 * own, and each setContentView overload fires that notifier. onViewChanged then looks up the title
 * and the three buttons, attaches click handlers that call the parent's methods, and runs
 * initialize(). onActivityResult passes scanner results to onScanResult, and the nested
 * IntentBuilder_ builds intents aimed at this class and picks how to launch them. The listener has
 * to be registered before setContentView; otherwise no onViewChanged call arrives, the views stay
 * unbound and initialize() never runs.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views, the three button clicks and the scan result for AddDeviceActivity, then calls
 * initialize() once views exist. Start it through intent(...) so that this class is the one
 * launched.
 */
public final class AddDeviceActivity_
    extends AddDeviceActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per activity instance; init_ adds this activity as its listener while it is the
     * current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance's own notifier is current while init_ registers the listener; the previous
        // one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the views and then calls initialize().
        setContentView(R.layout.activity_add_device);
    }

    /**
     * Lookup that onViewChanged uses; findViewById returns null for an id that is not in the
     * layout, hence the null checks there.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Only registers the listener; this screen reads no intent extras, unlike
     * DeviceProfileActivity_, whose init_ also injects them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload notifies only after super has installed the layout, so lookups in
     * onViewChanged see the new views; calling setContentView a second time rebinds the views and
     * runs initialize() again.
     */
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

    /**
     * Same as the resource overload, for a view built in code.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Use the overload that matches the caller, so that a later startForResult returns the result
     * to that fragment or activity.
     */
    public static AddDeviceActivity_.IntentBuilder_ intent(Context context) {
        return new AddDeviceActivity_.IntentBuilder_(context);
    }

    public static AddDeviceActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AddDeviceActivity_.IntentBuilder_(fragment);
    }

    public static AddDeviceActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AddDeviceActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Binds titleView first and calls initialize() last, so the title view already exists when
     * initialize() sets its typeface; the three buttons are kept local because nothing else needs
     * them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        View view_btn_scan = hasViews.internalFindViewById(R.id.btn_scan);
        View view_btn_input = hasViews.internalFindViewById(R.id.btn_input);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        // A layout without one of these ids gets no listener for it instead of a crash.
        if (view_btn_scan!= null) {
            view_btn_scan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddDeviceActivity_.this.scanBarcode();
                }

            }
            );
        }
        if (view_btn_input!= null) {
            view_btn_input.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddDeviceActivity_.this.inputIMEI();
                }

            }
            );
        }
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddDeviceActivity_.this.goBack();
                }

            }
            );
        }
        initialize();
    }

    /**
     * Example: a scan started with SCAN_REQUEST_CODE 1 comes back here with requestCode 1 and
     * reaches onScanResult, which ignores a cancelled or empty result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request code is routed; other results reach only super.
        switch (requestCode) {
            case SCAN_REQUEST_CODE:
                onScanResult(resultCode, data);
                break;
        }
    }

    /**
     * Builds on the library's ActivityIntentBuilder: each constructor sets the launching context
     * and the target class, and sets at most one of the two fragment fields, which decides how
     * startForResult launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddDeviceActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddDeviceActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since getActivity() supplies the launching context.
            super(fragment.getActivity(), AddDeviceActivity_.class);
            fragment_ = fragment;
        }

        /**
         * For AndroidX fragments; the result then goes to that fragment's own onActivityResult
         * rather than to its activity's.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AddDeviceActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment, then platform fragment, then activity, then plain context; a plain
            // context cannot receive a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the launching context for any steps chained after the start.
            return new PostActivityStarter(context);
        }

    }

}
