/*
 * Sets up the login screen around the base LoginActivity: onCreate fills the manager fields and
 * the logout flag before the base onCreate runs, then inflates activity_login. That setContentView
 * call fires onViewChanged, which binds the views, attaches the four click handlers and calls
 * initialize(). A per-instance OnViewChangedNotifier carries this handoff, and it is the static
 * current notifier only while init_ registers this activity. Bus handlers are re-declared with
 * @Subscribe and defer to the base class. IntentBuilder_ writes the logout flag under the key
 * injectExtras_ reads back, and chooses how the screen is started.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;
import com.melrolia.android.lilo.views.ClearableEditTextView;
import com.melrolia.android.lilo.views.LoginButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by IntentBuilder_.willLogout, which writes it, and injectExtras_, which
     * reads it; changing it changes both sides together.
     */
    public final static String WILL_LOGOUT_EXTRA = "logout";
    /**
     * init_ registers this activity here, and each setContentView overload calls notifyViewChanged
     * on it, so every content change re-runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the static current one so the registration inside init_
        // lands on it; the old notifier is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so apiManager, networkManager, bus, dialogHelper and
        // willLogout are already set when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so later registrations made elsewhere do not land on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come last: its notifyViewChanged triggers onViewChanged, which calls initialize()
        // once views are bound and managers are injected.
        setContentView(R.layout.activity_login);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The return type is inferred from the assignment target, so a view of a different class
        // under an id fails with a ClassCastException at that assignment.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the layout is attached so lookups in onViewChanged find the new
        // views; a second setContentView call binds again and re-runs initialize().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null, and the null checks below then skip
        // that button's listener.
        loginLayout = hasViews.internalFindViewById(R.id.rl_login);
        usernameEditTextView = hasViews.internalFindViewById(R.id.cet_username);
        passwordEditTextView = hasViews.internalFindViewById(R.id.cet_password);
        signInButtonView = hasViews.internalFindViewById(R.id.lbv_sign_in);
        facebookButtonView = hasViews.internalFindViewById(R.id.lbv_facebook);
        forgotPasswordButton = hasViews.internalFindViewById(R.id.btn_forgot_password);
        createAccountButton = hasViews.internalFindViewById(R.id.btn_create_account);
        logoView = hasViews.internalFindViewById(R.id.iv_logo);
        if (facebookButtonView!= null) {
            facebookButtonView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_.this.loginWithFacebook();
                }


            }
            );
        }
        if (signInButtonView!= null) {
            signInButtonView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onSignInClicked();
                }


            }
            );
        }
        if (createAccountButton!= null) {
            createAccountButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onCreateAccountClicked();
                }


            }
            );
        }
        if (forgotPasswordButton!= null) {
            forgotPasswordButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onForgotPasswordClicked();
                }


            }
            );
        }
        // Called last so initialize() sees every view field assigned and every listener attached.
        initialize();
    }

    private void injectExtras_() {
        // Null when the intent carries no extras, which leaves willLogout untouched.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only a present key overwrites willLogout; a later intent without it keeps the
            // current value, so an earlier true stays true.
            if (extras_.containsKey(WILL_LOGOUT_EXTRA)) {
                willLogout = extras_.getBoolean(WILL_LOGOUT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so a replacing intent can update willLogout; views and listeners are not
        // rebound.
        injectExtras_();
    }

    @Override
    @Subscribe
    public void onGetUser(EventsManager.GetUserEvent event) {
        super.onGetUser(event);
    }

    @Override
    @Subscribe
    public void onLoginResponse(EventsManager.LoginEvent responseEvent) {
        super.onLoginResponse(responseEvent);
    }

    @Override
    @Subscribe
    public void onFacebookLoginResponse(EventsManager.LoginWithFacebookEvent event) {
        super.onFacebookLoginResponse(event);
    }

    @Override
    @Subscribe
    public void onConfirmAccount(EventsManager.OnConfirmAccountEvent onConfirmAccountEvent) {
        super.onConfirmAccount(onConfirmAccountEvent);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as context, so the fragment must be attached, or
            // getActivity() returns null.
            super(fragment.getActivity(), LoginActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Route priority: support fragment first (without an options bundle), then native
            // fragment with lastOptions, then an Activity context through ActivityCompat; a plain
            // Context can only startActivity, so requestCode is dropped and no result comes back.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public LoginActivity_.IntentBuilder_ willLogout(boolean willLogout) {
            // Stores the flag under WILL_LOGOUT_EXTRA and returns the builder for chaining;
            // intent(ctx).willLogout(true) makes injectExtras_ set willLogout to true.
            return super.extra(WILL_LOGOUT_EXTRA, willLogout);
        }

    }

}
