/*
 * Runtime companion of InputMobileActivity: fills the four extra fields and the manager beans
 * before the base onCreate runs, binds the views and click listeners when the layout is set, and
 * then calls initialize(). onSetMobileNo is re-declared with @Subscribe because Otto looks for
 * handlers only among the methods declared on the registered object's own class. The nested
 * builder stores the mobileNumber, sosName, sosNumber and deviceId extras under the same keys that
 * injectExtras_ reads, so a caller builds the intent with it and the screen receives the values on
 * creation.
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
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that performs the injection declared on InputMobileActivity. Start this class, because
 * the base class alone leaves the beans, views and the extras unset.
 */
public final class InputMobileActivity_ extends InputMobileActivity
        implements HasViews, OnViewChangedListener {

    public static final String MOBILE_NUMBER_EXTRA = "mobileNumber";

    public static final String SOS_NAME_EXTRA = "sosName";

    public static final String SOS_NUMBER_EXTRA = "sosNumber";

    public static final String DEVICE_ID_EXTRA = "deviceId";

    /**
     * Receives this activity as a listener in init_ and notifies it after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes init_ register the activity with it. The
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, because the base onCreate registers with the bus and the bus
        // field must already be set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the views and runs initialize() to fill the boxes.
        setContentView(R.layout.activity_input_mobile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Assigns the four beans from each class's getInstance_, with this activity as context, and
     * then reads the extras.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each overload notifies after the content is set, so views are rebound and initialize() runs
     * again for any new content.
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
        // Binds all eight view fields. Ids absent from the layout yield null, and listeners are
        // attached only to views that exist.
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        mobileView = hasViews.internalFindViewById(R.id.tv_mobile);
        sosNameView = hasViews.internalFindViewById(R.id.tv_sos_name);
        sosNumberView = hasViews.internalFindViewById(R.id.tv_sos_number);
        mobileEditTextView = hasViews.internalFindViewById(R.id.cet_mobile);
        sosNameEditTextView = hasViews.internalFindViewById(R.id.cet_sos_name);
        sosNumberEditTextView = hasViews.internalFindViewById(R.id.cet_sos_number);
        saveButton = hasViews.internalFindViewById(R.id.btn_save);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    save();
                }
            });
        }
        if (view_ibtn_back != null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
        // Called last, after every view field is assigned, since initialize() sets fonts and text
        // on the edit boxes.
        initialize();
    }

    private void injectExtras_() {
        // On first launch, keys missing from the bundle leave their fields null, and save() then
        // treats those fields as changed.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MOBILE_NUMBER_EXTRA)) {
                mobileNumber = extras_.getString(MOBILE_NUMBER_EXTRA);
            }
            if (extras_.containsKey(SOS_NAME_EXTRA)) {
                sosName = extras_.getString(SOS_NAME_EXTRA);
            }
            if (extras_.containsKey(SOS_NUMBER_EXTRA)) {
                sosNumber = extras_.getString(SOS_NUMBER_EXTRA);
            }
            if (extras_.containsKey(DEVICE_ID_EXTRA)) {
                deviceId = extras_.getString(DEVICE_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent updates the extra fields, but the edit boxes are not refilled,
        // because initialize() does not run again.
        injectExtras_();
    }

    /**
     * Kept so the bus can find the handler on this class. It only delegates.
     */
    @Override
    @Subscribe
    public void onSetMobileNo(EventsManager.SetDeviceMobileNumberEvent setMobileNumberEvent) {
        super.onSetMobileNo(setMobileNumberEvent);
    }

    /**
     * Builder for launching InputMobileActivity_. The constructor records whether a fragment or a
     * plain context starts it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InputMobileActivity_.class);
        }

        /**
         * The context comes from the fragment's activity, while the fragment itself is kept to
         * start the activity for a result.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), InputMobileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), InputMobileActivity_.class);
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
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode ,lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under the key injectExtras_ reads. Extras left unset leave
         * the matching base fields null.
         */
        public IntentBuilder_ mobileNumber(String mobileNumber) {
            return super.extra(MOBILE_NUMBER_EXTRA, mobileNumber);
        }

        public IntentBuilder_ sosName(String sosName) {
            return super.extra(SOS_NAME_EXTRA, sosName);
        }

        public IntentBuilder_ sosNumber(String sosNumber) {
            return super.extra(SOS_NUMBER_EXTRA, sosNumber);
        }

        public IntentBuilder_ deviceId(String deviceId) {
            return super.extra(DEVICE_ID_EXTRA, deviceId);
        }
    }
}
