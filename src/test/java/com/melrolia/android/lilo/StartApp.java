package com.melrolia.android.lilo;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/**
 * The start command (see README): the API replacement, then the app from its manifest's launcher
 * under Robolectric; prints the screen it shows. Not part of the test suite (no Test suffix).
 */
public class StartApp extends LiloTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("API replacement at " + server.baseUrl());
        Activity activity = startLauncher();
        View form = activity.findViewById(R.id.rl_login);
        waitUntil("the first screen", () -> form == null || form.getVisibility() == View.VISIBLE);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
