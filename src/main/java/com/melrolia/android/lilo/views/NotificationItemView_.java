/*
 * A subclass of NotificationItemView that inflates view_notification_item into itself and binds
 * the four child views. Construction registers the view on its own notifier. onFinishInflate
 * inflates once and notifies, which runs onViewChanged and then initialize to apply fonts and the
 * border width. build covers instances made in code.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.view.View;

import com.melrolia.android.lilo.R;


import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationItemView_
    extends NotificationItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation and a second round of font setup.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NotificationItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The only path that inflates a view made in code, because this class has only a Context
     * constructor.
     */
    public static NotificationItemView build(Context context) {
        NotificationItemView_ instance = new NotificationItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_notification_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Restoring the previous notifier keeps other views' registrations separate from this one.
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
        deviceNameView = hasViews.internalFindViewById(R.id.tv_device_name);
        dateView = hasViews.internalFindViewById(R.id.tv_date);
        messageView = hasViews.internalFindViewById(R.id.tv_message);
        photoView = hasViews.internalFindViewById(R.id.iv_photo);
        // Called last, because it uses deviceNameView, messageView and photoView.
        initialize();
    }

}
