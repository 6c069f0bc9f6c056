/*
 * Records a voice message while the record button is held and uploads it for the device given in
 * deviceId, then reports the server's answer in a popup. A press checks microphone and storage
 * permissions, and requests them if needed. It then starts a MediaRecorder writing an AMR file;
 * the release stops it and hands the file to APIManager.sendVoice. The reply arrives later as a
 * SendVoiceEvent on the Otto bus and is handled by onSendVoice, so the fragment stays registered
 * from onCreate to onDestroy. Recording turns cancelling off; only onSendVoice and a failed stop
 * turn it back on.
 */
package com.melrolia.android.lilo.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.activities.MyProfileActivity_;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.Constants;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment
public class SendMessageDialogFragment extends DialogFragment
{
    @ViewById(R.id.btn_record) ImageButton btnRecord;
    @ViewById(R.id.pb_uploading) ProgressBar pbUploading;
    @ViewById(R.id.tv_instructions) TextView tvInstructions;
    @ViewById(R.id.ibtn_close) ImageButton btnClose;

    /**
     * Target device id, read from the fragment arguments under the key deviceId and passed
     * unchanged to sendVoice.
     */
    @FragmentArg("deviceId") String deviceId;
    @Bean ProgressDialogHelper dialogHelper;
    @Bean NetworkManager networkManager;

    @Bean APIManager apiManager;
    @Bean OttoBus bus;

