/*
 * Subclass that wires up FullscreenActivity at runtime. It copies the "photo_url" extra into
 * photoUrl, looks up the views after every setContentView and binds the back button's click.
 * IntentBuilder_ builds and launches the intent that carries the URL. In onCreate, the view
 * listener is registered and the extras are read before the parent's onCreate, so the parent's own
 * setContentView already triggers view binding.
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

import com.melrolia.android.lilo.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FullscreenActivity_
        extends FullscreenActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier. Each setContentView override below calls it, so views are looked up
     * again whenever the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the static current one, so
        // registerOnViewChangedListener inside init_ attaches the activity to it. The previous
        // notifier is put back right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the same layout a second time. Because it goes through the override, onViewChanged
        // binds the fields again.
        setContentView(R.layout.activity_photo_viewer);
    }

    public static final String PHOTO_URL_EXTRA = "photo_url";

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before the parent's onCreate, so photoUrl is already set when onResume starts loading.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout has no view with that id. Only btnBack is
        // null-checked before a listener is attached.
        mContentView = hasViews.internalFindViewById(R.id.fullscreen_content);
        btnBack = hasViews.internalFindViewById(R.id.ibtn_back);
        mControlsView = hasViews.internalFindViewById(R.id.fullscreen_content_controls);
        tvError = hasViews.internalFindViewById(R.id.tv_error);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
    }

    /**
     * When the intent has no extras or no "photo_url" key, photoUrl keeps its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(PHOTO_URL_EXTRA)) {
                photoUrl = extras_.getString(PHOTO_URL_EXTRA);
            }
        }
    }

    /**
     * Reading the extras again means a replacement intent also changes photoUrl, and the next
     * onResume loads the new URL.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Holds the target intent and its extras. The fragment constructors use the fragment's host
     * activity as the context and keep the fragment so it can receive the result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FullscreenActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FullscreenActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FullscreenActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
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
         * Stores the URL under PHOTO_URL_EXTRA, the key injectExtras_ reads.
         */
        public IntentBuilder_ photoUrl(String photoUrl) {
            return super.extra(PHOTO_URL_EXTRA, photoUrl);
        }
    }
}
