/*
 * A subclass of ProfileListView that inflates view_profile_list into itself, binds the header, the
 * add button and the list, and wires both click handlers. The constructor registers the view on
 * its own notifier. onFinishInflate inflates once and notifies, which runs onViewChanged; that
 * method finally calls initialize to set up the adapter. build covers instances made in code.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;


import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileListView_
    extends ProfileListView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation, which would also add a second adapter and divider.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For code use; the only constructor needs an AttributeSet as well as a Context.
     */
    public static ProfileListView build(Context context, AttributeSet attrs) {
        ProfileListView_ instance = new ProfileListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_profile_list, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this view's notifier, and the caller's notifier is restored
        // afterwards.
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
        profileView = hasViews.internalFindViewById(R.id.tv_profiles);
        addDeviceButton = hasViews.internalFindViewById(R.id.btn_add_device);
        profilesView = hasViews.internalFindViewById(R.id.rv_profiles);
        // The close button is not kept in a field; it is looked up only to attach its handler.
        View view_ibtn_close = hasViews.internalFindViewById(R.id.ibtn_close);
        // If the layout lacks this view, no handler is attached and nothing fails.
        if (view_ibtn_close!= null) {
            view_ibtn_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileListView_.this.close();
                }
            });
        }
        // addDeviceButton is reused from the field assigned above.
        if (addDeviceButton!= null) {
            addDeviceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileListView_.this.addDevice();
                }
            });
        }
        // Runs last, because it needs profileView and profilesView bound.
        initialize();
    }

}
