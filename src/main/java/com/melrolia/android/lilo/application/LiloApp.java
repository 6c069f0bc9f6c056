package com.melrolia.android.lilo.application;

import android.app.Application;
import android.content.Context;

import org.androidannotations.annotations.EApplication;

/**
 * The application. Its context is kept in a static field for code that has no Context of its own
 * (the cookie store of APIManager, the device colours); it is set before any screen starts.
 */
@EApplication
public class LiloApp extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
