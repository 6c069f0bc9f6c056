/*
 * Wires DeviceProfileActivity to its layout and its launch intent. onCreate registers the activity
 * with a notifier of its own and copies the deviceId extra into the parent's field. setContentView
 * then fires onViewChanged, which binds the name, list and refresh views, hooks up the back and
 * edit buttons and runs initialize(). Because init_ runs before setContentView, deviceId is
 * already set when initialize() runs. setIntent reads the extra again, and the nested
 * IntentBuilder_ writes it under the same key.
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
 * Binds the views, the deviceId extra and the two button clicks for DeviceProfileActivity, then
 * calls initialize() once views exist. Start it through intent(...) so that this class is the one launched.
 */
public final class DeviceProfileActivity_
    extends DeviceProfileActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's deviceId(...) and by injectExtras_, so the two agree; code that
     * puts the extra by hand must use this same string.
     */
    public final static String DEVICE_ID_EXTRA = "deviceId";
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
        setContentView(R.layout.activity_device_profile);
    }

    /**
     * Lookup that onViewChanged uses; findViewById returns null for an id that is not in the
     * layout.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Listener first, then extras, and both before super.onCreate and the layout; initialize() can
     * therefore rely on deviceId.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Reads from whatever getIntent() returns at that moment, so the same code serves both
     * onCreate and setIntent.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no key, deviceId keeps its previous value (null on first create); a
        // key that is present with a null value sets it to null.
        if (extras_!= null && extras_.containsKey(DEVICE_ID_EXTRA)) {
            deviceId = extras_.getString(DEVICE_ID_EXTRA);
        }
    }

    /**
     * Keeps deviceId in step when the intent is replaced; views already on screen are not
     * refreshed here, because initialize() is not called again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Each overload notifies after the layout is installed; a second setContentView rebinds the
     * views and runs initialize() again.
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

    /**
     * Starting through these builders launches this class, so extras injection and view binding
     * both happen.
     */
    public static DeviceProfileActivity_.IntentBuilder_ intent(Context context) {
        return new DeviceProfileActivity_.IntentBuilder_(context);
    }

    public static DeviceProfileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DeviceProfileActivity_.IntentBuilder_(fragment);
    }

    public static DeviceProfileActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DeviceProfileActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Binds the four views that initialize() uses before calling it; the back and edit buttons
     * stay local because nothing else needs them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        nameView = hasViews.internalFindViewById(R.id.tv_profile_name);
        recentNotificationsView = hasViews.internalFindViewById(R.id.tv_recent_notifs);
        notificationsView = hasViews.internalFindViewById(R.id.rv_notifications);
        refreshLayout = hasViews.internalFindViewById(R.id.refresh_layout);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        View view_btn_edit_profile = hasViews.internalFindViewById(R.id.btn_edit_profile);
        // A layout without one of these ids gets no listener for it instead of a crash.
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DeviceProfileActivity_.this.goBack();
                }

            }
            );
        }
        if (view_btn_edit_profile!= null) {
            view_btn_edit_profile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DeviceProfileActivity_.this.editProfile();
                }

            }
            );
        }
        initialize();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DeviceProfileActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DeviceProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since getActivity() supplies the launching context.
            super(fragment.getActivity(), DeviceProfileActivity_.class);
            fragment_ = fragment;
        }

        /**
         * When launched from an AndroidX fragment, the result goes back to that fragment.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DeviceProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Example: intent(ctx).deviceId("42").start() stores "42" under "deviceId", and on create
         * injectExtras_ reads it back into deviceId.
         */
        public DeviceProfileActivity_.IntentBuilder_ deviceId(String deviceId) {
            return super.extra(DEVICE_ID_EXTRA, deviceId);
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
