/*
 * Shows one device's profile: name, battery level, position and date, plus a horizontal, snapping
 * strip of actions. After the views are bound, initialize styles the name, sets up the strip and
 * routes each tapped action to a call, a delegate callback or a new screen for the current device.
 * The info and settings clicks also open screens for that device. Callers pass the device in
 * through setDeviceElements, which stores it for those handlers and fills the labels; setLocation,
 * setDateView, scrollToMiddle and refreshInfo update parts of the display afterward.
 */
package com.melrolia.android.lilo.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.activities.ContactListActivity_;
import com.melrolia.android.lilo.activities.EditDeviceProfileActivity_;
import com.melrolia.android.lilo.activities.GeofenceListActivity_;
import com.melrolia.android.lilo.activities.LogActivity_;
import com.melrolia.android.lilo.activities.SettingsActivity_;
import com.melrolia.android.lilo.adapters.ActionsAdapter;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.enums.ProfileAction;
import com.melrolia.android.lilo.enums.Source;
import com.melrolia.android.lilo.extra.ItemClickSupport;
import com.melrolia.android.lilo.managers.APIManager;
import com.melrolia.android.lilo.managers.DataManager;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.models.Device;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile)
public class ProfileView extends RelativeLayout {
    /**
     * Receives the listen and message actions, which this view passes on rather than handling
     * itself.
     */
    public interface Delegate {
        void onListenClicked(final Device device);

        void onMessageClicked(final Device device);
    }

