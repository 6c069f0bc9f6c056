/*
 * Makes LogMarkerView usable by inflating view_log_marker into it and binding its views. A
 * constructor stores the superclass state and registers the view on its own notifier; build then
 * calls onFinishInflate, which inflates once and notifies, and onViewChanged binds logMarkerView
 * and logMarker before calling initialize. Skipping onFinishInflate leaves both fields null, so
 * setOrdinal would fail.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Source;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LogMarkerView_ extends LogMarkerView
    implements HasViews, OnViewChangedListener {

  /**
   * Keeps the layout from being inflated twice if onFinishInflate runs more than once.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public LogMarkerView_(Context context, int ordinal, Source source) {
    super(context, ordinal, source);
    init_();
  }

  public LogMarkerView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public static LogMarkerView build(Context context, AttributeSet attrs) {
    LogMarkerView_ instance = new LogMarkerView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_log_marker, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The static registration applies to the current notifier, so this view's notifier is swapped
    // in only for it and the prior one restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  public static LogMarkerView build(Context context, int ordinal, Source source) {
    LogMarkerView_ instance = new LogMarkerView_(context, ordinal, source);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    logMarkerView = hasViews.internalFindViewById(R.id.v_log_marker);
    logMarker = (TextView) hasViews.internalFindViewById(R.id.tv_log_marker);
    // initialize comes last because it writes into logMarker and may recolor logMarkerView.
    initialize();
  }

}
