/*
 * Subclass that performs the AndroidAnnotations wiring for the reset-password activity. It injects
 * the singleton beans and the "code" extra, and swaps in its own view-change notifier around the
 * parent's onCreate. After setContentView it binds every view field and the reset and back clicks,
 * then calls the parent's initialize. Because init_ runs before super.onCreate, the bus is
 * assigned before the parent registers on it, and encryptedCode is set before initialize decodes
 * it. It also redeclares the Otto handler with @Subscribe and supplies an IntentBuilder_ that can
 * put the extra and launch the activity.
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

public final class ResetPasswordActivity_
    extends ResetPasswordActivity
    implements HasViews, OnViewChangedListener
{

    public final static String ENCRYPTED_CODE_EXTRA = "code";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so listeners registered in init_ and super.onCreate
        // are collected here; it is restored before inflation so objects created later use the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means onViewChanged, and so initialize, runs after the
        // parent's bus registration.
        setContentView(com.melrolia.android.lilo.R.layout.activity_reset_password);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Beans and extras are set here, before the parent's onCreate uses bus and before initialize
     * reads encryptedCode.
     */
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

    public static ResetPasswordActivity_ .IntentBuilder_ intent(Context context) {
        return new ResetPasswordActivity_ .IntentBuilder_(context);
    }

    public static ResetPasswordActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ResetPasswordActivity_ .IntentBuilder_(fragment);
    }

    public static ResetPasswordActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ResetPasswordActivity_ .IntentBuilder_(fragment);
    }

    /**
     * Field lookups come first so initialize and the click handlers find the views already bound;
     * a missing btn_reset or ibtn_back leaves that click unbound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        instructionView = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.tv_instruction);
        newPasswordView = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.tv_new_password);
        confirmNewPasswordView = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.tv_confirm_new_password);
        newPasswordEditTextView = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.cet_new_password);
        confirmNewPasswordEditTextView = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.cet_confirm_new_password);
        resetButton = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.btn_reset);
        View view_ibtn_back = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.ibtn_back);
        if (resetButton!= null) {
            resetButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ResetPasswordActivity_.this.save();
                }

            }
            );
        }
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ResetPasswordActivity_.this.back();
                }

            }
            );
        }
        initialize();
    }

    /**
     * With no extras or no "code" key, encryptedCode keeps its current value, which is null on a
     * first launch. A present key holding a non-string value gives null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ENCRYPTED_CODE_EXTRA)) {
                encryptedCode = extras_.getString(ENCRYPTED_CODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Subscribe
    @Override
    public void onPasswordResetResponse(EventsManager.ResetPasswordEvent event) {
        super.onPasswordResetResponse(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ResetPasswordActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ResetPasswordActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ResetPasswordActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ResetPasswordActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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
         * Stores the value under ENCRYPTED_CODE_EXTRA and returns the builder for chaining.
         */
        public ResetPasswordActivity_ .IntentBuilder_ encryptedCode(String encryptedCode) {
            return super.extra(ENCRYPTED_CODE_EXTRA, encryptedCode);
        }

    }

}
