/*
 * A subclass of NotificationIconView that inflates view_notification_icon into itself and binds
 * the badge text and its base view. The constructors register this instance on its own notifier.
 * The first onFinishInflate inflates the layout and notifies, which calls onViewChanged to assign
 * both fields and then initialize. build runs onFinishInflate for views created in code, so their
 * setters can be used straight away.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationIconView_
    extends NotificationIconView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NotificationIconView_(Context context) {
        super(context);
        init_();
    }

    public NotificationIconView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Instances made in code must come from here, or notificationCount stays null and
     * setNotificationCount fails.
     */
    public static NotificationIconView build(Context context) {
        NotificationIconView_ instance = new NotificationIconView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static NotificationIconView build(Context context, AttributeSet attrs) {
        NotificationIconView_ instance = new NotificationIconView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_notification_icon, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored so that registration affects only this view's own
        // notifier.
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
        // Both fields are assigned before initialize, so code that runs after this can call the
        // setters.
        notificationCountBase = hasViews.internalFindViewById(R.id.v_notification_count);
        notificationCount = hasViews.internalFindViewById(R.id.tv_notification_count);
        initialize();
    }

}
