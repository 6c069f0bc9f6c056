/*
 * Builds the notification list item view. The constructor registers this object with its own
 * notifier, and onFinishInflate inflates the item layout into this view once and fires that
 * notifier. onViewChanged then binds the date, message and photo views and hands off to the
 * parent's initialize. The static build method runs construction and inflation in one step for
 * code that creates the item directly.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileNotificationItemView_ extends ProfileNotificationItemView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is inflated and the views bound once, whether
     * the call comes from build or from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileNotificationItemView_(Context context) {
        super(context);
        init_();
    }

    public static ProfileNotificationItemView build(Context context) {
        ProfileNotificationItemView_ instance = new ProfileNotificationItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_profile_notification_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one just long enough to register, then restores
        // the previous one, so any enclosing component's registration is left untouched.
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
        dateView = (TextView) hasViews.internalFindViewById(R.id.tv_date);
        messageView = (TextView) hasViews.internalFindViewById(R.id.tv_message);
        photoView = (ImageView) hasViews.internalFindViewById(R.id.iv_photo);
        initialize();
    }

}
