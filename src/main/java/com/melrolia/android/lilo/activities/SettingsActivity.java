/*
 * Shows and edits a remote device's settings (do-not-disturb switch and window, incoming and call
 * volume, location update frequency), loads them through the API on start and sends them back on
 * save. initialize runs after the views are bound. It wires two time-picker fragments and three
 * seek-bar labels, then, when online, shows a progress dialog and requests the config for
 * deviceId. The reply arrives as a bus event that hides the dialog and fills the views through
 * setConfig. save builds a DeviceConfig from the views and posts it as JSON, and the save-result
 * event closes the screen on success.
 */
package com.melrolia.android.lilo.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.enums.LogFrequency;
import com.melrolia.android.lilo.enums.Volume;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.Constants;
import com.melrolia.android.lilo.managers.DataManager;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.NetworkManager;
import com.melrolia.android.lilo.managers.OttoBus;
import com.melrolia.android.lilo.managers.ProgressDialogHelper;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.managers.Utils;
import com.melrolia.android.lilo.models.DeviceConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends FragmentActivity {
    @ViewById(R.id.s_do_not_disturb)
    Switch doNotDisturbSwitch;
    @ViewById(R.id.tv_start_time)
    TextView startTimeView;
    @ViewById(R.id.btn_save)
    Button saveButton;
    @ViewById(R.id.tv_do_not_disturb)
    TextView doNotDisturbView;
    @ViewById(R.id.tv_title)
    TextView titleView;
    @ViewById(R.id.tv_end_time)
    TextView endTimeView;
    @ViewById(R.id.tv_start_time_value)
    TextView startTimeValueView;
    @ViewById(R.id.tv_end_time_value)
    TextView endTimeValueView;
    @ViewById(R.id.sb_incoming_call_volume)
    SeekBar incomingCallVolumeBar;
    @ViewById(R.id.tv_incoming_call_volume)
    TextView incomingCallVolumeTv;
    @ViewById(R.id.tv_call_volume)
    TextView callVolumeTv;
    @ViewById(R.id.tv_stworkmode)
    TextView stWorkModeTv;

    @ViewById(R.id.sb_call_volume)
    SeekBar callVolumeBar;

    @ViewById(R.id.sb_location_update_frequency)
    SeekBar locationUpdatesBar;

    /**
     * Volume levels are the same numbers as seek-bar progress and as the values sent to the
     * server, because save sends the bar progress unchanged as the volume.
     */
    public static final int VOL_LOW = 0;
    public static final int VOL_MED = 1;
    public static final int VOL_HIGH = 2;
    /**
     * Location rates as the server stores them; they differ from bar progress (0..2), so
     * getLogFrequencyForValue and getLogFrequencyForProgress translate each side.
     */
    public static final int FREQ_1 = 1;
    public static final int FREQ_2 = 2;
    public static final int FREQ_5 = 5;

    @Extra("deviceId")
    String deviceId;

    @Bean
    APIManager apiManager;

    @Bean
    OttoBus bus;

    @Bean
    DataManager dataManager;

    @Bean
    NetworkManager networkManager;

    @Bean
    ProgressDialogHelper dialogHelper;

    /**
     * Display-only format in 12-hour form, for example 22:00 shows as "10 : 00 PM".
     */
    private SimpleDateFormat dateFormat= new SimpleDateFormat("hh : mm a");
    private TimePickerFragment startTimePickerFragment;
    private TimePickerFragment endTimePickerFragment;
    /**
     * Static and shared by both time listeners and setConfig; each use sets only hour and minute,
     * so the day, seconds and milliseconds carry over from whatever the calendar last held.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * Times sent on save; they stay null until setConfig or a picker sets them.
     */
    private Date startTime;
    private Date endTime;

    /**
     * One instance per time field, reused for every click: setTime seeds the dial before show, and
     * the picked time is forwarded to the listener set by the activity.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        /**
         * Per-fragment calendar that starts at the current time; setTime overwrites it.
         */
        private Calendar calendar = Calendar.getInstance();

        private TimePickerDialog.OnTimeSetListener onTimeSetListener;

        public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
            this.onTimeSetListener = onTimeSetListener;
        }

        /**
         * A picker the system recreated (e.g. after a rotation) has no listener, so it is closed.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (onTimeSetListener == null) {
                dismiss();
            }
        }

        /**
         * Opens a 12-hour dial (last argument false) at this fragment's calendar hour and minute.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the time set via setTime, or the current time if none was set
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    false);
        }

        /**
         * The listener is set here, because onCreate dismisses any fragment that has none.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            onTimeSetListener.onTimeSet(view, hourOfDay, minute);
        }

        /**
         * A null time keeps the previous value, so before the config loads the dial shows the
         * current time.
         */
        public void setTime(Date time) {
            if (time != null) {
                calendar.setTime(time);
            }
        }
    }

    /**
     * Runs once the views are bound; the fragments and listeners it creates are needed by the
     * click handlers and by setConfig's label updates.
     */
    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);

        Typeface font = FontManager.getInstance().getFont(SettingsActivity.this, Font.SIMPLY_ROUNDED);
        if (font != null) {
            titleView.setTypeface(font);
        }

        TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener(){
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                setStartTime(calendar.getTime());
            }
        };

        // Created once and shown again on every click, so the listener set here survives between
        // uses.
        startTimePickerFragment = new TimePickerFragment();
        startTimePickerFragment.setOnTimeSetListener(startTimeListener);

        TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener(){
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                setEndTime(calendar.getTime());
            }
        };

        endTimePickerFragment = new TimePickerFragment();
        endTimePickerFragment.setOnTimeSetListener(endTimeListener);

        // The label follows the bar through the same mapping setConfig uses, so user drags and
        // loaded values show the same text.
        incomingCallVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Volume volume = getVolumeForValue(progress);
                incomingCallVolumeTv.setText(String.format(getString(R.string.incoming_call_volume), volume.getDisplayText()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        callVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Volume volume = getVolumeForValue(progress);
                callVolumeTv.setText(String.format(getString(R.string.call_volume), volume.getDisplayText()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // This bar goes through the progress mapping, not the server-value mapping.
        locationUpdatesBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogFrequency logFrequency = getLogFrequencyForProgress(progress);
                stWorkModeTv.setText(String.format(getString(R.string.location_frequency_updates), logFrequency.getDisplayText()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Offline, no request is made, so the views keep their layout defaults and both times stay
        // null unless picked.
        if (networkManager.hasInternetConnection()) {
            dialogHelper.create(SettingsActivity.this, "Device Settings", "Loading...");
            apiManager.getDeviceConfig(deviceId);
        }  else {
            UtilityManager.getInstance().createInstantDialog(SettingsActivity.this, getString(R.string.lbl_title_no_internet) , getString(R.string.error_no_internet));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bus is already injected here, because the subclass fills it before calling this
        // onCreate; registering must come before the config request that initialize sends.
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    /**
     * Empty; the switch state is read only in save.
     */
    @CheckedChange(R.id.s_do_not_disturb)
    void switchDoNotDisturb(boolean isOn) {
    }

    /**
     * Missing times default to 22:00 start and 06:00 end on the shared calendar.
     */
    private void setConfig(DeviceConfig config) {
        doNotDisturbSwitch.setChecked(config.isDnDOn());
        if (config.getDndStartTime() == null) {
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
            setStartTime(calendar.getTime());
        } else {
            setStartTime(config.getDndStartTime());
        }

        if (config.getDndEndTime() == null) {
            // 06 and 00 are octal literals, equal to 6 and 0.
            calendar.set(Calendar.HOUR_OF_DAY, 06);
            calendar.set(Calendar.MINUTE, 00);
            setEndTime(calendar.getTime());
        } else {
            setEndTime(config.getDndEndTime());
        }

        // Each volume value is used directly as bar progress; a value outside 0..2 gets the LOW
        // label through the mapping's default.
        Volume incomingCallVolume = getVolumeForValue(config.getIncomingCallVolume());
        Volume callVolume = getVolumeForValue(config.getCallVolume());
        // Server rate 1, 2 or 5 maps to HIGH, MEDIUM or LOW, and the bar is then placed at that
        // enum's progress value.
        LogFrequency frequency = getLogFrequencyForValue(config.getAutoLocateRate());
        incomingCallVolumeBar.setProgress(config.getIncomingCallVolume());
        incomingCallVolumeTv.setText(String.format(getString(R.string.incoming_call_volume), incomingCallVolume.getDisplayText()));
        callVolumeBar.setProgress(config.getCallVolume());
        callVolumeTv.setText(String.format(getString(R.string.call_volume), callVolume.getDisplayText()));
        locationUpdatesBar.setProgress(frequency.getProgressValue());
        stWorkModeTv.setText(String.format(getString(R.string.location_frequency_updates), frequency.getDisplayText()));
    }

    /**
     * The config is read from a static field of the event class, not from the event object.
     */
    @Subscribe
    public void onGetDeviceConfig(EventsManager.GetDeviceConfigEvent event) {
        dialogHelper.hide();
        setConfig(EventsManager.GetDeviceConfigEvent.deviceConfig);
    }

    @Subscribe
    public void onSetDeviceConfig(EventsManager.SetDeviceConfigEvent event) {
        // Success closes the screen; any other status keeps it open with an error dialog, and the
        // progress dialog is hidden in both cases.
        if (EventsManager.SetDeviceConfigEvent.statusCode == Constants.STATUS_CODE_SUCCESS) {
            finish();
        } else {
            UtilityManager.getInstance().createInstantDialog(SettingsActivity.this, "Error", "An error occurred while saving the device settings.");
        }
        dialogHelper.hide();
    }

    /**
     * Seeds the dial with the current start time; both pickers use the same tag.
     */
    @Click(R.id.tv_start_time_value)
    void selectStartTime() {
        startTimePickerFragment.setTime(startTime);
        startTimePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    @Click(R.id.tv_end_time_value)
    void selectEndTime() {
        endTimePickerFragment.setTime(endTime);
        endTimePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    private void setStartTime(Date time) {
        startTime = time;
        startTimeValueView.setText(dateFormat.format(time));
    }

    private void setEndTime(Date time) {
        endTime = time;
        endTimeValueView.setText(dateFormat.format(time));
    }

    @Click(R.id.btn_save)
    void save() {

        // Only the values currently in the views are sent, so fields that were never loaded or
        // picked go out as layout defaults or null times.
        if (networkManager.hasInternetConnection()) {
            DeviceConfig deviceConfig = new DeviceConfig();
            deviceConfig.setDnDOn(doNotDisturbSwitch.isChecked());
            deviceConfig.setDndStartTime(startTime);
            deviceConfig.setDndEndTime(endTime);
            deviceConfig.setIncomingCallVolume(incomingCallVolumeBar.getProgress());
            deviceConfig.setCallVolume(callVolumeBar.getProgress());
            // Bar position goes to LogFrequency by progress (0 LOW, 1 MEDIUM, 2 HIGH) and then to
            // the enum's server value.
            deviceConfig.setAutoLocateRate(getLogFrequencyForProgress(locationUpdatesBar.getProgress()).getValue());


            // The server payload is wrapped under a single "config" key and sent as a JSON string.
            HashMap<String, Object> map = new HashMap<>();
            map.put("config", deviceConfig.getServerConfig());
            JSONObject jsonObject = new JSONObject(map);
            String config = jsonObject.toString();

            dialogHelper.create(SettingsActivity.this, "Settings", "Saving...");
            apiManager.setDeviceConfig(deviceId, config);
        } else {
            UtilityManager.getInstance().createInstantDialog(SettingsActivity.this, getString(R.string.lbl_title_no_internet) , getString(R.string.error_no_internet));
        }
    }

    @Click(R.id.ibtn_back)
    void goBack() {
        onBackPressed();
    }

    /**
     * Any value other than 1 or 2, including negatives, falls to LOW.
     */
    private Volume getVolumeForValue(int value) {
        switch (value) {
            case VOL_MED:
                return Volume.MEDIUM;
            case VOL_HIGH:
                return Volume.HIGH;
            case VOL_LOW:
            default:
                return Volume.LOW;
        }
    }

    /**
     * Smaller rate values mean more frequent updates: 1 is HIGH, 2 MEDIUM, 5 and anything else
     * LOW.
     */
    private LogFrequency getLogFrequencyForValue(int value) {
        switch (value) {
            case FREQ_1:
                return LogFrequency.HIGH;
            case FREQ_2:
                return LogFrequency.MEDIUM;
            case FREQ_5:
            default:
                return LogFrequency.LOW;
        }
    }

    /**
     * Progress rises with frequency, so the bar's right end (2) is HIGH; unknown positions fall to
     * LOW.
     */
    private LogFrequency getLogFrequencyForProgress(int progress) {
        switch (progress) {
            case 1:
                return LogFrequency.MEDIUM;
            case 2:
                return LogFrequency.HIGH;
            case 0:
            default:
                return LogFrequency.LOW;
        }
    }
}
