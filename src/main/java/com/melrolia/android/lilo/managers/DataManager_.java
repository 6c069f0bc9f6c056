/*
 * Supplies the single DataManager, created on the first getInstance_ call around the application
 * context rather than the caller's, and then given its APIManager singleton.
 */
package com.melrolia.android.lilo.managers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataManager_
    extends DataManager
{

    private static DataManager_ instance_;
    private Context context_;

    private DataManager_(Context context) {
        context_ = context;
    }

    public static DataManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current while the bean is built, so it registers no view listeners.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DataManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        apiManager = APIManager_.getInstance_(context_);
    }

}