    Delegate delegate;

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The delegate is taken from the hosting context only when that context implements
        // Delegate; otherwise the field stays null.
        if (context instanceof Delegate) {
            delegate = (Delegate) context;
        }
    }

    @Bean
    DataManager dataManager;
    @Bean
    APIManager apiManager;

    @ViewById(R.id.tv_date)
    TextView dateView;
    @ViewById(R.id.tv_location)
    TextView locationView;
    @ViewById(R.id.tv_device_name)
    TextView profileNameView;
    String lblLatestUpdate;
    @ViewById(R.id.tv_battery_level)
    TextView batteryValueView;
    @ViewById(R.id.tv_position)
    TextView position;
    @ViewById(R.id.rv_actions)
    SnappingRecyclerView profileActionsView;
    @ViewById(R.id.iv_info)
    ImageView infoView;
    @ViewById(R.id.iv_settings)
    ImageView settingsView;

    private LinearLayoutManager layoutManager;

    @ViewById(R.id.iv_battery_level)
    ImageView batteryFillView;

    /**
     * Set by setDeviceElements and read by every action and click handler, so it must be assigned
     * before the user taps anything.
     */
    private Device device;

    @AfterViews
    void initialize() {
        // The rounded font is applied only when FontManager returns one; otherwise the name keeps
        // its layout typeface.
        Typeface typeface = FontManager.getInstance().getFont(getContext(), Font.SIMPLY_ROUNDED);
        if (typeface != null) {
            profileNameView.setTypeface(typeface);
        }
        profileActionsView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        profileActionsView.setLayoutManager(layoutManager);
        // The adapter receives every ProfileAction, and the click handler below maps positions
        // back onto the same values() order.
        ActionsAdapter actionsAdapter = new ActionsAdapter(ProfileAction.values());
        profileActionsView.setAdapter(actionsAdapter);
        lblLatestUpdate = getContext().getString(R.string.lbl_profile_view_update);

        ItemClickSupport.addTo(profileActionsView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int index, View view) {
                // The strip repeats its actions, so the position can exceed the number of actions,
                // and the modulo wraps it back; for example, position 2 × length + 1 selects
                // values()[1].
                ProfileAction action = ProfileAction.values()[index % ProfileAction.values().length];
                switch (action) {
                    case CALL:
                        // Nothing happens without call permission. With permission but no mobile
                        // number, the edit-profile dialog opens instead of dialing, so a number
                        // can be entered.
                        if (UtilityManager.getInstance().hasCallPermission((Activity) getContext())) {
                            if (TextUtils.isEmpty(device.getMobileNo())) {
                                UtilityManager.getInstance().showEditDeviceProfileDialog((Activity) getContext(), device);
                            } else {
                                UtilityManager.getInstance().callMobile(getContext(), device.getMobileNo());
                            }
                        }
                        break;
                    case LISTEN:
                        delegate.onListenClicked(device);
                        break;
                    case MESSAGE:
                        delegate.onMessageClicked(device);
                        break;
                    case GEOFENCE:
                        // The geofence, contact and settings screens receive only the device id,
                        // while the log screen below receives the whole Device object.
                        GeofenceListActivity_.intent(getContext()).extra("deviceId", device.getDeviceId()).start();
                        break;
                    case CONTACT:
                        ContactListActivity_.intent(getContext()).extra("deviceId", device.getDeviceId()).start();
                        break;
                    case LOGS:
                        LogActivity_.intent(getContext()).extra("device", device).start();
                        break;
                }
            }
        });

        profileActionsView.setSnapEnabled(true, true);
    }

    @Click({R.id.iv_info, R.id.tv_device_name})
    void displayInfo() {
        EditDeviceProfileActivity_.intent(getContext()).extra("deviceId", device.getDeviceId()).start();
    }

    @Click(R.id.iv_settings)
    void displaySettings() {
        SettingsActivity_.intent(getContext()).extra("deviceId", device.getDeviceId()).start();
    }

    public void scrollToMiddle() {
        // Both fields are set only in initialize, so calling this before the views are bound does
        // nothing, and the list must already have a laid-out first child to measure. With a list
        // 1080 px wide and items 200 px wide, the offset is 540 − 100 = 440 px, which lines up the
        // item's center with the list's center.
        if (profileActionsView != null && layoutManager != null) {
            // jump to the middle of the endlessly repeating action list and center that item
            layoutManager.scrollToPositionWithOffset(Integer.MAX_VALUE / 2, profileActionsView.getWidth() / 2 - profileActionsView.getChildAt(0).getWidth() / 2);
        }
    }

    public void setLocation(final String location) {
        locationView.setVisibility(VISIBLE);
        locationView.setText(location);
    }

    public void setDateView(Date date) {
        // The pattern gives the abbreviated month, a two-digit day, a four-digit year and a
        // 12-hour time with an AM/PM marker, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        dateView.setText(String.format(sdf.format(date)));
    }

    /**
     * Shows the level as text plus a percent sign, so 75 becomes "75%". UtilityManager's fill
     * value is passed to the battery image as its drawable level, which sets how full the icon
     * looks.
     */
    private void setBatteryValueView(int batteryLevel) {
        batteryValueView.setText(batteryLevel + "%");
        int batteryFillLevel = UtilityManager.getInstance().getBatteryFillLevel(batteryLevel);
        batteryFillView.setImageLevel(batteryFillLevel);
    }

    private void setProfileName(String name) {
        profileNameView.setText(name);
    }

    /**
     * Stores the device first so the action handlers see it, then fills in battery, name and
     * position; the coordinates are turned into text with Double.toString before trimming.
     */
    public void setDeviceElements(Device device) {
        this.device = device;
        setBatteryValueView(device.getBatPower());
        setProfileName(device.getName());
        setPosition(device.getSrc(), Double.toString(device.getLon()), Double.toString(device.getLat()));
    }

    private void setPosition(String src, String lon, String lat) {
        // Each coordinate is cut to its first seven characters, sign and decimal point included:
        // 37.774929 becomes 37.7749 and -122.41941 becomes -122.41.
        lat = lat.length() > 7 ? lat.substring(0, 7) : lat;
        lon = lon.length() > 7 ? lon.substring(0, 7) : lon;

        // Any src that matches neither the LBS nor the GPS name, null included, is shown as API.
        Source source = Source.API;
        if (Source.LBS.getName().equals(src)) {
            source = Source.LBS;
        } else if (Source.GPS.getName().equals(src)) {
            source = Source.GPS;
        }

        final String srcName = getContext().getString(source.getDisplayTextResId());
        // The position label format receives the source name, latitude and longitude, in that
        // order.
        position.setText(String.format(getContext().getString(R.string.lbl_profile_position), srcName, lat, lon));
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Re-reads only the name from the stored device. Battery and position keep their last values,
     * and nothing happens before a device is assigned.
     */
    public void refreshInfo() {
        if (device != null) {
            setProfileName(device.getName());
        }
    }
}
