/*
 * Subclass of ContactInfoActivity that supplies its wiring and is the class actually started.
 * onCreate assigns the managers and reads the deviceId and contact extras, then super.onCreate
 * registers the bus. setContentView then makes onViewChanged bind every view field, attach the
 * click listeners and call initialize. The static intent methods return IntentBuilder_, which
 * stores extras under the same keys that injectExtras_ reads.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.hbb20.CountryCodePicker;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.DataManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;
import com.melrolia.android.lilo.models.Contact;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactInfoActivity_ extends ContactInfoActivity
    implements HasViews, OnViewChangedListener
{

    public final static String CONTACT_EXTRA = "contact";
    public final static String DEVICE_ID_EXTRA = "deviceId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While super.onCreate runs, listener registrations go to this instance's notifier, and
        // the previous one is restored afterwards. The registration made in init_ therefore
        // reaches onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must come before super.onCreate, because the parent's onCreate calls bus.register
        // and bus is assigned only here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after setup, so onViewChanged, and with it initialize, always
        // sees the managers and extras already in place.
        setContentView(R.layout.activity_contact_info);
    }

    public<T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        dataManager = DataManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies the listener, so setting content again rebinds the
     * views and runs initialize again.
     */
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

    public static ContactInfoActivity_.IntentBuilder_ intent(Context context) {
        return new ContactInfoActivity_.IntentBuilder_(context);
    }

    public static ContactInfoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ContactInfoActivity_.IntentBuilder_(fragment);
    }

    public static ContactInfoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ContactInfoActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Fields are looked up by id. Click targets are null-checked, so a layout without one of them
     * simply gets no listener, and initialize runs last so it sees the bound views.
     */
    public void onViewChanged(HasViews hasViews) {
        saveButton = (Button) hasViews.internalFindViewById(R.id.btn_save);
        titleView = (TextView) hasViews.internalFindViewById(R.id.tv_title);
        nameView = (TextView) hasViews.internalFindViewById(R.id.tv_name);
        mobileView = (TextView) hasViews.internalFindViewById(R.id.tv_mobile);
        spinnerAvatar = (Spinner) hasViews.internalFindViewById(R.id.spinner_avatar);
        nameEditTextView = (ClearableEditTextView) hasViews.internalFindViewById(R.id.cet_name);
        mobileEditTextView = (ClearableEditTextView) hasViews.internalFindViewById(R.id.cet_mobile);
        divider = hasViews.internalFindViewById(R.id.v_divider);
        photoView = (ImageView) hasViews.internalFindViewById(R.id.iv_photo);
        deleteContactButton = (Button) hasViews.internalFindViewById(R.id.btn_delete_contact);
        picker = (CountryCodePicker) hasViews.internalFindViewById(R.id.ccp_mobile);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactInfoActivity_.this.save();
                }
            });
        }
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactInfoActivity_.this.goBack();
                }
            });
        }
        if (deleteContactButton!= null) {
            deleteContactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactInfoActivity_.this.deleteContact();
                }
            });
        }
        initialize();
    }

    /**
     * Only keys present in the extras overwrite the fields. Without a "contact" extra the field
     * stays null and the screen works in add mode.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEVICE_ID_EXTRA)) {
                deviceId = extras_.getString(DEVICE_ID_EXTRA);
            }
            if (extras_.containsKey(CONTACT_EXTRA)) {
                contact = ((Contact) extras_.getSerializable(CONTACT_EXTRA));
            }
        }
    }

    /**
     * A new intent refreshes deviceId and contact, but the form already built by initialize is not
     * rebuilt.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Subscribe
    public void onAddDeviceContactResponse(EventsManager.AddDeviceContactEvent event) {
        super.onAddDeviceContactResponse(event);
    }

    @Subscribe
    public void onSetDeviceMobileNumber(EventsManager.SetDeviceMobileNumberEvent event) {
        super.onSetDeviceMobileNumber(event);
    }

    @Subscribe
    public void onDeleteDeviceContactResponse(EventsManager.DeleteDeviceContactEvent event) {
        super.onDeleteDeviceContactResponse(event);
    }

    /**
     * Collects the extras for a ContactInfoActivity_ intent; deviceId and contact use the keys
     * "deviceId" and "contact".
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContactInfoActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ContactInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ContactInfoActivity_.class);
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

        /**
         * Returns the builder, so calls can be chained before start.
         */
        public ContactInfoActivity_.IntentBuilder_ deviceId(String deviceId) {
            return super.extra("deviceId", deviceId);
        }

        public ContactInfoActivity_.IntentBuilder_ contact(Contact contact) {
            return super.extra("contact", contact);
        }

    }

}
