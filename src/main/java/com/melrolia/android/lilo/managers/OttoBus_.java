/*
 * Lazily creates one OttoBus_ holding the application context and returns it on every call; init_
 * has nothing to set up.
 */
package com.melrolia.android.lilo.managers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OttoBus_ extends OttoBus {

    private static OttoBus_ instance_;
    private Context context_;

    private OttoBus_(Context context) {
        context_ = context;
    }

    public static OttoBus_ getInstance_(Context context) {
        // Once the instance exists, later calls return it unchanged and ignore the context they
        // pass.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new OttoBus_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
