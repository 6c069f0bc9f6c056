// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in is a service that cannot be
// reached here). Signing in takes the identity named by the system property "facebook.user" (an
// e-mail address): it becomes the current AccessToken, with token "fb:<e-mail>" and a 60-day
// expiry (the trackers are told), then the registered callback's onSuccess is called. Without
// the property the user is taken to have cancelled: onCancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    public static final String USER_PROPERTY = "facebook.user";

    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback replaces any registered before.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String email = System.getProperty(USER_PROPERTY);
        if (email == null || email.trim().isEmpty()) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        email = email.trim();
        AccessToken token = new AccessToken("fb:" + email, email,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
