/*
 * A subclass of ProfileActionView that inflates view_profile_action into itself, binds the title
 * and runs initialize to apply the padding. The constructor registers the view on its own
 * notifier. onFinishInflate inflates once and notifies, which triggers onViewChanged. build
 * invokes onFinishInflate for instances created in code.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.view.View;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileActionView_
    extends ProfileActionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes later onFinishInflate calls skip inflation and setup.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileActionView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Without this call a code-built view has no children and no padding.
     */
    public static ProfileActionView build(Context context) {
        ProfileActionView_ instance = new ProfileActionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_profile_action, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers on this view's notifier only, then puts back the previous one.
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
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        // Applies the padding after the title is bound.
        initialize();
    }

}
