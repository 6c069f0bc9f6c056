/*
 * Groups small holder classes, each describing the outcome of one operation on devices, contacts,
 * geofences, the user account, notifications or device settings, usually as an integer status code
 * plus a payload. The classes only store what their constructors receive and have no behaviour of
 * their own. Some keep their values in instance fields, so each object is independent. The rest
 * declare static fields, so constructing one overwrites the value read through every instance and
 * through the class itself, and the most recently constructed event of that type decides what all
 * readers see.
 */
package com.melrolia.android.lilo.managers;

import com.melrolia.android.lilo.models.Contact;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.models.DeviceConfig;
import com.melrolia.android.lilo.models.DeviceOwner;
import com.melrolia.android.lilo.models.Geofence;
import com.melrolia.android.lilo.models.Log;
import com.melrolia.android.lilo.models.Notification;
import com.melrolia.android.lilo.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves only as a namespace: it has no members of its own, and every nested class is static, so
 * each can be created without an EventsManager instance.
 */
public class EventsManager {

    /**
     * Pairs a device list with the status code of the request that produced it; both are instance
     * fields, so several of these can coexist with different results.
     */
    public static class GetDevicesEvent {

        public ArrayList<Device> devices;
        public int statusCode;

        /**
         * Takes the list first and the status second, the reverse of AddDeviceContactEvent; the
         * list reference is stored as given.
         */
        public GetDevicesEvent(ArrayList<Device> _devices, int _statusCode) {
            devices = _devices;
            statusCode = _statusCode;
        }
    }

    /**
     * Carries only a device list, with no status code to check.
     */
    public static class SyncDevicesEvent {

        public ArrayList<Device> devices;

        public SyncDevicesEvent(ArrayList<Device> _devices) {
            devices = _devices;
        }
    }

    public static class AddDeviceContactEvent {

        public int statusCode;
        public ArrayList<Contact> contacts;

        /**
         * Takes the status code first, then the contact list.
         */
        public AddDeviceContactEvent(int _statusCode, ArrayList<Contact> _contacts) {
            statusCode = _statusCode;
            contacts = _contacts;
        }
    }

    public static class GetDeviceContactsEvent {

        public ArrayList<Contact> contacts;

        public GetDeviceContactsEvent(ArrayList<Contact> _contacts) {
            contacts = _contacts;
        }
    }

    public static class DeleteDeviceContactEvent {

        public int statusCode;
        public ArrayList<Contact> contacts;

        public DeleteDeviceContactEvent(int _statusCode, ArrayList<Contact> _contacts) {
            statusCode = _statusCode;
            contacts = _contacts;
        }
    }

    public static class GetDeviceEvent {

        public Device device;

        public GetDeviceEvent(Device _device) {
            device = _device;
        }
    }

    /**
     * Both fields are static, so an older MonitorDeviceEvent reports whatever the newest one was
     * built with.
     */
    public static class MonitorDeviceEvent {

        public static int statusCode;
        public static String statusExtra;

        public MonitorDeviceEvent(int _statusCode, String _statusExtra) {
            statusCode = _statusCode;
            statusExtra = _statusExtra;
        }
    }

    public static class UnregisterTokenEvent {

        public static int statusCode;

        public UnregisterTokenEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    /**
     * The status and confirmation code are static and shared by every AddDeviceEvent.
     */
    public static class AddDeviceEvent {

        public static int statusCode;
        public static String confirmationCode;

        public AddDeviceEvent(int _statusCode, String _confirmationCode) {
            statusCode = _statusCode;
            confirmationCode = _confirmationCode;
        }
    }

    public static class DeleteDeviceEvent {

        public int statusCode;
        public ArrayList<Device> devices;

        /**
         * Instance fields like GetDevicesEvent, with the same devices-then-status argument order.
         */
        public DeleteDeviceEvent(ArrayList<Device> _devices, int _statusCode) {
            devices = _devices;
            statusCode = _statusCode;
        }
    }

    public static class SetDeviceMobileNumberEvent {

        public static int statusCode;

        public SetDeviceMobileNumberEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    /**
     * The loaded user is held statically, so it stays readable through the class after the event
     * object is discarded.
     */
    public static class GetUserEvent {

        public static int statusCode;
        public static User user;

        public GetUserEvent(int _statusCode, User _user) {
            statusCode = _statusCode;
            user = _user;
        }
    }

    public static class EditProfileEvent {

        public static int statusCode;

