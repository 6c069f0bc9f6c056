/*
 * Keeps the app's shared in-memory data as one instance: the user, the device list, and geofences
 * and contacts keyed by device id. Device colors live in deviceColorMap. getPreferences loads them
 * from SharedPreferences, saveDevices carries them across device list refreshes, and
 * savePreferences writes them back. The class also keeps the push notification token and the
 * latest notification timestamp in SharedPreferences supplied by the caller. Getters hand out the
 * live collections, so any change a caller makes is seen by all other holders.
 */
package com.melrolia.android.lilo.managers;

import android.content.SharedPreferences;

import com.melrolia.android.lilo.enums.Color;
import com.melrolia.android.lilo.models.Contact;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.models.Geofence;
import com.melrolia.android.lilo.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DataManager
{
    @Bean APIManager apiManager;

    private ArrayList<Device> devices;
    private User user;
    private HashMap<String, List<Geofence>> geofenceMap = new HashMap<>();
    private HashMap<String, List<Contact>> contactMap = new HashMap<>();
    /**
     * Colors by device id. Entries are only added here, never removed, so a color survives a
     * device leaving the list.
     */
    private HashMap<String, Color> deviceColorMap = new HashMap<>();

    public DataManager()
    {
        devices = new ArrayList<>();
        deviceColorMap = new HashMap<>();
        geofenceMap = new HashMap<>();
        contactMap = new HashMap<>();
    }

    public void saveDeviceColors()
    {
        for (Device device : devices)
        {
            deviceColorMap.put(device.getDeviceId(), device.getDeviceColor());
        }
    }

    public void getDeviceColors()
    {
        for (Device device : devices)
        {
            Color color = deviceColorMap.get(device.getDeviceId());
            if (color != null)
            {
                device.setDeviceColor(color);
            }
            else
            {
                device.setDeviceColor(Color.getRandomColor());
            }
        }
    }

    /**
     * Order matters: colors are taken from the old Device objects before the list is replaced,
     * then reapplied by id. For example, if device A was red and the new list holds a fresh A and
     * an unknown B, A comes back red and B gets a random color.
     */
    public void saveDevices(List<Device> devices)
    {
        saveDeviceColors();
        this.devices.clear();
        // Copies the elements into the existing list, so references obtained from getDevices stay
        // current.
        this.devices.addAll(devices);
        getDeviceColors();
    }

    public void saveContacts(String deviceId, List<Contact> contacts)
    {
        contactMap.put(deviceId, contacts);
    }

    /**
     * An unknown id gives a new empty list that is not stored, so adding to it saves nothing.
     * getGeofences instead returns null for an unknown id.
     */
    public List<Contact> getContacts(String deviceId)
    {
        List<Contact> contacts = contactMap.get(deviceId);
        if (contacts == null)
        {
            contacts = new ArrayList<>();
        }
        return contacts;
    }

    public void saveGeofences(String deviceId, List<Geofence> geofences)
    {
        geofenceMap.put(deviceId, geofences);
    }

    public List<Geofence> getGeofences(String deviceId)
    {
        return geofenceMap.get(deviceId);
    }


    public HashMap<String, List<Geofence>> getGeofenceMap()
    {
        return geofenceMap;
    }

    public ArrayList<Device> getDevices()
    {
        return devices;
    }

    public Device getDevice(String deviceId)
    {
        for (Device device : devices)
        {
            // deviceId must not be null here; a device whose own id is null simply never matches.
            if (deviceId.equals(device.getDeviceId()))
            {
                return device;
            }
        }

        return null;
    }

    public void getPreferences(SharedPreferences sharedPreferences)
    {
        Map<String, ?> allpreferences = sharedPreferences.getAll();

        for (Map.Entry<String, ?> property : allpreferences.entrySet())
        {
            // Every stored value is cast to Integer, so the file must hold only int color entries;
            // any other type throws ClassCastException.
            deviceColorMap.put(property.getKey(), Color.getColorFromInt((Integer) property.getValue()));
        }
    }

    public void savePushNotificationToken(SharedPreferences sharedPreferences, String token)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pushNotificationToken", token);
        editor.commit();
    }

    public String getPushNotificationToken(SharedPreferences sharedPreferences)
    {
        return sharedPreferences.getString("pushNotificationToken", "");
    }

    public void saveLatestNotificationTs(SharedPreferences sharedPreferences, long ts)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("latestNotificationTs", ts);
        editor.commit();
    }

    public long getLatestNotificationTs(SharedPreferences sharedPreferences)
    {
        // Returns -1 when no timestamp was saved.
        return sharedPreferences.getLong("latestNotificationTs", -1);
    }

    public void savePreferences(SharedPreferences sharedPreferences)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing first drops every earlier entry in this file, so only ids still found in the
        // device list are written.
        editor.clear();

        Device device;
        Set<String> keys = deviceColorMap.keySet();

        for (String key : keys)
        {
            device = getDevice(key);

            if (device != null)
            {
                // Stores the color as the int from getResourceColor, which getPreferences turns
                // back into a color with Color.getColorFromInt.
                editor.putInt(key, device.getDeviceColor().getResourceColor());
            }
        }

        editor.commit();
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }

    public void deleteDevice(Device device)
    {
        // Removes by equals; the device's color stays in deviceColorMap.
        devices.remove(device);
    }
}
