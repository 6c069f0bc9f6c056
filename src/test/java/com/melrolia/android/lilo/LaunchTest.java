/*
 * Starts the manifest's launcher activity against a fresh test server with no users, checks that
 * it is the login screen, and then waits for the login form to turn visible before checking the
 * sign-in button and username field.
 */
package com.melrolia.android.lilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.melrolia.android.lilo.activities.LoginActivity_;

import org.junit.Test;

public class LaunchTest extends LiloTestCase {

    @Test
    public void launcherShowsTheLoginFormOnAnEmptyServer() throws Exception {
        Activity activity = startLauncher();
        assertTrue(activity instanceof LoginActivity_);
        View form = activity.findViewById(R.id.rl_login);
        // The form's visibility is polled while the main looper idles, because the screen may
        // reveal it only after posted work runs.
        waitUntil("the login form", () -> form.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lbv_sign_in).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cet_username).getVisibility());
    }
}