        public EditProfileEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class LoginWithFacebookEvent {

        public static int statusCode;

        public LoginWithFacebookEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class UpdateEmailEvent {

        public static int statusCode;

        public UpdateEmailEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class UpdateMobileEvent {

        public static int statusCode;

        public UpdateMobileEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class UploadUserPhotoEvent {

        public static int statusCode;
        public static String imageLink;

        /**
         * Takes the link first and the status second.
         */
        public UploadUserPhotoEvent(String _imageLink, int _statusCode) {
            imageLink = _imageLink;
            statusCode = _statusCode;
        }
    }

    /**
     * Its static fields belong to this class alone, so setting them does not change
     * UploadUserPhotoEvent's values.
     */
    public static class UploadDevicePhotoEvent {

        public static int statusCode;
        public static String imageLink;

        public UploadDevicePhotoEvent(String _imageLink, int _statusCode) {
            imageLink = _imageLink;
            statusCode = _statusCode;
        }
    }

    public static class UpdatePasswordEvent {

        public static int statusCode;

        public UpdatePasswordEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class ConfirmMobileEvent {

        public static int statusCode;

        public ConfirmMobileEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class ResendCodeEvent {

        /**
         * Mixes a shared static status code with a per-instance type.
         */
        public static int statusCode;
        public String type;

        /**
         * Updates the shared status code but leaves this instance's type null.
         */
        public ResendCodeEvent(int _statusCode) {
            statusCode = _statusCode;
        }

        public ResendCodeEvent(int _statusCode, String _type) {
            statusCode = _statusCode;
            type = _type;
        }
    }

    public static class SendTextEvent {

        public static int statusCode;

        public SendTextEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class SendVoiceEvent {

        public static int statusCode;

        public SendVoiceEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class NotificationCountReceivedEvent {

        public static int statusCode;
        public static int count;

        /**
         * Both parameters are ints, so swapping them compiles silently; new
         * NotificationCountReceivedEvent(3, 200) sets count to 3 and statusCode to 200.
         */
        public NotificationCountReceivedEvent(int _count, int _statusCode) {
            count = _count;
            statusCode = _statusCode;
        }
    }

    public static class ResetPasswordRequestEvent {

        public static int statusCode;

        public ResetPasswordRequestEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class ResetPasswordEvent {

        public static int statusCode;

        public ResetPasswordEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class GetGeofencesEvent {

        /**
         * Maps a String key to its list of geofences; static, so the newest map replaces the
         * previous one for all readers.
         */
        public static HashMap<String, List<Geofence>> geofenceMap;

        public GetGeofencesEvent(HashMap<String, List<Geofence>> _geofenceMap) {
            geofenceMap = _geofenceMap;
        }
    }

    public static class GetGeofenceEvent {

        /**
         * Separate static field from AddGeofenceEvent.geofences, so the two lists never overwrite
         * each other.
         */
        public static ArrayList<Geofence> geofences;

        public GetGeofenceEvent(ArrayList<Geofence> _geofences) {
            geofences = _geofences;
        }
    }

    public static class AddGeofenceEvent {

        public static ArrayList<Geofence> geofences;

        public AddGeofenceEvent(ArrayList<Geofence> _geofences) {
            geofences = _geofences;
        }
    }

    public static class OnConfirmAccountEvent {

        public static int statusCode;

        public OnConfirmAccountEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class LoginEvent {

        /**
         * Named status rather than statusCode, unlike the other events.
         */
        public static int status;

        public LoginEvent(int _status) {
            status = _status;
        }
    }

    public static class CreateAccountEvent {

        public static int statusCode;
        public static String statusExtra;
        public static String userId;

        /**
         * userId and statusExtra are both Strings, so the argument order matters and a swap is not
         * caught by the compiler.
         */
        public CreateAccountEvent(int _statusCode, String _userId, String _statusExtra) {
            userId = _userId;
            statusCode = _statusCode;
            statusExtra = _statusExtra;
        }
    }

    /**
     * Instance fields, with the notification list first and the status second.
     */
    public static class NotificationSpinnerClickEvent {

        public ArrayList<Notification> notifications;
        public int statusCode;

        public NotificationSpinnerClickEvent(ArrayList<Notification> _notifications, int _statusCode) {
            notifications = _notifications;
            statusCode = _statusCode;
        }
    }

    public static class GetDeviceLogsEvent {

        public static ArrayList<Log> logs;

        public GetDeviceLogsEvent(ArrayList<Log> _logs) {
            logs = _logs;
        }
    }

    public static class GetDeviceConfigEvent {

        public static DeviceConfig deviceConfig;

        public GetDeviceConfigEvent(DeviceConfig _deviceConfig) {
            deviceConfig = _deviceConfig;
        }
    }

    public static class SetDeviceConfigEvent {

        public static int statusCode;

        public SetDeviceConfigEvent(int _statusCode) {
            statusCode = _statusCode;
        }
    }

    public static class GetDeviceOwnersEvent {

        public static int statusCode;
        public static ArrayList<DeviceOwner> deviceOwners;

        /**
         * Takes the owner list first and the status second; both are stored statically.
         */
        public GetDeviceOwnersEvent(ArrayList<DeviceOwner> _deviceOwners, int _statusCode) {
            statusCode = _statusCode;
            deviceOwners = _deviceOwners;
        }
    }
}
