/*
 * Keeps one Session_ for the whole process: getInstance_ builds it on the first call, using the
 * application context so no Activity is held, and returns that same object on every later call.
 */
package com.melrolia.android.lilo.models;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Session_
  extends Session
{
  private static Session_ instance_;
  private Context context;
  
  private Session_(Context context) {
    this.context = context;
  }
  
  public static Session_ getInstance_(Context context) {
    if (instance_ == null) {
      // The global notifier is cleared while the object is built and restored afterwards, so
      // construction registers no view listeners.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new Session_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }
  
  private void init_() {
  }
}
