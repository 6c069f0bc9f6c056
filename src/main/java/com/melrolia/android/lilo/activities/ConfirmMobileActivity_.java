/*
 * Wires ConfirmMobileActivity to its layout, beans and intent extra through AndroidAnnotations.
 * onCreate injects the beans and copies the "userId" extra before the base class registers on the
 * bus. It then sets the layout, which fires onViewChanged to bind the views, attach the resend,
 * confirm and back click listeners, and call initialize(). IntentBuilder_ starts the activity from
 * a context or either kind of fragment, and its userId method stores the extra under the key that
 * injectExtras_ reads back.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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

public final class ConfirmMobileActivity_
    extends ConfirmMobileActivity
    implements HasViews, OnViewChangedListener
{

    public final static String USER_ID_EXTRA = "userId";

    /**
     * The beans must be set before super.onCreate, because the base onCreate registers bus. The
     * notifier swap makes init_ attach the listener to this activity's notifier, and the old one
     * is restored before setContentView fires onViewChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_confirm_mobile);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // A wrong target type fails where the view is assigned, and an id that is not in the
        // layout yields null.
        return findViewById(id);
    }

    /**
     * The extras are copied here, so userId is set before the base onCreate runs and before the
     * views are first bound.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Every setContentView overload notifies the listener once the layout is installed, so the
     * fields are re-bound whichever overload is used.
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

    public static ConfirmMobileActivity_.IntentBuilder_ intent(Context context) {
        return new ConfirmMobileActivity_.IntentBuilder_(context);
    }

    public static ConfirmMobileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ConfirmMobileActivity_.IntentBuilder_(fragment);
    }

    public static ConfirmMobileActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ConfirmMobileActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * A view missing from the layout leaves its field null and gets no listener. initialize() runs
     * last because it styles and rewrites views bound above.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        instructionView = hasViews.internalFindViewById(R.id.tv_instruction);
        resetNoteView = hasViews.internalFindViewById(R.id.tv_reset_note);
        verificationView = hasViews.internalFindViewById(R.id.tv_verification);
        confirmButton = hasViews.internalFindViewById(R.id.btn_confirm);
        verificationCodeEditTextView = hasViews.internalFindViewById(R.id.cet_verification_code);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        {
            // The resend listener covers the whole note label, so a tap anywhere on it calls
            // resendVerificationCode.
            View view = resetNoteView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        resendVerificationCode();
                    }

                }
                );
            }
        }
        {
            View view = confirmButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        requestConfirm();
                    }

                }
                );
            }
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
        initialize();
    }

    /**
     * An intent with no extras, or without the "userId" key, leaves userId as it was rather than
     * clearing it. For example, a later setIntent with no extras keeps the id from the first
     * intent.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(USER_ID_EXTRA)) {
                userId = extras_.getString(USER_ID_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras after the intent is replaced, so a new "userId" overrides the old one.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Subscribe
    @Override
    public void onConfirmMobile(EventsManager.ConfirmMobileEvent event) {
        super.onConfirmMobile(event);
    }

    @Subscribe
    @Override
    public void onResendCode(EventsManager.ResendCodeEvent event) {
        super.onResendCode(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConfirmMobileActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConfirmMobileActivity_.class);
        }

        /**
         * The fragment's getActivity() is the context, so the fragment must be attached when the
         * builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ConfirmMobileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ConfirmMobileActivity_.class);
            fragmentSupport_ = supportFragment;
        }

        /**
         * Tries the support fragment, then the framework fragment, then an Activity context. A
         * plain context falls back to startActivity, so no result comes back for requestCode
         * there. The support-fragment call passes no options.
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id under "userId", the key injectExtras_ reads in the started activity.
         */
        public ConfirmMobileActivity_.IntentBuilder_ userId(String userId) {
            return super.extra("userId", userId);
        }

    }

}
