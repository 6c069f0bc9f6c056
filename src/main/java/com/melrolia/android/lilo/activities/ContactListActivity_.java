/*
 * Wires up ContactListActivity before its own setup runs: onCreate fills the bean fields and the
 * deviceId extra, lets the base class register on the bus, then sets the layout. Setting the
 * layout notifies onViewChanged, which looks up the views, attaches the add and back click
 * handlers and finally calls initialize. Static intent methods build the Intent that starts this
 * screen from a context or from either kind of fragment, with deviceId as an extra.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactListActivity_ extends ContactListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and IntentBuilder_.deviceId; it matches the extra name the base
     * class declares.
     */
    public final static String DEVICE_ID_EXTRA = "deviceId";
    /**
     * Per-instance notifier, so view-change callbacks reach only this activity's listeners.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener, then restores
        // the previous one so any other holder keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate, because the base onCreate calls bus.register and needs
        // bus already assigned.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes last: it triggers onViewChanged and so initialize, once beans and deviceId are in
        // place.
        setContentView(R.layout.activity_contact_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        dataManager = DataManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Every setContentView overload re-notifies, so views are looked up again and initialize runs
     * again after any later layout change.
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

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactListActivity_.IntentBuilder_ intent(Context context) {
        return new ContactListActivity_.IntentBuilder_(context);
    }

    public static ContactListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ContactListActivity_.IntentBuilder_(fragment);
    }

    public static ContactListActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ContactListActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        contactListView = hasViews.internalFindViewById(R.id.rv_contacts);
        refreshLayout = hasViews.internalFindViewById(R.id.refresh_layout);
        // The add and back buttons only get click handlers; a view missing from the layout is
        // skipped by the null checks below.
        View view_add = hasViews.internalFindViewById(R.id.ibtn_add);
        View view_back = hasViews.internalFindViewById(R.id.ibtn_back);
        if (view_add!= null) {
            view_add.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactListActivity_.this.addContact();
                }

            });
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactListActivity_.this.goBack();
                }

            });
        }
        // Called only after the three fields above are assigned, since initialize uses all of
        // them.
        initialize();
    }

    private void injectExtras_() {
        // With no extras or no deviceId key, deviceId keeps its current value, which is null on a
        // first launch.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEVICE_ID_EXTRA)) {
                deviceId = extras_.getString(DEVICE_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so deviceId follows a replacement intent.
        injectExtras_();
    }

    /**
     * Otto finds subscriber methods on the registered object's own class, so the handler is
     * declared again here and passes the event to the base class.
     */
    @Subscribe
    @Override
    public void onDeviceContactsReceived(EventsManager.GetDeviceContactsEvent event) {
        super.onDeviceContactsReceived(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContactListActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context; the fragment is kept so a result can
            // be returned to it.
            super(fragment.getActivity(), ContactListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ContactListActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in order: support fragment, platform fragment, activity. A plain
         * context cannot receive a result, so it starts the activity normally and requestCode goes
         * unused.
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
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id under the key that injectExtras_ reads.
         */
        public ContactListActivity_.IntentBuilder_ deviceId(String deviceId) {
            return super.extra(DEVICE_ID_EXTRA, deviceId);
        }

    }

}
