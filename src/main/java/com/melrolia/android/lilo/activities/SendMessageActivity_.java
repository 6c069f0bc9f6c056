/*
 * Subclass of SendMessageActivity that fills its manager fields, reads the deviceId extra and
 * binds its views before the screen runs. onCreate installs a notifier of its own, registers
 * itself on it and injects beans and extras. It then runs the parent onCreate, which registers
 * with the bus, and finally sets the layout. Setting the layout fires onViewChanged, which binds
 * the views, attaches the three click handlers and calls initialize(). IntentBuilder_ starts the
 * screen and carries the device id under the same key that injectExtras_ reads.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendMessageActivity_
    extends SendMessageActivity
    implements HasViews, OnViewChangedListener
{

    public final static String DEVICE_ID_EXTRA = "deviceId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate, whose bus.register(this) would throw on a null bus.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the parent onCreate, so onViewChanged and initialize() run with the bus
        // already registered.
        setContentView(R.layout.activity_send_message);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on onViewChangedNotifier_, which onCreate installed just before calling init_.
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

    public static SendMessageActivity_ .IntentBuilder_ intent(Context context) {
        return new SendMessageActivity_ .IntentBuilder_(context);
    }

    public static SendMessageActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SendMessageActivity_ .IntentBuilder_(fragment);
    }

    public static SendMessageActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SendMessageActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null for an id missing from the layout, and the click handlers below
        // are attached only to views that were found.
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        messageView = hasViews.internalFindViewById(R.id.tv_message);
        messageEditTextView = hasViews.internalFindViewById(R.id.cet_message);
        sendTextButton = hasViews.internalFindViewById(R.id.btn_send_text);
        startRecordButton = hasViews.internalFindViewById(R.id.btn_start_record);
        progressView = hasViews.internalFindViewById(R.id.ll_progress);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SendMessageActivity_ .this.goBack();
                }

            }
            );
        }
        if (sendTextButton!= null) {
            sendTextButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SendMessageActivity_ .this.sendText();
                }

            }
            );
        }
        if (startRecordButton!= null) {
            startRecordButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SendMessageActivity_ .this.startRecord();
                }

            }
            );
        }
        // initialize() uses titleView, messageEditTextView and sendTextButton, so it has to follow
        // the lookups above.
        initialize();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no deviceId key, deviceId keeps its current value, which is null on
        // first creation.
        if (extras_!= null) {
            if (extras_.containsKey(DEVICE_ID_EXTRA)) {
                deviceId = extras_.getString(DEVICE_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new Intent given to setIntent replaces deviceId, but only when that Intent carries the
        // key.
        injectExtras_();
    }

    @Override
    @Subscribe
    public void onSendMessage(com.melrolia.android.lilo.managers.EventsManager.SendTextEvent event) {
        super.onSendMessage(event);
    }

    @Override
    @Subscribe
    public void onSendVoice(com.melrolia.android.lilo.managers.EventsManager.SendVoiceEvent event) {
        super.onSendVoice(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SendMessageActivity_ .IntentBuilder_> {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SendMessageActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SendMessageActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), SendMessageActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        /**
         * Same launcher choice as the other screens: support fragment, then framework fragment,
         * then an Activity context. Any other context starts the screen without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public SendMessageActivity_ .IntentBuilder_ deviceId(String deviceId) {
            // Stores the id under DEVICE_ID_EXTRA, which injectExtras_ reads back in the started
            // activity.
            return super.extra(DEVICE_ID_EXTRA, deviceId);
        }

    }

}
