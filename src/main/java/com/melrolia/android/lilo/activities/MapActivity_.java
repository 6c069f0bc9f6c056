/*
 * Sets up the map screen around the base MapActivity: onCreate injects the application, bus and
 * managers, reads showDevices from the intent and calls afterInject(), all before the base
 * onCreate. It then inflates activity_map. The notifier then calls onViewChanged, which binds
 * views, attaches eleven click handlers, finds the map fragment and finally calls initialize().
 * The per-instance OnViewChangedNotifier is the static current notifier only while init_ registers
 * this activity. Bus events reach the base handlers through @Subscribe re-declarations here.
 * IntentBuilder_ writes showDevices under the key injectExtras_ reads and picks the start route.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.MapFragment;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.application.LiloApp_;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.DataManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;
import com.melrolia.android.lilo.views.MarkerView;
import com.melrolia.android.lilo.views.NotificationIconView;
import com.melrolia.android.lilo.views.ProfileListView;
import com.melrolia.android.lilo.views.ProfileView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapActivity_
    extends MapActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key written by IntentBuilder_.showDevices and read by injectExtras_; both sides depend
     * on this one value.
     */
    public final static String SHOW_DEVICES_EXTRA = "showDevices";
    /**
     * Receives this activity's registration in init_; each setContentView overload notifies
     * through it, so onViewChanged runs again on every content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so the registration inside init_ attaches to this
        // instance's notifier; the previous one is saved for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so injected managers and showDevices are set when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Last step: notifying from here triggers onViewChanged, binding views and calling
        // initialize().
        setContentView(R.layout.activity_map);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The generic result is cast to the assignment's type, so a mismatched view class under an
        // id fails at that assignment.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Taken from the application's static accessor rather than built from this context like
        // the managers below.
        liloApp = LiloApp_.getInstance();
        bus = OttoBus_.getInstance_(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        dataManager = DataManager_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
        // Runs after managers and extras are set but before any layout exists, so view fields are
        // still null inside afterInject().
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is attached lets onViewChanged find the new views; a repeated
        // call rebinds and re-runs initialize().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MapActivity_.IntentBuilder_ intent(Context context) {
        return new MapActivity_.IntentBuilder_(context);
    }

    public static MapActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MapActivity_.IntentBuilder_(fragment);
    }

    public static MapActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MapActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave fields null; the null checks below skip listeners for
        // them.
        drawerLayout = hasViews.internalFindViewById(R.id.drawer_layout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        contentLayout = hasViews.internalFindViewById(R.id.content_layout);
        profileView = hasViews.internalFindViewById(R.id.profile_view);
        profileListView = hasViews.internalFindViewById(R.id.profile_list_view);
        notificationIconView = hasViews.internalFindViewById(R.id.v_notification_icon);
        markerTemplateView = hasViews.internalFindViewById(R.id.v_marker_template);
        rootView = hasViews.internalFindViewById(R.id.root_view);
        btnRefresh = hasViews.internalFindViewById(R.id.ibtn_refresh);
        btnDevices = hasViews.internalFindViewById(R.id.ibtn_devices);
        btnLocate = hasViews.internalFindViewById(R.id.ibtn_locate);
        // These menu views are held only as locals, used just to attach their listeners, unlike
        // the button fields above.
        View view_mb_map = hasViews.internalFindViewById(R.id.mb_map);
        View view_mb_my_profile = hasViews.internalFindViewById(R.id.mb_my_profile);
        View view_mb_add_device = hasViews.internalFindViewById(R.id.mb_add_device);
        View view_mb_store = hasViews.internalFindViewById(R.id.mb_store);
        View view_mb_support = hasViews.internalFindViewById(R.id.mb_support);
        View view_mb_emergency = hasViews.internalFindViewById(R.id.mb_emergency);
        View view_btn_down = hasViews.internalFindViewById(R.id.btn_down);
        if (view_mb_map!= null) {
            view_mb_map.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.mapMenuClicked();
                }


            }
            );
        }
        if (view_mb_my_profile!= null) {
            view_mb_my_profile.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.myProfileMenuClicked();
                }


            }
            );
        }
        // The mb_add_device view routes to watchesMenuClicked, so the id and the handler name
        // differ.
        if (view_mb_add_device!= null) {
            view_mb_add_device.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.watchesMenuClicked();
                }


            }
            );
        }
        if (view_mb_store!= null) {
            view_mb_store.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.storeMenuClicked();
                }


            }
            );
        }
        if (view_mb_support!= null) {
            view_mb_support.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.supportMenuClicked();
                }


            }
            );
        }
        if (view_mb_emergency!= null) {
            view_mb_emergency.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.emergencyMenuClicked();
                }


            }
            );
        }
        // btn_down is the control that calls hideProfileView.
        if (view_btn_down!= null) {
            view_btn_down.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.hideProfileView();
                }


            }
            );
        }
        // btnLocate calls switchMapView rather than a locate method.
        if (btnLocate!= null) {
            btnLocate.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.switchMapView();
                }


            }
            );
        }
        if (notificationIconView!= null) {
            notificationIconView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.openNotifications();
                }


            }
            );
        }
        if (btnDevices!= null) {
            btnDevices.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.openDeviceProfiles();
                }


            }
            );
        }
        if (btnRefresh!= null) {
            btnRefresh.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapActivity_.this.sync();
                }


            }
            );
        }
        // Looked up through the native FragmentManager and cast to MapFragment; a missing fragment
        // gives null, while a fragment of another class throws ClassCastException.
        mapFragment = ((MapFragment) findNativeFragmentById(R.id.map));
        // Called last so initialize() sees every view field, every listener and mapFragment
        // assigned.
        initialize();
    }

    private Fragment findNativeFragmentById(int id) {
        // Uses getFragmentManager, not a support manager, so only native fragments are found by
        // this id.
        return this.getFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // Null when the intent has no extras; showDevices then keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A key that is absent leaves showDevices unchanged; only a present key overwrites it.
            if (extras_.containsKey(SHOW_DEVICES_EXTRA)) {
                showDevices = extras_.getBoolean(SHOW_DEVICES_EXTRA);
            }
        }
    }

    /**
     * Extras from a later intent reach showDevices here; SideMenuActivity.onNewIntent calls this
     * when the map is brought back.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // Only showDevices can change here; views, listeners and afterInject() are not run again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    @Subscribe
    public void onGetUser(EventsManager.GetUserEvent event) {
        super.onGetUser(event);
    }

    @Override
    @Subscribe
    public void onGetDevices(EventsManager.GetDevicesEvent event) {
        super.onGetDevices(event);
    }

    @Override
    @Subscribe
    public void onSyncDevices(EventsManager.SyncDevicesEvent event) {
        super.onSyncDevices(event);
    }

    @Override
    @Subscribe
    public void onGetGeofences(EventsManager.GetGeofencesEvent event) {
        super.onGetGeofences(event);
    }

    @Override
    @Subscribe
    public void onMonitorDevice(EventsManager.MonitorDeviceEvent event) {
        super.onMonitorDevice(event);
    }

    @Override
    @Subscribe
    public void onNotificationCountResponse(EventsManager.NotificationCountReceivedEvent event) {
        super.onNotificationCountResponse(event);
    }

    @Override
    @Subscribe
    public void onDeleteDevice(EventsManager.DeleteDeviceEvent event) {
        super.onDeleteDevice(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MapActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, MapActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes the fragment's host activity as context, so the fragment must be attached or
            // getActivity() returns null.
            super(fragment.getActivity(), MapActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MapActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries support fragment first (no options bundle), then native fragment with
            // lastOptions, then an Activity context through ActivityCompat; a non-Activity context
            // falls back to startActivity, dropping requestCode so no result returns.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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
         * Writes the flag under SHOW_DEVICES_EXTRA and returns the builder for chaining;
         * intent(ctx).showDevices(true) leads injectExtras_ to set showDevices to true.
         */
        public MapActivity_.IntentBuilder_ showDevices(boolean showDevices) {
            return super.extra(SHOW_DEVICES_EXTRA, showDevices);
        }

    }

}
