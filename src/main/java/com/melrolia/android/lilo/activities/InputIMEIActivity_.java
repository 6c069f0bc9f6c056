/*
 * Completes InputIMEIActivity at runtime: assigns the shared manager beans and the imei extra,
 * looks up the views once the layout is set, wires the next and back buttons, and then calls
 * initialize(). onCreate follows a fixed order so that the bus bean exists before the base class
 * registers with it. The two bus handlers are re-declared with @Subscribe, because Otto looks for
 * handlers only among the methods declared on the registered object's own class. The nested
 * builder creates the launch intent and carries the optional imei extra.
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

public final class InputIMEIActivity_ extends InputIMEIActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Key shared by injectExtras_ and the builder's imei(), so both sides agree on the extra name.
     */
    public static final String IMEI_EXTRA = "imei";

    /**
     * Receives this activity as a listener in init_ and notifies it after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes registerOnViewChangedListener in init_ attach
        // to it. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate, because the base onCreate calls bus.register and would
        // otherwise dereference a null bus.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so views are bound and initialize() runs
        // only after the base onCreate has registered with the bus.
        setContentView(R.layout.activity_input_imei);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
     * Each overload notifies after the content is set, so any new content rebinds the view fields
     * and runs initialize() again.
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
        // findViewById returns null for ids absent from the layout, so the listeners below are
        // attached only when their view exists.
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        instructionView = hasViews.internalFindViewById(R.id.tv_instruction);
        nextButton = hasViews.internalFindViewById(R.id.btn_next);
        IMEINumberEditTextView = hasViews.internalFindViewById(R.id.cet_imei_number);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    next();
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
        // Runs the base class's @AfterViews setup once every view field is assigned.
        initialize();
    }

    private void injectExtras_() {
        // Only keys present in the bundle overwrite the field, so on first launch an intent
        // without imei leaves it null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IMEI_EXTRA)) {
                imei = extras_.getString(IMEI_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-reads the extra, but the edit box is not refilled because
        // initialize() is not called here.
        injectExtras_();
    }

    @Override
    @Subscribe
    public void onAddDevice(EventsManager.AddDeviceEvent addDeviceEvent) {
        super.onAddDevice(addDeviceEvent);
    }

    @Override
    @Subscribe
    public void onGetDevice(EventsManager.GetDeviceEvent getDeviceEvent) {
        super.onGetDevice(getDeviceEvent);
    }

    /**
     * Fluent builder targeting InputIMEIActivity_. The constructor used decides who starts the
     * activity in startForResult.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InputIMEIActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), InputIMEIActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), InputIMEIActivity_.class);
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
         * Sets the extra that injectExtras_ reads back to prefill the input.
         */
        public IntentBuilder_ imei(String imei) {
            return super.extra(IMEI_EXTRA, imei);
        }
    }
}
