/*
 * Inflates view_login_button into a LoginButton and runs its setup. Each constructor matches one
 * in the superclass, so the XML one reads the styled attributes before init_ registers the view on
 * its own notifier; onFinishInflate then inflates once and notifies, and onViewChanged binds icon,
 * title and divider and calls initialize.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginButton_ extends LoginButton
    implements HasViews, OnViewChangedListener {

  /**
   * Prevents a second inflation, which would add another copy of the layout and run initialize
   * again.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public LoginButton_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public LoginButton_(Context context) {
    super(context);
    init_();
  }

  public static LoginButton build(Context context, AttributeSet attrs) {
    LoginButton_ instance = new LoginButton_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // build calls onFinishInflate itself; a view inflated from XML gets the call from the
      // framework.
      inflate(getContext(), R.layout.view_login_button, this);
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

  public static LoginButton build(Context context) {
    LoginButton_ instance = new LoginButton_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    iconImageView = (ImageView) hasViews.internalFindViewById(R.id.iv_icon);
    titleTextView = (TextView) hasViews.internalFindViewById(R.id.tv_title);
    dividerView = hasViews.internalFindViewById(R.id.v_divider);
    // initialize must follow the binding because it uses iconImageView and titleTextView.
    initialize();
  }

}
