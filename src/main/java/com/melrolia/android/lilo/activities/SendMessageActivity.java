/*
 * Screen for sending either a text or a recorded voice message to the device whose id arrives in
 * the deviceId extra. The send button is enabled only while the text field holds non-blank text.
 * The record button toggles between starting a MediaRecorder that writes an .amr file and stopping
 * it, after which the file is uploaded. Both uploads go through APIManager while a progress dialog
 * shows, and the results come back as bus events whose handlers hide that dialog and show a result
 * dialog. The activity registers with the bus in onCreate and unregisters in onDestroy, where an
 * open recorder is also released.
 */
package com.melrolia.android.lilo.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.Constants;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.managers.Utils;
import com.melrolia.android.lilo.views.ClearableEditTextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_send_message)
public class SendMessageActivity extends Activity {

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult, which matches on
     * it to resume the record tap.
     */
    private static final int RECORD_AUDIO_PERMISSION_REQUEST = 123;

    @ViewById(R.id.tv_title) TextView titleView;
    @ViewById(R.id.tv_message) TextView messageView;
    @ViewById(R.id.cet_message) ClearableEditTextView messageEditTextView;
    @ViewById(R.id.btn_send_text) Button sendTextButton;
    @ViewById(R.id.btn_start_record) Button startRecordButton;
    @ViewById(R.id.ll_progress) View progressView;

    /**
     * Send-button backgrounds, loaded at the end of initialize(). The text watcher reads them only
     * when the user edits the field, and by then both are loaded.
     */
    Drawable disabledSendText;
    Drawable enabledSendText;

    /**
     * Record-button backgrounds: stopRecord shows while recording, startRecord while idle.
     */
    Drawable startRecord;
    Drawable stopRecord;
    /**
     * Non-null only between startRecording and stopRecording or onDestroy. isRecording decides
     * whether the next tap starts a recording or stops it.
     */
    MediaRecorder recorder;
    boolean isRecording = false;
    /**
     * Path of the latest recording. It stays null until the first recording starts, is cleared
     * when a recording captured nothing, and sendRecord does nothing while it is null.
     */
    String destination = null;

    @Extra("deviceId")
    String deviceId;

    @Bean
    NetworkManager networkManager;

    @Bean
    APIManager apiManager;

    @Bean
    ProgressDialogHelper dialogHelper;

