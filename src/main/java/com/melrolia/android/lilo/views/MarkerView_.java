/*
 * Turns MarkerView into a working view by inflating view_marker into it and binding its four image
 * views. Each of the three constructors forwards to its superclass match and then registers the
 * view on its own notifier; the matching build overload calls onFinishInflate, which inflates once
 * and notifies, and onViewChanged binds the views and calls initialize. Until then the MarkerView
 * setters would act on null views.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melrolia.android.lilo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MarkerView_ extends MarkerView
    implements HasViews, OnViewChangedListener {

  /**
   * Set before the inflate so that repeated onFinishInflate calls neither add the layout twice nor
   * rebind.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public MarkerView_(Context context) {
    super(context);
    init_();
  }

  public MarkerView_(Context context, Bitmap profile) {
    super(context, profile);
    init_();
  }

  public MarkerView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public static MarkerView build(Context context) {
    MarkerView_ instance = new MarkerView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_marker, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Registration goes to the notifier that is current, so this view's own is installed just for
    // the call and the previous one returned to its place.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  public static MarkerView build(Context context, AttributeSet attrs) {
    MarkerView_ instance = new MarkerView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static MarkerView build(Context context, Bitmap profile) {
    MarkerView_ instance = new MarkerView_(context, profile);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The cast throws ClassCastException if iv_profile in the layout is not a CircleImageView.
    profileImageView = (CircleImageView) hasViews.internalFindViewById(R.id.iv_profile);
    markerImageView = (ImageView) hasViews.internalFindViewById(R.id.iv_marker);
    presenceImageView = (ImageView) hasViews.internalFindViewById(R.id.iv_presence);
    networkImageView = (ImageView) hasViews.internalFindViewById(R.id.iv_network);
    initialize();
  }

}
