/*
 * Wires ChangePasswordActivity to its layout and beans through AndroidAnnotations. onCreate
 * injects the beans, lets the base class register on the bus, then sets the layout. That
 * setContentView call fires onViewChanged, which binds the view fields, attaches the save and back
 * click listeners and finally calls initialize(). The nested IntentBuilder_ starts this activity
 * from a context or from either kind of fragment.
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

public final class ChangePasswordActivity_
    extends ChangePasswordActivity
    implements HasViews, OnViewChangedListener
{


    /**
     * Order matters here. Installing this activity's notifier makes init_ register the view
     * listener on it. The beans are set before super.onCreate because the base onCreate calls
     * bus.register. The previous notifier is restored before the layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_password);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // A wrong target type fails with ClassCastException where the view is assigned, and an id
        // that is not in the layout yields null.
        return findViewById(id);
    }

    /**
     * Each bean comes from its getInstance_ factory with this activity as context.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(this);
        apiManager = APIManager_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
    }

    /**
     * Each setContentView overload notifies the listener once the layout is in place, so the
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

    /**
     * The three intent() overloads differ only in where the builder gets its context and which
     * start path startForResult takes.
     */
    public static ChangePasswordActivity_.IntentBuilder_ intent(Context context) {
        return new ChangePasswordActivity_.IntentBuilder_(context);
    }

    public static ChangePasswordActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChangePasswordActivity_.IntentBuilder_(fragment);
    }

    public static ChangePasswordActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChangePasswordActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * An id missing from the layout leaves its field null. Listeners go only on non-null views, so
     * a layout without the save or back button just has no handler for it. initialize() comes last
     * because it sets fonts on views bound above.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        oldPasswordView = hasViews.internalFindViewById(R.id.tv_old_password);
        newPasswordView = hasViews.internalFindViewById(R.id.tv_new_password);
        confirmNewPasswordView = hasViews.internalFindViewById(R.id.tv_confirm_new_password);
        oldPasswordEditTextView = hasViews.internalFindViewById(R.id.cet_old_password);
        newPasswordEditTextView = hasViews.internalFindViewById(R.id.cet_new_password);
        confirmNewPasswordEditTextView = hasViews.internalFindViewById(R.id.cet_confirm_new_password);
        noteView = hasViews.internalFindViewById(R.id.tv_reset_note);
        saveButton = hasViews.internalFindViewById(R.id.btn_save);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        {
            View view = saveButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        save();
                    }

                }
                );
            }
        }
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    back();
                }

            }
            );
        }
        initialize();
    }

    @Subscribe
    @Override
    public void onUpdatePassword(EventsManager.UpdatePasswordEvent event) {
        super.onUpdatePassword(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChangePasswordActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChangePasswordActivity_.class);
        }

        /**
         * The fragment's getActivity() supplies the context, so the fragment must be attached when
         * the builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChangePasswordActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ChangePasswordActivity_.class);
            fragmentSupport_ = supportFragment;
        }

        /**
         * Tries the support fragment first, then the framework fragment, then the context as an
         * Activity. A context that is not an Activity can only start the activity, so no result
         * comes back for requestCode on that path.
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

    }

}
