package com.melrolia.android.lilo.application;

/**
 * Keeps the running LiloApp so that components can reach it through getInstance(). Declare this
 * class, not LiloApp, as the application in the manifest.
 */
public final class LiloApp_
    extends LiloApp
{

    private static LiloApp INSTANCE_;

    public static LiloApp getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // The instance is stored before super.onCreate, so it is available to anything started
        // from there.
        INSTANCE_ = this;
        super.onCreate();
    }

}
