/*
 * Activity class actually launched for the settings screen; it carries out what the parent's
 * annotations declare. Before the parent's onCreate, it fills the manager fields from their
 * singleton accessors and copies the deviceId extra from the intent. After setContentView, it
 * looks up every view, attaches listeners that call the parent's click and switch handlers, and
 * finally calls initialize. IntentBuilder_ lets a context or fragment start this screen with the
 * deviceId extra and an optional request code.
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
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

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

public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{


    public final static String DEVICE_ID_EXTRA = "deviceId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while init_ runs, so the listener registered
        // there is attached to it; the previous notifier is restored afterwards. Managers are set
        // before super.onCreate, because the parent registers on the bus there. setContentView
        // comes last, and its notification triggers onViewChanged and then initialize.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A view of the wrong type fails with ClassCastException at the field assignment.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dataManager = DataManager_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
    }

    /**
     * With no extras or no deviceId key, deviceId keeps its current value, null on first launch.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEVICE_ID_EXTRA)) {
                deviceId = extras_.getString(DEVICE_ID_EXTRA);
            }
        }
    }

    /**
     * Keeps deviceId in step with an intent replaced later, for example through onNewIntent
     * handling.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Every setContentView variant notifies listeners, so views are looked up again and initialize
     * runs again after each layout change.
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

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    public static SettingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SettingsActivity_.IntentBuilder_(fragment);
    }

    public static SettingsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SettingsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * A lookup returns null when the layout lacks the id; listeners are attached only to views
     * that were found. initialize is called last so it sees every field already assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        saveButton = hasViews.internalFindViewById(R.id.btn_save);
        doNotDisturbView = hasViews.internalFindViewById(R.id.tv_do_not_disturb);
        doNotDisturbSwitch = hasViews.internalFindViewById(R.id.s_do_not_disturb);
        startTimeView = hasViews.internalFindViewById(R.id.tv_start_time);
        endTimeView = hasViews.internalFindViewById(R.id.tv_end_time);
        startTimeValueView = hasViews.internalFindViewById(R.id.tv_start_time_value);
        endTimeValueView = hasViews.internalFindViewById(R.id.tv_end_time_value);
        incomingCallVolumeBar = hasViews.internalFindViewById(R.id.sb_incoming_call_volume);
        incomingCallVolumeTv = hasViews.internalFindViewById(R.id.tv_incoming_call_volume);
        callVolumeTv = hasViews.internalFindViewById(R.id.tv_call_volume);
        stWorkModeTv = hasViews.internalFindViewById(R.id.tv_stworkmode);
        callVolumeBar = hasViews.internalFindViewById(R.id.sb_call_volume);
        locationUpdatesBar = hasViews.internalFindViewById(R.id.sb_location_update_frequency);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        if (startTimeValueView!= null) {
            startTimeValueView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.selectStartTime();
                }

            }
            );
        }
        if (endTimeValueView!= null) {
            endTimeValueView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.selectEndTime();
                }

            }
            );
        }
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.save();
                }

            }
            );
        }
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.goBack();
                }

            }
            );
        }
        if (doNotDisturbSwitch!= null) {
            doNotDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SettingsActivity_.this.switchDoNotDisturb(isChecked);
                }

            }
            );
        }
        initialize();
    }

    /**
     * Re-declared with the subscribe annotation so the bus handlers are annotated on the class
     * that is registered; they only delegate to the parent.
     */
    @Subscribe
    @Override
    public void onGetDeviceConfig(final EventsManager.GetDeviceConfigEvent event) {
        super.onGetDeviceConfig(event);
    }

    @Subscribe
    @Override
    public void onSetDeviceConfig(final EventsManager.SetDeviceConfigEvent event) {
        super.onSetDeviceConfig(event);
    }

    /**
     * Starts the settings screen from a context or from either fragment type; deviceId adds the
     * extra the screen needs for its API calls.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), SettingsActivity_.class);
            this.supportFragment = supportFragment;
        }

        /**
         * The launcher is chosen in order: support fragment (without launch options), platform
         * fragment, then an activity context; a non-activity context starts the screen with no
         * result, and the request code is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity originalActivity = ((Activity) context);
                        ActivityCompat.startActivityForResult(originalActivity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under the same key that injectExtras_ reads back into deviceId.
         */
        public SettingsActivity_.IntentBuilder_ deviceId(String deviceId) {
            return super.extra(DEVICE_ID_EXTRA, deviceId);
        }

    }

}
