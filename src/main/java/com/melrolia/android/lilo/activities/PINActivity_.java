/*
 * Android activity subclass that wires the PIN screen's views and back button onto its parent at
 * runtime, and offers builders to launch it. onCreate routes view-change listeners into a
 * per-instance notifier while the parent creates, then inflates activity_pin. The overridden
 * setContentView variants fire that notifier, which calls onViewChanged to look up the views, bind
 * the back click to goBack and then call the parent's initialize. IntentBuilder_ chooses whether a
 * support fragment, a platform fragment or a context starts the activity.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PINActivity_
    extends PINActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; after every setContentView on this activity it calls onViewChanged on
     * each listener registered into it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current static one, so registrations made in init_
        // and during the parent's onCreate land here; the previous one is put back right after so
        // objects created later are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating only after the swap is undone still reaches this instance's listeners, because
        // setContentView notifies the field directly.
        setContentView(com.melrolia.android.lilo.R.layout.activity_pin);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Registers this activity with whatever notifier is current, which at this point is
     * onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static PINActivity_ .IntentBuilder_ intent(Context context) {
        return new PINActivity_ .IntentBuilder_(context);
    }

    public static PINActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new PINActivity_ .IntentBuilder_(fragment);
    }

    public static PINActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PINActivity_ .IntentBuilder_(fragment);
    }

    /**
     * Runs after each setContentView. Views are bound before initialize so the parent's setup can
     * use titleView and descriptionView; a layout without ibtn_back leaves the back action unbound
     * rather than failing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.tv_title);
        descriptionView = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.tv_description);
        View view_ibtn_back = hasViews.internalFindViewById(com.melrolia.android.lilo.R.id.ibtn_back);
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PINActivity_.this.goBack();
                }

            }
            );
        }
        initialize();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PINActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PINActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PINActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PINActivity_.class);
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

    }

}
