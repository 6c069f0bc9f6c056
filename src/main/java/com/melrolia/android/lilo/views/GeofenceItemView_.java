/*
 * Makes GeofenceItemView usable: build constructs the view, registering it on its own notifier,
 * and then calls onFinishInflate, which inflates view_geofence_item into the view once and lets
 * onViewChanged bind nameView. A view made with the constructor alone has no children and a null
 * nameView.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeofenceItemView_ extends GeofenceItemView
    implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public GeofenceItemView_(Context context) {
    super(context);
    init_();
  }

  public static GeofenceItemView build(Context context) {
    GeofenceItemView_ instance = new GeofenceItemView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_geofence_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Registration goes to the current static notifier, so this view's notifier is made current
    // only for the call and the earlier one restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    nameView = (TextView) hasViews.internalFindViewById(R.id.tv_profile_name);
  }

}
