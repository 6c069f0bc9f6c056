/*
 * Fills in the base dialog's beans, views and deviceId argument, and builds instances through
 * FragmentBuilder_. onCreate makes this fragment's notifier current and injects the argument and
 * the singleton beans. It then runs the base onCreate, which needs bus already set. Once the view
 * exists, onViewCreated fires onViewChanged, which looks up the four views in the kept content
 * view and calls initialize. onDestroyView drops the content view and the view fields so none
 * outlive the view.
 */
package com.melrolia.android.lilo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendMessageDialogFragment_
    extends SendMessageDialogFragment
    implements HasViews, OnViewChangedListener
{

    public final static String DEVICE_ID_ARG = "deviceId";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this fragment's notifier is current, registerOnViewChangedListener in init_ adds
        // this fragment to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups give null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        btnRecord = null;
        pbUploading = null;
        tvInstructions = null;
        btnClose = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiManager = APIManager_.getInstance_(getActivity());
        networkManager = NetworkManager_.getInstance_(getActivity());
        bus = OttoBus_.getInstance_(getActivity());
        dialogHelper = ProgressDialogHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Usage: builder().deviceId(id).build() gives a fragment whose arguments hold the id.
     */
    public static SendMessageDialogFragment_.FragmentBuilder_ builder() {
        return new SendMessageDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnRecord = hasViews.internalFindViewById(R.id.btn_record);
        pbUploading = hasViews.internalFindViewById(R.id.pb_uploading);
        tvInstructions = hasViews.internalFindViewById(R.id.tv_instructions);
        btnClose = hasViews.internalFindViewById(R.id.ibtn_close);
        // initialize runs only after all four view fields are set, because it attaches listeners
        // to btnRecord and btnClose.
        initialize();
    }

    @Override
    @Subscribe
    public void onSendVoice(EventsManager.SendVoiceEvent event) {
        super.onSendVoice(event);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing arguments or a missing key leave deviceId null.
        if (args_ != null) {
            if (args_.containsKey(DEVICE_ID_ARG)) {
                deviceId = args_.getString(DEVICE_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SendMessageDialogFragment_.FragmentBuilder_, SendMessageDialogFragment>
    {


        @Override
        public SendMessageDialogFragment build() {
            SendMessageDialogFragment_ fragment_ = new SendMessageDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SendMessageDialogFragment_.FragmentBuilder_ deviceId(String deviceId) {
            // Same key as DEVICE_ID_ARG, which injectFragmentArguments_ reads back.
            args.putString("deviceId", deviceId);
            return this;
        }

    }

}
