/*
 * A subclass of ProfileListItemView that inflates view_profile_list_item into itself and binds its
 * four child views. Construction registers the view on its own notifier. The first onFinishInflate
 * inflates the layout and notifies, which runs onViewChanged. Unlike the sibling views, no setup
 * method follows the binding.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.view.View;

import com.melrolia.android.lilo.R;


import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileListItemView_
    extends ProfileListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps repeated onFinishInflate calls from inflating the children again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileListItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The only constructor takes just a Context, so views made in code need this factory to be
     * inflated.
     */
    public static ProfileListItemView build(Context context) {
        ProfileListItemView_ instance = new ProfileListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_profile_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier and restores the old one after registering.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        batteryFillView = hasViews.internalFindViewById(R.id.iv_battery_level);
        profilePicture = hasViews.internalFindViewById(R.id.iv_photo);
        batteryLevelView = hasViews.internalFindViewById(R.id.tv_battery_level);
        // Only the fields are assigned here, because the parent class declares no setup step.
        profileNameView = hasViews.internalFindViewById(R.id.tv_profile_name);
    }

}
