/*
 * Extends WebViewSideMenuActivity and fills its fields before and after that class's own code
 * runs. onCreate installs this activity's notifier, then reads the LiloApp_ singleton and the url,
 * title and screen intent extras. It then runs the superclass onCreate, restores the previous
 * notifier and sets the side-menu layout. Every setContentView variant triggers onViewChanged,
 * which looks up the views, binds the six menu entries and the back button to superclass click
 * handlers, and finally calls initialize(). The nested IntentBuilder_ lets callers build and
 * launch an intent that carries those three extras, starting from a context, a platform fragment
 * or an AndroidX fragment.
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
import com.melrolia.android.lilo.application.LiloApp_;
import com.melrolia.android.lilo.enums.Screen;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewSideMenuActivity_
    extends WebViewSideMenuActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys for the screen, title and url. injectExtras_ and the IntentBuilder_ setters use
     * the same literal strings, not these constants, so a renamed key must be changed in all three
     * places.
     */
    public final static String SCREEN_EXTRA = "screen";
    public final static String TITLE_EXTRA = "title";
    public final static String URL_EXTRA = "url";
    /**
     * Per-activity notifier. init_ registers this activity on it, and each setContentView override
     * fires it, so onViewChanged runs only once the view tree exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the static current one, so the registration in init_
        // lands on it. The notifier it replaces is kept so it can be put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the superclass onCreate, so liloApp, url, title and screen are already set
        // when that code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back, so registrations made by other objects after this point
        // do not attach to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The listener registered earlier still sits on the activity's own notifier field, so this
        // call reaches onViewChanged, which binds the views and calls initialize.
        setContentView(R.layout.activity_webview_side_menu);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface; it is a plain
        // findViewById on the activity's content.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        liloApp = LiloApp_.getInstance();
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies only after the superclass has installed the
        // content, so the lookups see the new views. Calling any of them again repeats the
        // lookups, rebinds the click listeners and calls initialize once more.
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
     * Entry points for starting this activity. Each returns a builder whose url, title and screen
     * setters fill the extras that injectExtras_ reads.
     */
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
        // A view missing from the layout leaves its field null. Only the menu entries and the back
        // button are null-checked below before a listener is attached.
        drawerLayout = hasViews.internalFindViewById(R.id.drawer_layout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        contentLayout = hasViews.internalFindViewById(R.id.content_layout);
        webView = hasViews.internalFindViewById(R.id.web_view);
        btnBack = hasViews.internalFindViewById(R.id.ibtn_back);
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        wvProgress = hasViews.internalFindViewById(R.id.wv_progress);
        progressContainer = hasViews.internalFindViewById(R.id.progress_container);
        View view_mb_map = hasViews.internalFindViewById(R.id.mb_map);
        View view_mb_my_profile = hasViews.internalFindViewById(R.id.mb_my_profile);
        View view_mb_add_device = hasViews.internalFindViewById(R.id.mb_add_device);
        View view_mb_store = hasViews.internalFindViewById(R.id.mb_store);
        View view_mb_support = hasViews.internalFindViewById(R.id.mb_support);
        View view_mb_emergency = hasViews.internalFindViewById(R.id.mb_emergency);
        // Each side-menu entry forwards its click to the matching superclass handler; note that
        // mb_add_device goes to watchesMenuClicked.
        if (view_mb_map!= null) {
            view_mb_map.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewSideMenuActivity_.this.mapMenuClicked();
                }

            }
            );
        }
        if (view_mb_my_profile!= null) {
            view_mb_my_profile.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewSideMenuActivity_.this.myProfileMenuClicked();
                }

            }
            );
        }
        if (view_mb_add_device!= null) {
            view_mb_add_device.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewSideMenuActivity_.this.watchesMenuClicked();
                }

            }
            );
        }
        if (view_mb_store!= null) {
            view_mb_store.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewSideMenuActivity_.this.storeMenuClicked();
                }

            }
            );
        }
        if (view_mb_support!= null) {
            view_mb_support.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewSideMenuActivity_.this.supportMenuClicked();
                }

            }
            );
        }
        if (view_mb_emergency!= null) {
            view_mb_emergency.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewSideMenuActivity_.this.emergencyMenuClicked();
                }

            }
            );
        }
        if (btnBack!= null) {
            btnBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewSideMenuActivity_.this.goBack();
                }

            }
            );
        }
        // Called last, after every field is bound and every listener is set.
        initialize();
    }

    private void injectExtras_() {
        // A null bundle or a missing key leaves the current field value untouched, so a later
        // intent without a key keeps the value from an earlier one.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
            if (extras_.containsKey("title")) {
                title = extras_.getString("title");
            }
            if (extras_.containsKey("screen")) {
                // The screen extra is read as a Serializable and cast to Screen; a value of any
                // other type throws ClassCastException here.
                screen = ((Screen) extras_.getSerializable("screen"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads url, title and screen whenever the intent is replaced, so the fields follow the
        // newest intent; it does not call initialize again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Fluent builder over the intent extras. It remembers which fragment, if any, it was made
     * from, so that a result goes back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebViewSideMenuActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, WebViewSideMenuActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached when the builder is made.
            super(fragment.getActivity(), WebViewSideMenuActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), WebViewSideMenuActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is the AndroidX fragment first, then the platform fragment, then an
            // Activity context. Any other context starts the activity with no result, so
            // requestCode is dropped.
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
         * Stores the value under the key that injectExtras_ reads as url; title and screen below
         * do the same for their own keys.
         */
        public WebViewSideMenuActivity_.IntentBuilder_ url(String url) {
            return super.extra("url", url);
        }

        public WebViewSideMenuActivity_.IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        public WebViewSideMenuActivity_.IntentBuilder_ screen(Screen screen) {
            return super.extra("screen", screen);
        }

    }

}
