/*
 * Decides at start-up whether to show a login form or go straight to the map, and runs the
 * password, Facebook, account-confirmation and password-reset flows. onCreate reads any deep link
 * and sets up Facebook callbacks. Once the views are bound, initialize hides the form, optionally
 * logs out, and asks the server for the current user. Each server reply arrives as an Otto event
 * that is only delivered while this activity is registered between onResume and onPause. The
 * progress dialog is created before each request that shows one and is hidden in the matching
 * event handler or Facebook cancel/error callback.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.Constants;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.managers.Utils;
import com.melrolia.android.lilo.views.ClearableEditTextView;
import com.melrolia.android.lilo.views.LoginButton;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";
    private static final int RC_SIGN_IN = 1;
    private static final int RC_PERM_GET_ACCOUNTS = 2;

    @Bean
    ProgressDialogHelper dialogHelper;

    @ViewById(R.id.rl_login)
    RelativeLayout loginLayout;
    @ViewById(R.id.cet_username)
    ClearableEditTextView usernameEditTextView;
    @ViewById(R.id.cet_password)
    ClearableEditTextView passwordEditTextView;
    @ViewById(R.id.btn_create_account)
    Button createAccountButton;
    @ViewById(R.id.iv_logo)
    ImageView logoView;
    @ViewById(R.id.lbv_sign_in)
    LoginButton signInButtonView;
    @ViewById(R.id.lbv_facebook)
    LoginButton facebookButtonView;
    @ViewById(R.id.btn_forgot_password)
    Button forgotPasswordButton;
    @Extra("logout")
    boolean willLogout=false;
    @Bean
    OttoBus bus;
    @Bean
    APIManager apiManager;
    @Bean
    NetworkManager networkManager;

    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;

    private boolean mIsResolving = false;

    private boolean mShouldResolve = false;

    /**
     * Set by onLoginResponse: true only after a successful password login.
     */
    private boolean isLoggedIn=false;


    @AfterViews
    void initialize(){
        Utils.getInstance().configureStatusBar(this);

        facebookButtonView.setDividerColor(Color.parseColor("#244486"));
        // The form stays hidden until showLoginView fades it in, so a user with a valid session
        // never sees it.
        loginLayout.setVisibility(View.INVISIBLE);

        if(willLogout){
            // Cleared first so a later call to initialize does not log out again.
            willLogout = false;
            apiManager.logout();
        }
        checkAPIAccess();
    }

    @Subscribe
    public void onGetUser(EventsManager.GetUserEvent event){
        // statusCode is read from a static field of the event class, not from the event instance.
        // Only an unauthorized status shows the form; any other status opens the map.
        if(EventsManager.GetUserEvent.statusCode==Constants.STATUS_CODE_UNAUTHORIZED)
            showLoginView();
        else
            openMapActivity();
    }

    private void checkAPIAccess(){
        // With no connection no request is sent and the form is shown at once.
        if(networkManager.hasInternetConnection()){
            apiManager.getUser();
        }else{
            showLoginView();
        }
    }

    private void showLoginView(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_login);
        // Keeps the faded-in state after the animation ends instead of snapping back.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start of the fade, since the layout was set to INVISIBLE in
                // initialize.
                loginLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loginLayout.startAnimation(animation);
    }

    @Click(R.id.lbv_facebook)
    void loginWithFacebook(){

        // The dialog is hidden later by onFacebookLoginResponse, or by the cancel and error
        // callbacks registered in onCreate.
        dialogHelper.create(this,getString(R.string.lbl_title_login),getString(R.string.msg_logging_in));

        // An existing token is sent to the server directly. Otherwise the SDK login flow runs, and
        // the new token reaches the server through accessTokenTracker.
        if(AccessToken.getCurrentAccessToken()!=null){
            apiManager.loginWithFacebook(AccessToken.getCurrentAccessToken().getToken());

        }else{
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Deep links are handled before the Facebook setup and before any view is bound.
        checkIntent();

        // Facebook login callbacks
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    }

                    @Override
                    public void onCancel() {
                        dialogHelper.hide();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        dialogHelper.hide();
                    }
                });

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.i(TAG, "ACCESS TOKEN CHANGED");
                // Only a present, unexpired token is sent; a cleared or already expired token
                // triggers nothing.
                if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getExpires().after(new Date()))
                    apiManager.loginWithFacebook(AccessToken.getCurrentAccessToken().getToken());
            }
        };

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    private void checkIntent() {

        Intent intent = getIntent();
        Uri data = intent.getData();
        // Stays empty for links without a usable segment or with another host; the log line below
        // then reports false.
        String token = "";
        List<String> pathSegments;
        if (data != null) {
            String host = data.getHost();
            pathSegments = data.getPathSegments();
            // For the register host the last path segment is the code, e.g. /confirm/xyz gives
            // "xyz". An empty path still calls verifyAccount with "".
            if ("register".equals(host)) {
                if (!pathSegments.isEmpty()) {
                    token = pathSegments.get(pathSegments.size() - 1);
                }
                verifyAccount(token);
            }else if("password".equals(host)){
                // For the password host the code is the second path segment, e.g. /reset/abc gives
                // "abc". With fewer segments an empty code is passed on.
                if (pathSegments.size() > 1) {
                    token = pathSegments.get(1);
                }
                ResetPasswordActivity_.intent(this).extra("code",token).start();
            }
            // Logs only whether a token was found, never the token itself.
            Log.i(TAG, "token received: " + !token.isEmpty());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Facebook SDK; without this its login flow never reaches the
        // callbacks registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Click(R.id.lbv_sign_in)
    void onSignInClicked(){

        String username = usernameEditTextView.getText().toString();
        String pw = passwordEditTextView.getText().toString();
        String errorMsg = "";

        // Empty fields are the only check; any non-empty text is sent.
        if(username.length()<1)
            errorMsg+=getString(R.string.error_invalid_email_mobile);

        if(pw.length()<1){
            // Adds a blank-line separator only when a username error is already present; with both
            // fields empty the dialog shows the two messages on separate paragraphs.
            if(errorMsg.length()>1)
                errorMsg+="\n\n";
            errorMsg+=getString(R.string.error_invalid_password);
        }

        // On any error the dialog is shown and no request is sent.
        if(errorMsg.length()>0){
            UtilityManager.getInstance().createInstantDialog(LoginActivity.this,getString(R.string.lbl_title_error),errorMsg			);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username",username);
        params.put("password",pw);
        // Credentials go to the server as a JSON object with "username" and "password" keys.
        JSONObject user = new JSONObject(params);

        Log.i(TAG,"Sending login request");
        login(user);
    }

    @Click(R.id.btn_create_account)
    void onCreateAccountClicked(){
        CreateAccountActivity_.intent(this).start();
    }

    @Click(R.id.btn_forgot_password)
    void onForgotPasswordClicked(){
        ForgotPasswordActivity_.intent(this).start();
    }

    private void openMapActivity(){
        MapActivity_.intent(this).start();
    }

    private void login(JSONObject credentials) {

        if (networkManager.hasInternetConnection()) {
            // The dialog is created right after the request is sent and is hidden in
            // onLoginResponse.
            apiManager.login(credentials);
            dialogHelper.create(LoginActivity.this, "Login", "Loading...");

        } else
            UtilityManager.getInstance().createInstantDialog(LoginActivity.this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
    }

    @Subscribe
    public void onLoginResponse(EventsManager.LoginEvent event){
        // status is a static field of the event class. The dialog is hidden before any branch, so
        // every outcome dismisses it.
        int status = EventsManager.LoginEvent.status;
        dialogHelper.hide();
        if(status==Constants.STATUS_CODE_SUCCESS){
            isLoggedIn = true;
            openMapActivity();
        }
        else if(status==Constants.STATUS_CODE_NOT_FOUND){
            isLoggedIn = false;
            UtilityManager.getInstance().createInstantDialog(LoginActivity.this, getString(R.string.lbl_title_error), getString(R.string.error_account_does_not_exist));
        }else if(status==Constants.STATUS_CODE_UNAUTHORIZED){
            isLoggedIn = false;
            UtilityManager.getInstance().createInstantDialog(LoginActivity.this, getString(R.string.lbl_title_error), getString(R.string.error_invalid_pw));
        }else{
            isLoggedIn = false;
            UtilityManager.getInstance().createInstantDialog(LoginActivity.this, getString(R.string.lbl_title_error), getString(R.string.error_login));
        }
    }

    @Subscribe
    public void onFacebookLoginResponse(EventsManager.LoginWithFacebookEvent event){
        int statusCode = EventsManager.LoginWithFacebookEvent.statusCode;
        dialogHelper.hide();
        // Only success acts; for any other status the dialog closes and the form stays as it was.
        if(statusCode==Constants.STATUS_CODE_SUCCESS){
            openMapActivity();
        }
    }

    private void verifyAccount(String code){
        // Offline, no request is sent and the confirmation code is not kept for a retry.
        if(networkManager.hasInternetConnection()){
            dialogHelper.create(this,"Account Confirmation","Loading...");
            apiManager.confirmAccount(code);
        }else
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
    }

    @Subscribe
    public void onConfirmAccount(EventsManager.OnConfirmAccountEvent event){
        dialogHelper.hide();
        int statusCode = EventsManager.OnConfirmAccountEvent.statusCode;
        // Success and an already-used link get their own dialogs; every other status shows the
        // generic verification error.
        switch (statusCode){
            case Constants.STATUS_CODE_SUCCESS:
                UtilityManager.getInstance().createInstantDialog(this,getString(R.string.lbl_title_success),getString(R.string.msg_account_verified));
                break;
            case Constants.STATUS_CODE_USER_EXISTS:
                UtilityManager.getInstance().createInstantDialog(this,getString(R.string.lbl_title_process_failed),getString(R.string.error_link_already_used));
                break;
            default:
                UtilityManager.getInstance().createInstantDialog(this,getString(R.string.lbl_title_error),getString(R.string.error_account_verification));
                break;
        }

    }

}
