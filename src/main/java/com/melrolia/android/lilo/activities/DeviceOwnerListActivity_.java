/*
 * Subclass of DeviceOwnerListActivity that fills its managers and intent extras, binds its views
 * and back button, and supplies an intent builder with typed setters for the device id and owner
 * list. In onCreate, init_ sets the managers and injects the extras before the parent's onCreate,
 * and only then is the layout set, whose notification runs onViewChanged and so initialize. The
 * two extra keys are shared by the builder, which writes them, and injectExtras_, which reads
 * them. The onDeviceOwnersReceived override re-declares the Otto handler here and delegates to the
 * parent.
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
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.DataManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;
import com.melrolia.android.lilo.models.DeviceOwner;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceOwnerListActivity_
    extends DeviceOwnerListActivity
    implements HasViews, OnViewChangedListener
{

    public static final String DEVICE_ID_EXTRA = "deviceId";
    public static final String DEVICE_OWNERS_EXTRA = "owners";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ and super.onCreate run, then restores the
        // previous one, so the registration in init_ attaches only here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers the setContentView override, whose notification runs onViewChanged and then
        // initialize.
        setContentView(R.layout.activity_device_owner_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Extras are injected last, and all of this runs before super.onCreate, so deviceId and
     * deviceOwners are set before initialize reads them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        dataManager = DataManager_.getInstance_(this);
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

    public static DeviceOwnerListActivity_ .IntentBuilder_ intent(Context context) {
        return new DeviceOwnerListActivity_ .IntentBuilder_(context);
    }

    public static DeviceOwnerListActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new DeviceOwnerListActivity_ .IntentBuilder_(fragment);
    }

    public static DeviceOwnerListActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DeviceOwnerListActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Binds the three fields and the back button's handler, then calls initialize; views missing
     * from the layout stay null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        deviceOwnerListView = hasViews.internalFindViewById(R.id.rv_device_owner_list);
        refreshLayout = hasViews.internalFindViewById(R.id.refresh_layout);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            }
            );
        }
        initialize();
    }

    /**
     * A missing bundle or key leaves the field as it was, so on first launch with no owners extra
     * deviceOwners stays null and the parent fetches from the server.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEVICE_ID_EXTRA)) {
                deviceId = extras_.getString(DEVICE_ID_EXTRA);
            }
            if (extras_.containsKey(DEVICE_OWNERS_EXTRA)) {
                // The list was stored as a Serializable, so it comes back untyped and is cast to
                // the list type without a check.
                deviceOwners = ((ArrayList<DeviceOwner> ) extras_.getSerializable(DEVICE_OWNERS_EXTRA));
            }
        }
    }

    /**
     * A new intent updates the extra fields, but nothing here reloads the list.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Otto handler re-declared on this class; it delegates to the parent's handler.
     */
    @Subscribe
    @Override
    public void onDeviceOwnersReceived(final EventsManager.GetDeviceOwnersEvent event) {
        super.onDeviceOwnersReceived(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DeviceOwnerListActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DeviceOwnerListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DeviceOwnerListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DeviceOwnerListActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order: support fragment, then platform fragment, then an Activity context; any
         * other context starts the activity with no result.
         */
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

        /**
         * Stores deviceId under the key injectExtras_ reads and returns this builder for chaining.
         */
        public DeviceOwnerListActivity_ .IntentBuilder_ deviceId(String deviceId) {
            return super.extra(DEVICE_ID_EXTRA, deviceId);
        }

        /**
         * The list goes in as a Serializable extra and comes back through getSerializable in
         * injectExtras_.
         */
        public DeviceOwnerListActivity_ .IntentBuilder_ deviceOwners(ArrayList<DeviceOwner> deviceOwners) {
            return super.extra(DEVICE_OWNERS_EXTRA, deviceOwners);
        }

    }

}