    /**
     * True from startRecording until stopRecording, so a second ACTION_DOWN during a recording
     * does not open another recorder over the first.
     */
    boolean isRecording = false;
    /**
     * Absolute path of the latest recording file, shaped like <external files dir>/<current
     * millis>.amr. It is null until the first recording, which makes sendRecord do nothing.
     */
    String destination = null;
    /**
     * Live recorder between startRecording and stopRecording; it is set back to null once
     * released, so stopRecording can tell whether anything is left to stop.
     */
    MediaRecorder recorder;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume recording.
     */
    private static final int RECORD_AUDIO_PERMISSION_REQUEST = 123;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_send_message, container, true);
        // Clears the dialog window's own background so only the inflated layout's drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @AfterViews
    void initialize()
    {

        btnRecord.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Hold-to-talk gesture: the press starts a recording and the release ends and
                // uploads it.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    startRecord();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    stopRecording();
                }

                // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture
                // coming to this listener; without it the ACTION_UP that stops the recording would
                // not arrive.
                return true;
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The subclass injects bus before this super call runs, so it is already set here.
        // Registering makes onSendVoice receive upload results.
        bus.register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters so a result arriving after the fragment is destroyed does not reach its
        // views.
        bus.unregister(this);
    }

    @Subscribe
    public void onSendVoice(EventsManager.SendVoiceEvent event)
    {
        // The upload has finished, so dismissal is allowed again whatever the outcome.
        setCancelable(true);

        dialogHelper.hide();
        resetUi();

        // The status is read from the static field statusCode of the event class. Created, sender
        // rejected and unconfirmed mobile close the dialog once their popup is confirmed. Too
        // large and any other code leave it open for another try.
        switch (EventsManager.SendVoiceEvent.statusCode)
        {
            case Constants.STATUS_CODE_CREATED:
            {
                UtilityManager.getInstance().createInstantDialog(getActivity(), "Success", "Voice message sent.", new Callable()
                {
                    @Override
                    public Object call() throws Exception {
                        dismiss();
                        return null;
                    }
                });
                break;
            }
            case Constants.STATUS_CODE_PAYLOAD_TOO_LARGE:
            {
                UtilityManager.getInstance().createInstantDialog(getActivity(), "Error", "Message too large.");
                break;
            }
            case Constants.STATUS_CODE_UNAUTHORIZED_SENDER:
            {
                UtilityManager.getInstance().createInstantDialog(getActivity(), "Error", "You are not allowed to send a message to this device.", new Callable()
                {
                    @Override
                    public Object call() throws Exception {
                        dismiss();
                        return null;
                    }
                });
                break;
            }
            case Constants.STATUS_CODE_UNAUTHORIZED_MOBILE:
            {
                UtilityManager.getInstance().createInstantDialog(getActivity(), "Error", "User mobile number is not confirmed or valid.", new Callable()
                {
                    @Override
                    public Object call() throws Exception {
                        // Opens the profile screen with isFromError set to true, then closes this
                        // dialog.
                        MyProfileActivity_.intent(getActivity()).extra("isFromError", true).start();
                        dismiss();
                        return null;
                    }
                });
                break;
            }
            default:
                UtilityManager.getInstance().createInstantDialog(getActivity(), "Error", "Voice message error.");
        }
    }

    /**
     * Returns the dialog to its idle look: progress hidden, record button shown and recording
     * instructions restored. It is called after every upload result, after a failed stop and when
     * no connection is found.
     */
    public void resetUi()
    {
        pbUploading.setVisibility(View.INVISIBLE);
        btnRecord.setVisibility(View.VISIBLE);
        tvInstructions.setText(R.string.lbl_instructions_record);
    }

    /**
     * Returns true only when both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are granted. Otherwise
     * it asks for both at once and returns false, and the answer comes back through
     * onRequestPermissionsResult.
     */
    private boolean hasRecordAudioPermission()
    {
        // ask for permission
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RECORD_AUDIO_PERMISSION_REQUEST);
            return false;
        }
        return true;
    }

    private void startRecording()
    {
        // Back presses and outside taps stop closing the dialog from here on, until onSendVoice or
        // a failed stop re-enables them.
        setCancelable(false);
        isRecording = true;

        tvInstructions.setText(R.string.lbl_recording);

        recorder = new MediaRecorder();
        // Microphone input in AMR narrowband. MediaRecorder needs the output format set before the
        // encoder and the output file, and all of them before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // App-specific external storage, with a file named by the current time in milliseconds, so
        // each recording gets a new file.
        destination = getContext().getExternalFilesDir(null).getAbsolutePath();
        destination += "/" + System.currentTimeMillis() + ".amr";

        recorder.setOutputFile(destination);

        try
        {
            recorder.prepare();
            recorder.start();
        }
        catch (final IOException e)
        {
            // The error popup is posted to the UI thread and skipped when the fragment is no
            // longer attached to an activity.
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UtilityManager.getInstance().createInstantDialog(getActivity(), "Error", "Please try again later.");
                    }
                });
            }
        }
    }

    private void stopRecording()
    {
        // Cleared first so the next press can record again even when stop throws.
        isRecording = false;

        try
        {
            if (recorder != null)
            {
                // stop finalizes the AMR file before release frees the recorder; the upload below
                // runs only if both return normally.
                recorder.stop();
                recorder.release();
                recorder = null;
            }

            sendRecord();
        }
        catch (RuntimeException re)
        {
            // stop() throws a RuntimeException when no valid audio was captured, such as after a
            // very short press or a failed prepare. The recorder is then freed, the upload skipped
            // and the idle UI restored, with dismissal on again.
            if (recorder != null)
            {
                recorder.release();
                recorder = null;
            }
            setCancelable(true);
            resetUi();
        }
    }

    private void sendRecord()
    {
        // Nothing is sent before a recording has set a path.
        if (destination != null)
        {
            // Uploading swaps the button for the progress bar, and the upload's result restores
            // them through onSendVoice. With no connection the file stays on disk and the idle UI
            // comes back at once.
            if (networkManager.hasInternetConnection())
            {
                File voice = new File(destination);

                tvInstructions.setText(R.string.lbl_record_uploading);
                btnRecord.setVisibility(View.INVISIBLE);
                pbUploading.setVisibility(View.VISIBLE);
                apiManager.sendVoice(voice, deviceId);
            }
            else
            {
                UtilityManager.getInstance().createInstantDialog(getActivity(), getString(R.string.lbl_title_no_internet), getString(R.string.error_no_internet));
                resetUi();
            }
        }
    }

    /**
     * Entry point both for a press and for a granted permission request. Without permissions it
     * only triggers the request, and recording then starts from onRequestPermissionsResult.
     */
    void startRecord()
    {
        if (!hasRecordAudioPermission())
        {
            return;
        }

        if (!isRecording)
        {
            startRecording();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results for any other request code are ignored.
        switch (requestCode)
        {
            case RECORD_AUDIO_PERMISSION_REQUEST:
            {
                // Every requested permission must be granted, as startRecord checks both again; a
                // denial of either closes the dialog.
                boolean success = grantResults.length > 0;
                for (int result : grantResults)
                {
                    if (result != PackageManager.PERMISSION_GRANTED)
                    {
                        success = false;
                    }
                }

                if (success)
                {
                    startRecord();
                }
                else
                {
                    dismiss();
                }
            }
        }
    }
}
