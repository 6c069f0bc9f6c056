/*
 * Wires up the profile view. The constructor registers this object with its own notifier and fills
 * in the API and data manager singletons, and onFinishInflate inflates the profile layout once and
 * fires the notifier. onViewChanged then binds the nine child views, attaches the click listeners
 * and runs the parent's initialize. The build method gives code outside XML inflation the same
 * construct-then-inflate sequence.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.DataManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileView_ extends ProfileView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calling onFinishInflate here performs the inflation and binding that the framework would
     * otherwise trigger after XML inflation.
     */
    public static ProfileView build(Context context, AttributeSet attrs) {
        ProfileView_ instance = new ProfileView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps any later onFinishInflate call from inflating the layout into this view
        // again and rebinding the fields.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_profile, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The managers are injected while this view's notifier is current and before any child
        // view exists, so they are ready when initialize runs.
        apiManager = APIManager_.getInstance_(getContext());
        dataManager = DataManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dateView = (TextView) hasViews.internalFindViewById(R.id.tv_date);
        locationView = (TextView) hasViews.internalFindViewById(R.id.tv_location);
        profileNameView = (TextView) hasViews.internalFindViewById(R.id.tv_device_name);
        batteryValueView = (TextView) hasViews.internalFindViewById(R.id.tv_battery_level);
        position = (TextView) hasViews.internalFindViewById(R.id.tv_position);
        profileActionsView = (SnappingRecyclerView) hasViews.internalFindViewById(R.id.rv_actions);
        infoView = (ImageView) hasViews.internalFindViewById(R.id.iv_info);
        settingsView = (ImageView) hasViews.internalFindViewById(R.id.iv_settings);
        batteryFillView = (ImageView) hasViews.internalFindViewById(R.id.iv_battery_level);
        // Each listener is attached only if the layout contains that view. The info icon and the
        // device name both open the info screen.
        if (infoView!= null) {
            infoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayInfo();
                }
            });
        }
        if (profileNameView!= null) {
            profileNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayInfo();
                }
            });
        }
        if (settingsView!= null) {
            settingsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    displaySettings();
                }
            });
        }
        // Runs last so that initialize sees every bound field and the click listeners are already
        // in place.
        initialize();
    }

}
