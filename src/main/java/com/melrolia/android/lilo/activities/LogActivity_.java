/*
 * Runs the log screen on top of LogActivity by filling in its collaborators, intent extras and
 * views and wiring its click handlers. onCreate first injects the managers and extras, then runs
 * the base onCreate, then sets the layout; setting the layout notifies onViewChanged, which binds
 * views, attaches listeners, finds the map fragment and finally calls initialize(). The nested
 * IntentBuilder_ writes the same extra keys that injectExtras_ reads, so callers and the activity
 * agree on the names. setIntent re-reads the extras, so a later intent updates the same fields.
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

import com.google.android.gms.maps.MapFragment;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;
import com.melrolia.android.lilo.models.Device;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LogActivity_
    extends LogActivity
    implements HasViews, OnViewChangedListener
{

    public final static String DEVICE_EXTRA = "device";
    public final static String DEVICE_FROM_NOTIF_EXTRA = "deviceFromNotif";
    public final static String LONGITUDE_EXTRA = "long";
    public final static String LATITUDE_EXTRA = "lat";
    /**
     * Per-activity notifier; it holds this activity as a listener, so any setContentView call
     * re-runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the listener registration in init_ goes to
        // onViewChangedNotifier_; the previous notifier is restored right after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the managers and extras are already set when
        // LogActivity's own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; this triggers onViewChanged and therefore
        // initialize().
        setContentView(R.layout.activity_log);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        logHeaderView = hasViews.internalFindViewById(R.id.tv_log_header);
        deviceNameView = hasViews.internalFindViewById(R.id.tv_device_name);
        startTextView = hasViews.internalFindViewById(R.id.et_start_date);
        vDivider = hasViews.internalFindViewById(R.id.v_divider);
        rlPanel = hasViews.internalFindViewById(R.id.rl_panel);
        View viewById_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        if (viewById_ibtn_back!= null) {
            viewById_ibtn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LogActivity_.this.goBack();
                }

            }
            );
        }
        if (startTextView!= null) {
            startTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LogActivity_.this.onStartDateClick();
                }

            }
            );
        }
        // Looks the map up in the platform fragment manager, not the support one; it is null when
        // no fragment has that id.
        mapFragment = ((MapFragment) findNativeFragmentById(R.id.map));
        // Runs last, so initialize() sees every bound view and the map fragment.
        initialize();
    }

    private Fragment findNativeFragmentById(int id) {
        return getFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // A key only overwrites its field when present, so absent extras leave earlier values (or
        // defaults) in place.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("device")) {
                device = ((Device) extras_.getSerializable("device"));
            }
            if (extras_.containsKey("deviceFromNotif")) {
                deviceFromNotif = ((Device) extras_.getSerializable("deviceFromNotif"));
            }
            if (extras_.containsKey("long")) {
                // The builder stores the boxed Double as a Serializable, which is why it is read
                // back with getSerializable and cast.
                longitude = ((Double) extras_.getSerializable("long"));
            }
            if (extras_.containsKey("lat")) {
                latitude = ((Double) extras_.getSerializable("lat"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injecting here makes a newly delivered intent replace the fields for each key it
        // carries.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Subscribe
    @Override
    public void onGetDeviceLogs(EventsManager.GetDeviceLogsEvent event) {
        super.onGetDeviceLogs(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these two fragment fields is set, depending on which constructor was
         * used; startForResult uses them to pick who launches.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LogActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LogActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LogActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ device(Device device) {
            // Key strings here must stay equal to the ones read in injectExtras_ and the
            // DEVICE_EXTRA-style constants.
            return super.extra("device", device);
        }

        public IntentBuilder_ deviceFromNotif(Device deviceFromNotif) {
            return super.extra("deviceFromNotif", deviceFromNotif);
        }

        public IntentBuilder_ longitude(Double longitude) {
            return super.extra("long", longitude);
        }

        public IntentBuilder_ latitude(Double latitude) {
            return super.extra("lat", latitude);
        }

    }

}
