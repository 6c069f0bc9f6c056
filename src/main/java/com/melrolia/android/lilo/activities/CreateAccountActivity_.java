/*
 * Subclass of CreateAccountActivity that fills its manager fields, binds its views and click
 * handlers through the AndroidAnnotations view notifier, and offers an intent builder for
 * launching it. onCreate makes its own notifier current, runs init_ to register this activity as a
 * listener and set the managers, runs the parent's onCreate, restores the previous notifier, then
 * sets the layout. Every setContentView override then notifies listeners, so onViewChanged binds
 * fields by id, attaches click handlers and finally calls initialize. The onCreateAccount override
 * re-declares the Otto handler on this class and passes the event to the parent.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateAccountActivity_
    extends CreateAccountActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_; its notifyViewChanged call is what runs
     * onViewChanged once a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the current one and returns the one it
        // displaced, so the registration inside init_ lands on onViewChangedNotifier_; it is put
        // back after super.onCreate so registrations made elsewhere later don't attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the manager fields are already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called once the previous notifier is back; the setContentView override notifies
        // listeners, which binds the views and calls initialize.
        setContentView(R.layout.activity_create_account);
    }

    /**
     * Serves the HasViews lookups in onViewChanged; findViewById returns null for an id absent
     * from the current layout, which the null checks there allow for.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A view of the wrong type only fails, with ClassCastException, where the caller assigns
        // it.
        return findViewById(id);
    }

    /**
     * Registers this activity on whichever notifier is current, then fills each manager field from
     * its class's getInstance_ with this activity as context.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
    }

    /**
     * Each setContentView overload calls super first so the new views exist before listeners look
     * them up; any call, not only the one in onCreate, reruns onViewChanged and so initialize.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points returning a builder for this activity; the fragment overloads keep the
     * fragment so startForResult can return the result to it.
     */
    public static CreateAccountActivity_ .IntentBuilder_ intent(Context context) {
        return new CreateAccountActivity_ .IntentBuilder_(context);
    }

    public static CreateAccountActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new CreateAccountActivity_ .IntentBuilder_(fragment);
    }

    public static CreateAccountActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CreateAccountActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Binds each field by view id and hooks the click handlers; a view missing from the layout
     * leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        firstNameView = hasViews.internalFindViewById(R.id.tv_first_name);
        lastNameView = hasViews.internalFindViewById(R.id.tv_last_name);
        mobileView = hasViews.internalFindViewById(R.id.tv_mobile);
        emailView = hasViews.internalFindViewById(R.id.tv_email);
        passwordView = hasViews.internalFindViewById(R.id.tv_password);
        confirmPasswordView = hasViews.internalFindViewById(R.id.tv_confirm_password);
        genderView = hasViews.internalFindViewById(R.id.tv_gender);
        birthdayView = hasViews.internalFindViewById(R.id.tv_birthday);
        firstNameEditTextView = hasViews.internalFindViewById(R.id.cet_first_name);
        lastNameEditTextView = hasViews.internalFindViewById(R.id.cet_last_name);
        mobileEditTextView = hasViews.internalFindViewById(R.id.cet_mobile);
        emailEditTextView = hasViews.internalFindViewById(R.id.cet_email);
        passwordEditTextView = hasViews.internalFindViewById(R.id.cet_password);
        confirmPasswordEditTextView = hasViews.internalFindViewById(R.id.cet_confirm_password);
        genderSpinner = hasViews.internalFindViewById(R.id.spinner_gender);
        birthdayHintTextView = hasViews.internalFindViewById(R.id.et_birthday_hint);
        genderHintTextView = hasViews.internalFindViewById(R.id.et_gender_hint);
        registerButton = hasViews.internalFindViewById(R.id.btn_register);
        picker = hasViews.internalFindViewById(R.id.ccp_mobile);
        // These three buttons need only a click handler, so they are kept as locals rather than
        // fields.
        View view_ibtn_gender = hasViews.internalFindViewById(R.id.ibtn_gender);
        View view_ibtn_birthday = hasViews.internalFindViewById(R.id.ibtn_birthday);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        // The buttons beside the fields and the hint fields themselves open the same choosers.
        if (view_ibtn_gender!= null) {
            view_ibtn_gender.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectGender();
                }

            }
            );
        }
        if (genderHintTextView!= null) {
            genderHintTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectGender();
                }

            }
            );
        }
        if (view_ibtn_birthday!= null) {
            view_ibtn_birthday.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    pickBirthday();
                }

            }
            );
        }
        if (birthdayHintTextView!= null) {
            birthdayHintTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    pickBirthday();
                }

            }
            );
        }
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            }
            );
        }
        if (registerButton!= null) {
            registerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    register();
                }

            }
            );
        }
        // Runs last, after every field and listener above has been set.
        initialize();
    }

    @Subscribe
    @Override
    public void onCreateAccount(final EventsManager.CreateAccountEvent event) {
        super.onCreateAccount(event);
    }

    /**
     * Builds the launch Intent for this activity; extras and start come from
     * ActivityIntentBuilder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateAccountActivity_ .IntentBuilder_>
    {

        /**
         * The constructor used decides which of these is set; both stay null for the Context
         * constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateAccountActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CreateAccountActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CreateAccountActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in order: support fragment, platform fragment, Activity context; the
         * fragment routes deliver the result to that fragment's onActivityResult.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the activity is started plainly.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
