/*
 * Completes the responsive button's setup. Each constructor registers this object with its own
 * notifier, and the first onFinishInflate fires it so that onViewChanged can call the parent's
 * initialize, which installs the press-tint touch listener. The button inflates no layout of its
 * own. The two build methods cover creation with and without attributes, each running construction
 * and onFinishInflate together.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResponsiveImageButton_ extends ResponsiveImageButton implements HasViews, OnViewChangedListener {

    /**
     * Guards the notify step so that initialize, and with it setOnTouchListener, runs once per
     * button even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ResponsiveImageButton_(Context context) {
        super(context);
        init_();
    }

    public ResponsiveImageButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ResponsiveImageButton build(Context context) {
        ResponsiveImageButton_ instance = new ResponsiveImageButton_(context);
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
        // The previous notifier is restored right after registering, so an enclosing component
        // being set up at the same time keeps its own listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static ResponsiveImageButton build(Context context, AttributeSet attrs) {
        ResponsiveImageButton_ instance = new ResponsiveImageButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initialize();
    }

}
