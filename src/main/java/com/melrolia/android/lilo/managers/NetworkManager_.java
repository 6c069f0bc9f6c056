/*
 * Lazily creates one NetworkManager_ bound to the application context and sets the inherited
 * connectivityManager from the system connectivity service.
 */
package com.melrolia.android.lilo.managers;

import android.content.Context;
import android.net.ConnectivityManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkManager_ extends NetworkManager {

    private static NetworkManager_ instance_;
    private Context context_;

    private NetworkManager_(Context context) {
        context_ = context;
    }

    public static NetworkManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Installs a null view notifier while the instance is built and initialised, then
            // restores the previous one.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context outlives any Activity, so the stored instance does not keep
            // one alive.
            instance_ = new NetworkManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
