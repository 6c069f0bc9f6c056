/*
 * Fills a DeviceOwnerItemView from view_device_owner_item and binds emailView and mobileView. The
 * constructor registers the view as its own change listener, onFinishInflate inflates the layout
 * and fires the notifier, and onViewChanged then looks up both text views. Use build, which calls
 * onFinishInflate; after the constructor alone both fields stay null.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceOwnerItemView_ extends DeviceOwnerItemView
    implements HasViews, OnViewChangedListener {

  /**
   * Lets inflation happen once: a later onFinishInflate call skips inflating and binding and only
   * reaches the superclass.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public DeviceOwnerItemView_(Context context) {
    super(context);
    init_();
  }

  public static DeviceOwnerItemView build(Context context) {
    DeviceOwnerItemView_ instance = new DeviceOwnerItemView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_device_owner_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The static registration targets whichever notifier is current, so this view's one is swapped
    // in briefly and the previous one put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    emailView = (TextView) hasViews.internalFindViewById(R.id.tv_email);
    mobileView = (TextView) hasViews.internalFindViewById(R.id.tv_mobile);
  }

}
