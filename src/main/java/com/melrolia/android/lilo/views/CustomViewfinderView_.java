/*
 * Subclass for a view with no layout of its own. onFinishInflate only notifies this view's
 * notifier, once per instance, and then defers to the base class. build creates an instance from a
 * context and attributes and calls onFinishInflate at once. No listener is registered, so the
 * notification reaches nobody here.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomViewfinderView_
    extends CustomViewfinderView
    implements HasViews
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CustomViewfinderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CustomViewfinderView build(Context context, AttributeSet attrs) {
        CustomViewfinderView_ instance = new CustomViewfinderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier and immediately restores the previous one, leaving the
        // global notifier as it was.
        OnViewChangedNotifier.replaceNotifier(OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
