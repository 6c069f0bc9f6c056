package com.melrolia.android.lilo.managers;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * Singleton scope: one instance, bound to the application context, answers for the whole app.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetworkManager {

    @SystemService
    ConnectivityManager connectivityManager;

    /**
     * True when there is an active network and it is connected.
     */
    public boolean hasInternetConnection() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
