/*
 * Does the inflation and view binding that the base class declares through annotations. The
 * constructor registers this object as a listener on its own notifier. onFinishInflate inflates
 * the layout, and the notifier then calls onViewChanged, which looks up tv_profile_name through
 * internalFindViewById. build creates an instance and runs that inflation at once.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.view.View;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AudioProfileItemView_
    extends AudioProfileItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AudioProfileItemView_(Context context) {
        super(context);
        init_();
    }

    public static AudioProfileItemView build(Context context) {
        AudioProfileItemView_ instance = new AudioProfileItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a repeated onFinishInflate call from inflating the layout again and
        // adding duplicate children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_audio_profile_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this view's own
        // notifier is swapped in just for the call and the previous one is put back.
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
        profileNameView = hasViews.internalFindViewById(R.id.tv_profile_name);
    }
}
