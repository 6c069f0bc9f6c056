/*
 * Inflates and binds LogMarkerViewSmall. Each build overload matches a constructor: the
 * constructor stores the superclass fields and registers this view on its own notifier, then
 * onFinishInflate inflates view_log_marker_small once and notifies, and onViewChanged binds
 * logMarkerView and calls initialize.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Source;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LogMarkerViewSmall_ extends LogMarkerViewSmall
    implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * The superclass constructor stores ordinal and source before init_, so both are in place when
   * initialize later reads source.
   */
  public LogMarkerViewSmall_(Context context, int ordinal, Source source) {
    super(context, ordinal, source);
    init_();
  }

  public LogMarkerViewSmall_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public static LogMarkerViewSmall build(Context context, AttributeSet attrs) {
    LogMarkerViewSmall_ instance = new LogMarkerViewSmall_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Inflating into this view appends the layout's children, which is why the flag allows it
      // only once.
      inflate(getContext(), R.layout.view_log_marker_small, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  public static LogMarkerViewSmall build(Context context, int ordinal, Source source) {
    LogMarkerViewSmall_ instance = new LogMarkerViewSmall_(context, ordinal, source);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    logMarkerView = hasViews.internalFindViewById(R.id.v_log_marker);
    // Runs after the lookup so initialize finds logMarkerView bound.
    initialize();
  }

}
