/*
 * Subclass of MyProfileActivity, built on AndroidAnnotations, that wires the screen up before the
 * base class's own logic runs. In onCreate it injects manager singletons and intent extras.
 * Setting the layout then triggers onViewChanged, which binds every view field, attaches click
 * handlers and finally calls initialize(). Overrides of photo methods move the base work onto the
 * UI thread or a background thread, and the event handlers are re-declared with @Subscribe for the
 * Otto bus. The nested IntentBuilder_ builds and launches intents for this activity, optionally
 * carrying the isFromError flag.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.hbb20.CountryCodePicker;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.application.LiloApp_;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.DataManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so onViewChanged can look views up through internalFindViewById, and
 * OnViewChangedListener so the notifier can call back once the content view exists.
 */
public final class MyProfileActivity_
    extends com.melrolia.android.lilo.activities.MyProfileActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key read by injectExtras_; IntentBuilder_.isFromError writes the same literal string,
     * so changing one without the other would stop the flag arriving.
     */
    public final static String IS_FROM_ERROR_EXTRA = "isFromError";
    /**
     * Notifier owned by this instance; every setContentView overload fires it, which is what runs
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the registerOnViewChangedListener
        // call inside init_ attaches this activity to it rather than to whatever notifier was
        // active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate runs after injection, so managers and isFromError are already set, but
        // view fields are still unbound at this point.
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations elsewhere do not attach to this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout notifies onViewChanged, so views are bound and initialize() runs
        // here, after the base onCreate has finished.
        setContentView(R.layout.activity_my_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate; fills the injected fields from application and manager
     * singletons, then reads intent extras.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed just before in onCreate, so notifyViewChanged
        // later reaches this activity's onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        liloApp = LiloApp_.getInstance();
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        dataManager = DataManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        // Extras are read last, once the managers exist; a missing extra leaves isFromError at its
        // existing value.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after inflation so the lookups in onViewChanged find the new views; the same
        // applies to the two overloads below.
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
     * Entry points for starting this screen; each returns a builder tied to the caller, which
     * decides how startForResult launches it.
     */
    public static MyProfileActivity_.IntentBuilder_ intent(Context context) {
        return new MyProfileActivity_.IntentBuilder_(context);
    }

    public static MyProfileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MyProfileActivity_.IntentBuilder_(fragment);
    }

    public static MyProfileActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MyProfileActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Looks up every view field by id from the freshly set layout, then attaches click handlers; a
     * lookup that finds nothing leaves the field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        drawerLayout = hasViews.internalFindViewById(R.id.drawer_layout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        contentLayout = hasViews.internalFindViewById(R.id.content_layout);
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        firstNameView = hasViews.internalFindViewById(R.id.tv_first_name);
        lastNameView = hasViews.internalFindViewById(R.id.tv_last_name);
        mobileView = hasViews.internalFindViewById(R.id.tv_mobile);
        emailView = hasViews.internalFindViewById(R.id.tv_email);
        genderView = hasViews.internalFindViewById(R.id.tv_gender);
        spGender = hasViews.internalFindViewById(R.id.spinner_gender);
        birthdayView = hasViews.internalFindViewById(R.id.tv_birthday);
        etBirthday = hasViews.internalFindViewById(R.id.et_birthday);
        firstNameEditTextView = hasViews.internalFindViewById(R.id.cet_first_name);
        lastNameEditTextView = hasViews.internalFindViewById(R.id.cet_last_name);
        mobileEditTextView = hasViews.internalFindViewById(R.id.cet_mobile);
        emailEditTextView = hasViews.internalFindViewById(R.id.cet_email);
        changePasswordButton = hasViews.internalFindViewById(R.id.btn_change_password);
        logoutButton = hasViews.internalFindViewById(R.id.btn_logout);
        saveButton = hasViews.internalFindViewById(R.id.btn_save);
        photoBtn = hasViews.internalFindViewById(R.id.ibtn_select_photo);
        photoView = hasViews.internalFindViewById(R.id.iv_photo);
        tvEmailUnverified = hasViews.internalFindViewById(R.id.tv_email_unverified);
        tvMobileUnverified = hasViews.internalFindViewById(R.id.tv_mobile_unverified);
        picker = hasViews.internalFindViewById(R.id.ccp_mobile);
        // The navigation menu entries and btn_add are kept only as locals, because they need click
        // handlers but no field.
        View mb_map = hasViews.internalFindViewById(R.id.mb_map);
        View mb_my_profile = hasViews.internalFindViewById(R.id.mb_my_profile);
        View mb_add_device = hasViews.internalFindViewById(R.id.mb_add_device);
        View mb_store = hasViews.internalFindViewById(R.id.mb_store);
        View mb_support = hasViews.internalFindViewById(R.id.mb_support);
        View mb_emergency = hasViews.internalFindViewById(R.id.mb_emergency);
        View btn_add = hasViews.internalFindViewById(R.id.btn_add);
        // Each handler is attached only when its view exists in the layout; a missing id skips
        // that handler without failing.
        if (mb_map!= null) {
            mb_map.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    mapMenuClicked();
                }

            });
        }
        if (mb_my_profile!= null) {
            mb_my_profile.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    myProfileMenuClicked();
                }

            });
        }
        if (mb_add_device!= null) {
            mb_add_device.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    watchesMenuClicked();
                }

            });
        }
        if (mb_store!= null) {
            mb_store.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    storeMenuClicked();
                }

            });
        }
        if (mb_support!= null) {
            mb_support.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    supportMenuClicked();
                }

            });
        }
        if (mb_emergency!= null) {
            mb_emergency.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    emergencyMenuClicked();
                }

            });
        }
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    save();
                }

            });
        }
        if (tvMobileUnverified!= null) {
            tvMobileUnverified.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onVerifyMobileClicked();
                }

            });
        }
        if (tvEmailUnverified!= null) {
            tvEmailUnverified.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onVerifyEmailClicked();
                }

            });
        }
        if (changePasswordButton!= null) {
            changePasswordButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    changePassword();
                }

            });
        }
        if (logoutButton!= null) {
            logoutButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    logout();
                }

            });
        }
        // The photo button and the photo block around it (btn_add) both open the photo selection.
        if (photoBtn!= null) {
            photoBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectPhoto();
                }

            });
        }
        if (btn_add!= null) {
            btn_add.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectPhoto();
                }

            });
        }
        // Runs last, after all fields and listeners are in place, so initialize() can rely on the
        // views being bound.
        initialize();
    }

    /**
     * Copies isFromError from the current intent; with no extras bundle, or a bundle without the
     * key, the field is left untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_FROM_ERROR_EXTRA)) {
                // getBoolean is called only after containsKey, so the fallback value false from
                // getBoolean never overwrites the field.
                isFromError = extras_.getBoolean(IS_FROM_ERROR_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras whenever the activity's intent is replaced, so isFromError follows the
        // newest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends each result to its handler by request code, e.g. 2 goes to
        // onRequestCameraActivityResult and 3 to onConfirmMobileResult; any other code, such as 4,
        // is ignored after the base class has seen it.
        switch (requestCode) {
            case  1:
                {
                    onRequestPickImageActivityResult(resultCode, data);
                    break;
                }
            case  2:
                {
                    onRequestCameraActivityResult(resultCode, data);
                    break;
                }
            case  3:
                {
                    onConfirmMobileResult(resultCode, data);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void uploadProfilePhoto(final byte[] image) {
        // Posts the base upload to the UI thread with no delay and no id, so callers on a
        // background thread, such as updateUserPhoto, can invoke it; the call returns before the
        // upload logic runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyProfileActivity_.super.uploadProfilePhoto(image);
            }

        }, 0L);
    }

    @Override
    void setUserPhoto() {
        // Same pattern as uploadProfilePhoto: the base setUserPhoto always runs as a UI-thread
        // task, never inline.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyProfileActivity_.super.setUserPhoto();
            }

        }, 0L);
    }

    @Override
    void updateUserPhoto() {
        // Runs the base updateUserPhoto on the AndroidAnnotations background executor with an
        // empty id and serial and no delay, so it returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyProfileActivity_.super.updateUserPhoto();
                } catch (Throwable e) {
                    // Failures on the worker thread are handed to the process-wide default
                    // uncaught-exception handler instead of being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    @Subscribe
    public void onGetUser(final EventsManager.GetUserEvent getUserEvent) {
        super.onGetUser(getUserEvent);
    }

    @Override
    @Subscribe
    public void onEditProfile(final EventsManager.EditProfileEvent editProfileEvent) {
        super.onEditProfile(editProfileEvent);
    }

    @Override
    @Subscribe
    public void onUpdateEmail(final EventsManager.UpdateEmailEvent updateEmailEvent) {
        super.onUpdateEmail(updateEmailEvent);
    }

    @Override
    @Subscribe
    public void onUpdateMobileNumber(final EventsManager.UpdateMobileEvent updateMobileEvent) {
        super.onUpdateMobileNumber(updateMobileEvent);
    }

    @Override
    @Subscribe
    public void onUploadUserPhoto(final EventsManager.UploadUserPhotoEvent uploadUserPhotoEvent) {
        super.onUploadUserPhoto(uploadUserPhotoEvent);
    }

    @Override
    @Subscribe
    public void onUnregisterToken(final EventsManager.UnregisterTokenEvent unregisterTokenEvent) {
        super.onUnregisterToken(unregisterTokenEvent);
    }

    @Override
    @Subscribe
    public void onResendCode(final EventsManager.ResendCodeEvent resendCodeEvent) {
        super.onResendCode(resendCodeEvent);
    }

    /**
     * Builds the launch intent for this activity, remembering which kind of caller created it so
     * results go back to the right place.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyProfileActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The activity of the fragment supplies the context; the fragment itself is kept so
            // startForResult can route the result to it.
            super(fragment.getActivity(), MyProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MyProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the launcher in a fixed order: support fragment, then platform fragment, then an
         * Activity context, then any other context; always returns a PostActivityStarter for the
         * same context.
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
                        // A non-Activity context cannot receive results, so the request code is
                        // dropped and the intent is started normally.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under the key that injectExtras_ reads, so the started activity sees it
         * as isFromError.
         */
        public MyProfileActivity_.IntentBuilder_ isFromError(boolean isFromError) {
            return super.extra("isFromError", isFromError);
        }

    }

}