    @Bean
    OttoBus bus;

    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);

        Typeface titleTypeface = FontManager.getInstance().getFont(this, Font.SIMPLY_ROUNDED);
        if (titleTypeface != null) {
            titleView.setTypeface(titleTypeface);
        }

        Typeface commonTypeface = FontManager.getInstance().getFont(this, Font.MYRIADPRO_REGULAR);
        if (commonTypeface != null) {
            messageEditTextView.setTypeface(commonTypeface);
        }

        // Stays disabled until the watcher below sees non-blank text.
        sendTextButton.setEnabled(false);
        messageEditTextView.getField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so whitespace such as "   " gives length 0 and keeps the
                // button disabled, while " hi " enables it.
                if (s.toString().trim().length() == 0) {
                    sendTextButton.setEnabled(false);
                    sendTextButton.setBackgroundDrawable(disabledSendText);
                } else {
                    sendTextButton.setEnabled(true);
                    sendTextButton.setBackgroundDrawable(enabledSendText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        startRecord = getResources().getDrawable(R.drawable.shape_btn_start_record);
        stopRecord = getResources().getDrawable(R.drawable.shape_btn_stop_record);

        disabledSendText = getResources().getDrawable(R.drawable.shape_btn_send_text);
        enabledSendText = getResources().getDrawable(R.drawable.shape_btn_next);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass fills bus before this runs. Registering here lets onSendMessage and
        // onSendVoice receive events.
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        bus.unregister(this);
        // A recording still running when the screen goes away frees the microphone.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Subscribe
    public void onSendMessage(EventsManager.SendTextEvent event) {
        dialogHelper.hide();
        // The status is read from a static field on SendTextEvent, not from the event argument, so
        // it holds whatever value was last stored there.
        switch (EventsManager.SendTextEvent.statusCode) {
            case Constants.STATUS_CODE_SUCCESS:
                UtilityManager.getInstance().createInstantDialog(this, "Success", "Text message sent.");
                break;

            case Constants.STATUS_CODE_UNAUTHORIZED_SENDER:
                UtilityManager.getInstance().createInstantDialog(this, "Error", "You are not allowed to send a message to this device.");
                break;

            case Constants.STATUS_CODE_UNAUTHORIZED_MOBILE:
                // The callback runs from the dialog and opens the profile screen with isFromError
                // set to true.
                UtilityManager.getInstance().createInstantDialog(this, "Error", "User mobile number is not confirmed or valid.", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        MyProfileActivity_.intent(SendMessageActivity.this).extra("isFromError", true).start();
                        return null;
                    }
                });
                break;

            default:
                UtilityManager.getInstance().createInstantDialog(this, "Error", "Text message error.");
                break;
        }
    }

    @Subscribe
    public void onSendVoice(EventsManager.SendVoiceEvent event) {
        dialogHelper.hide();
        // Same static read as in onSendMessage. Success here is STATUS_CODE_CREATED rather than
        // STATUS_CODE_SUCCESS.
        int statusCode = EventsManager.SendVoiceEvent.statusCode;
        switch (statusCode) {
            case Constants.STATUS_CODE_CREATED:
                UtilityManager.getInstance().createInstantDialog(this, "Success", "Voice message sent.");
                break;

            case Constants.STATUS_CODE_PAYLOAD_TOO_LARGE:
                UtilityManager.getInstance().createInstantDialog(this, "Error", "Message too large.");
                break;

            case Constants.STATUS_CODE_UNAUTHORIZED_SENDER:
                UtilityManager.getInstance().createInstantDialog(this, "Error","You are not allowed to send a message to this device.");
                break;

            case Constants.STATUS_CODE_UNAUTHORIZED_MOBILE:
                UtilityManager.getInstance().createInstantDialog(this, "Error", "User mobile number is not confirmed or valid.", new Callable() {
                    @Override
                    public Object call() throws Exception {
                        MyProfileActivity_.intent(SendMessageActivity.this).extra("isFromError", true).start();
                        return null;
                    }
                });
                break;

            default:
                UtilityManager.getInstance().createInstantDialog(this, "Error", "Voice message error.");
                break;
        }
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    @Click(R.id.btn_send_text)
    void sendText() {
        if (networkManager.hasInternetConnection()) {
            HashMap<String, String> params = new HashMap<>();
            // The request body is a JSON object with a single "text" key that holds the field
            // content without trimming.
            params.put("text", messageEditTextView.getText().toString());
            dialogHelper.create(this, "Send Message", "Sending text...");
            // The outcome arrives later as a SendTextEvent, and onSendMessage hides this dialog.
            apiManager.sendText(new JSONObject(params), deviceId);
        } else {
            UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
        }
    }

    /**
     * Returns true only when both microphone and external-storage write are granted. If either is
     * missing it asks for both at once and returns false.
     */
    private boolean hasRecordAudioPermission() {
        boolean hasPermission = (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RECORD_AUDIO_PERMISSION_REQUEST);
            // The answer arrives in onRequestPermissionsResult, which repeats the tap when every
            // permission is granted.
            return false;
        }
        return true;
    }

    private void startRecording() {
        isRecording = true;
        progressView.setVisibility(View.VISIBLE);

        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the format, then the encoder and output file, all
        // before prepare().
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Files go to the app's external files directory and are named by the current time in
        // milliseconds, as in <dir>/<millis>.amr, so each recording gets a new file.
        destination = getExternalFilesDir(null).getAbsolutePath();
        destination = destination + "/" + System.currentTimeMillis() + ".amr";
        recorder.setOutputFile(destination);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // Not started: the recorder is freed and the screen goes back to idle.
            recorder.release();
            recorder = null;
            stopRecording();
            return;
        }
        recorder.start();

        // The button switches to its stop look only after start() is reached.
        startRecordButton.setBackgroundDrawable(stopRecord);
        startRecordButton.setText(R.string.stop_record);
    }

    private void stopRecording() {
        // Works with recorder null, as after a failed prepare: only the UI is reset then.
        isRecording = false;
        progressView.setVisibility(View.GONE);

        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio was captured, e.g. after a quick double tap. The
                // unusable file is dropped, so sendRecord sends nothing.
                new File(destination).delete();
                destination = null;
            }
            recorder.release();
            recorder = null;
        }

        startRecordButton.setBackgroundDrawable(startRecord);
        startRecordButton.setText(R.string.start_record);
    }

    private void sendRecord() {
        if (destination != null) {
            if (networkManager.hasInternetConnection()) {
                // The file is uploaded as is, and the outcome arrives as a SendVoiceEvent handled
                // by onSendVoice. Without internet the recording stays on disk and nothing here
                // sends it later.
                File audioFile = new File(destination);
                dialogHelper.create(this, "Send Message", "Sending voice...");
                apiManager.sendVoice(audioFile, deviceId);
            } else {
                UtilityManager.getInstance().createInstantDialog(this, getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
            }
        }
    }

    @Click(R.id.btn_start_record)
    void startRecord() {
        // Permission is checked on every tap, before the recording state is looked at.
        if (!hasRecordAudioPermission()) {
            return;
        }

        if (!isRecording) {
            startRecording();
        } else {
            // stopRecording must run first so the file is finished, or destination is cleared when
            // nothing was captured, before sendRecord reads it.
            stopRecording();

            sendRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored.
        switch (requestCode) {
            case RECORD_AUDIO_PERMISSION_REQUEST:
                // Every requested permission must be granted, otherwise startRecord() would ask again
                boolean allGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    // Repeats the original tap, which now passes the permission check.
                    startRecord();
                }
        }
    }
}
