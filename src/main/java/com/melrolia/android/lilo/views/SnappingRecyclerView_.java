/*
 * Subclasses SnappingRecyclerView so that views from the static build factories and views from
 * layout inflation both pass through onFinishInflate, which fires the view-changed notifier once
 * before the parent's own hook.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SnappingRecyclerView_
    extends SnappingRecyclerView
    implements HasViews
{

    /**
     * Makes onFinishInflate notify only on its first call, whether build or the inflater made that
     * call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SnappingRecyclerView_(Context context) {
        super(context);
        init_();
    }

    public SnappingRecyclerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SnappingRecyclerView build(Context context) {
        SnappingRecyclerView_ instance = new SnappingRecyclerView_(context);
        // Called here because a view built in code never gets the inflater's onFinishInflate
        // callback.
        instance.onFinishInflate();
        return instance;
    }

    public static SnappingRecyclerView build(Context context, AttributeSet attrs) {
        SnappingRecyclerView_ instance = new SnappingRecyclerView_(context, attrs);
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
        // Makes this view's notifier current and restores the previous one straight after, so
        // nothing is registered on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
