/*
 * Wires the geofence editing screen to its views, helper singletons and launch extras, and offers
 * a builder to start it. onCreate makes its own view-change notifier current, injects helpers and
 * extras before the parent onCreate runs, and then sets the layout. That setContentView call fires
 * the notifier, and onViewChanged binds views, attaches click handlers, finds the map fragment and
 * finally calls initialize. Extras are read again whenever setIntent supplies a new intent.
 * Callers build the launching intent with IntentBuilder_, whose setters write the same keys that
 * injectExtras_ reads.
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

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.extra.WorkaroundMapFragment;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.DataManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;
import com.melrolia.android.lilo.models.Geofence;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeofenceActivity_ extends GeofenceActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters and injectExtras_; if one side changes alone, the
     * extra is no longer read.
     */
    public final static String DEVICE_ID_EXTRA = "deviceId";
    public final static String GEOFENCE_EXTRA = "geofence";
    public final static String IS_EDITING_EXTRA = "edit";
    /**
     * Collects the listeners registered during init_ and is notified by each setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while helpers are created and the activity registers itself,
        // then puts the previous one back. Extras are injected before super.onCreate, so the
        // parent can already see them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here triggers onViewChanged, so view fields and initialize only
        // become available after this call, not during super.onCreate.
        setContentView(R.layout.activity_geofence);
    }

    /**
     * Lookup used by onViewChanged; it returns null when the id is absent from the layout, which
     * is why each listener is attached only after a null check.
     */
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Must run before setContentView: registration has to precede the notify, or onViewChanged
     * would never be called.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        dataManager = DataManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the content rebinds the views and runs initialize
        // again.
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
        // Each field is null if its id is missing from the current layout.
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        radiusView = hasViews.internalFindViewById(R.id.tv_radius);
        radiusDisplayView = hasViews.internalFindViewById(R.id.tv_radius_display);
        activateView = hasViews.internalFindViewById(R.id.tv_activate);
        addressEditTextView = hasViews.internalFindViewById(R.id.et_address);
        locationEditTextView = hasViews.internalFindViewById(R.id.et_location_name);
        radiusSeekBar = hasViews.internalFindViewById(R.id.sb_radius);
        scrollView = hasViews.internalFindViewById(R.id.sv_parent);
        deleteGeofenceButton = hasViews.internalFindViewById(R.id.btn_delete_geofence);
        saveButton = hasViews.internalFindViewById(R.id.btn_save);
        activateSwitch = hasViews.internalFindViewById(R.id.s_switch);
        // The back view is kept only as a local because it needs nothing but a click handler.
        View backView = hasViews.internalFindViewById(R.id.ibtn_back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GeofenceActivity_.this.goBack();
                }

            });
        }
        if (deleteGeofenceButton!= null) {
            deleteGeofenceButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GeofenceActivity_.this.deleteGeofence();
                }

            });
        }
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GeofenceActivity_.this.saveGeofence();
                }

            });
        }
        if (addressEditTextView!= null) {
            addressEditTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GeofenceActivity_.this.searchAddress();
                }

            });
        }
        // The map is a platform (non-support) fragment found through getFragmentManager; the cast
        // throws if R.id.map holds a different fragment type.
        mapFragment = ((WorkaroundMapFragment) findNativeFragmentById(R.id.map));
        // Runs last, so initialize sees every bound view, the map fragment and the injected
        // extras.
        initialize();
    }

    private Fragment findNativeFragmentById(int id) {
        return getFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, deviceId, geofence and isEditing keep their current values. Each key is
        // applied only if present, so an intent carrying just deviceId leaves geofence untouched.
        if (extras_!= null) {
            if (extras_.containsKey(DEVICE_ID_EXTRA)) {
                deviceId = extras_.getString(DEVICE_ID_EXTRA);
            }
            if (extras_.containsKey(GEOFENCE_EXTRA)) {
                // The geofence arrives as a Serializable and is cast back; a value of another type
                // under this key throws ClassCastException.
                geofence = ((Geofence) extras_.getSerializable(GEOFENCE_EXTRA));
            }
            if (extras_.containsKey(IS_EDITING_EXTRA)) {
                isEditing = extras_.getBoolean(IS_EDITING_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects so a replacement intent updates the fields; for keys the new intent lacks,
        // values from the old one stay.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Only the place autocomplete request is routed to onRequestLocation; results for other
     * request codes go only to the parent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                onRequestLocation(resultCode, data);
                break;
        }
    }

    @Subscribe
    @Override
    public void onGetGeofence(EventsManager.GetGeofenceEvent response) {
        super.onGetGeofence(response);
    }

    @Subscribe
    @Override
    public void onAddGeofence(EventsManager.AddGeofenceEvent response) {
        super.onAddGeofence(response);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GeofenceActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, GeofenceActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), GeofenceActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), GeofenceActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launches through the most specific origin: support fragment first, then platform
         * fragment, then activity. A plain Context cannot receive results, so it falls back to
         * startActivity. For example, intent(appContext).startForResult(5) starts the screen, but
         * no result comes back for request code 5.
         */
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

        /**
         * Each setter stores its value under the matching key constant and returns the builder for
         * chaining, e.g. intent(ctx).deviceId(id).isEditing(true).start().
         */
        public GeofenceActivity_.IntentBuilder_ deviceId(String deviceId) {
            return super.extra(DEVICE_ID_EXTRA, deviceId);
        }

        public GeofenceActivity_.IntentBuilder_ geofence(Geofence geofence) {
            return super.extra(GEOFENCE_EXTRA, geofence);
        }

        public GeofenceActivity_.IntentBuilder_ isEditing(boolean isEditing) {
            return super.extra(IS_EDITING_EXTRA, isEditing);
        }

    }

}
