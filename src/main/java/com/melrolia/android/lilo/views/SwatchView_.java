/*
 * Subclasses SwatchView so that the first onFinishInflate inflates view_swatch into it. The
 * notifier then calls onViewChanged, which binds the selector and swatch views by id and runs
 * initialize. Each constructor must run init_ so this object is already a listener before that
 * notification.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SwatchView_
    extends SwatchView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a repeated onFinishInflate call from inflating the layout again and adding duplicate
     * children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SwatchView_(Context context) {
        super(context);
        init_();
    }

    public SwatchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SwatchView build(Context context) {
        SwatchView_ instance = new SwatchView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static SwatchView build(Context context, AttributeSet attrs) {
        SwatchView_ instance = new SwatchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's views must be attached as children first, or the id lookups in
            // onViewChanged find nothing.
            inflate(getContext(), R.layout.view_swatch, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier is current only long enough for the static register call to add this
        // object, then the previous one returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        // Both fields are set before initialize runs, and setColor and setSelected rely on them.
        selector = hasViews.internalFindViewById(R.id.iv_selector);
        swatch = hasViews.internalFindViewById(R.id.v_swatch_color);
        initialize();
    }

}
