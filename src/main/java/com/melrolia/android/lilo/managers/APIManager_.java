/*
 * Overrides APIManager methods in two groups: request methods, whose superclass bodies it queues
 * on a background executor, and result methods (the send methods, deleteDeviceResponse and
 * showNoConnectionMessage), whose superclass bodies it posts to the UI thread. A caller invokes a
 * request such as login, the override returns at once, and the superclass body runs later on a
 * worker thread. A worker can then call any result method here and still have the superclass
 * result body run on the main thread. One shared instance, built from the application context,
 * fills the bus, networkManager and context fields that the superclass bodies read.
 */
package com.melrolia.android.lilo.managers;

import android.content.Context;

import com.melrolia.android.lilo.models.Contact;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.models.DeviceConfig;
import com.melrolia.android.lilo.models.DeviceOwner;
import com.melrolia.android.lilo.models.Geofence;
import com.melrolia.android.lilo.models.Log;
import com.melrolia.android.lilo.models.Notification;
import com.melrolia.android.lilo.models.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

public final class APIManager_
    extends APIManager
{

    /**
     * Context given at construction; when built through getInstance_ it is always the application
     * context. init_ copies it into the inherited context field.
     */
    private Context context_;

    /**
     * Private, so getInstance_ is the only way to build one. It only stores the context, and init_
     * must run afterwards before any superclass method relies on bus, networkManager or context.
     */
    private APIManager_(Context context) {
        context_ = context;
    }

    /**
     * Builds the shared instance on the first call and returns that same object on every later
     * call, so the context argument matters only the first time. For example, a first call from an
     * activity stores that activity's application context, and a later call from a service gets
     * the same object back. Storing getApplicationContext rather than the caller's context keeps
     * this long-lived object from holding on to an activity.
     */
    public static APIManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set to null while the instance is built and put
            // back afterwards, so building this manager is not tied to whatever notifier a caller
            // had installed at that moment.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new APIManager_(context.getApplicationContext());
            // instance_ is assigned before init_ runs, so a getInstance_ call reached during init_
            // returns this same object instead of building a second one.
            instance_.init_();
            // Puts back the notifier that was active before the swap, even when that was null.
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Holds the shared instance; it is null until the first getInstance_ call.
     */
    private static APIManager_ instance_;

    /**
     * Fills the inherited fields the superclass bodies use; bus and networkManager come from their
     * own shared instances built with the same application context. This must run after the
     * constructor has stored context_, or all three fields would get null.
     */
    private void init_() {
        bus = OttoBus_.getInstance_(context_);
        networkManager = NetworkManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Posts the superclass body to the UI thread with a zero delay, so a worker thread can call
     * this directly.
     */
    @Override
    void showNoConnectionMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // APIManager_.super is required here, because an unqualified call would resolve to
                // this override again and post a new task endlessly instead of running the
                // superclass body.
                APIManager_.super.showNoConnectionMessage();
            }
        }, 0L);
    }

    /**
     * statusCode is a primitive copied into the posted task when this method is called, so the
     * UI-thread body sees the value as it was at that moment.
     */
    @Override
    void sendLoginResult(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendLoginResult(statusCode);
            }
        }, 0L);
    }

    /**
     * Uses the same UI-thread hand-off as sendLoginResult, for the result of this login variant.
     */
    @Override
    void sendLoginWithFacebookResponse(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendLoginWithFacebookResponse(statusCode);
            }
        }, 0L);
    }

    /**
     * extraStatus arrives as an array, and the task passes that same array on. A call with no
     * extra strings gives the superclass an empty array, while an explicit null array reaches it
     * as null.
     */
    @Override
    void sendCreateAccountResult(final int statusCode, final String userId, final String... extraStatus) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendCreateAccountResult(statusCode, userId, extraStatus);
            }
        }, 0L);
    }

    /**
     * The list is captured by reference and not copied here, so anything the caller changes in it
     * after this call and before the UI task runs is seen by the superclass body.
     */
    @Override
    void sendDevices(final ArrayList<Device> devices, final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendDevices(devices, statusCode);
            }
        }, 0L);
    }

    /**
     * Posted like sendDevices, but it carries no status code.
     */
    @Override
    void sendSyncedDevices(final ArrayList<Device> devices) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendSyncedDevices(devices);
            }
        }, 0L);
    }

    /**
     * The list and deviceId both reach the superclass body unchanged, on the UI thread.
     */
    @Override
    void sendDevice(final ArrayList<Device> devices, final String deviceId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendDevice(devices, deviceId);
            }
        }, 0L);
    }

    /**
     * Only the status crosses threads here.
     */
    @Override
    void sendAccountConfirmationStatus(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendAccountConfirmationStatus(statusCode);
            }
        }, 0L);
    }

    /**
     * The same by-reference capture as in sendDevices applies to the notifications list.
     */
    @Override
    void sendNotifications(final ArrayList<Notification> notifications, final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendNotifications(notifications, statusCode);
            }
        }, 0L);
    }

    /**
     * Strings are immutable, so the UI-thread body sees exactly the response text given here,
     * together with the status code.
     */
    @Override
    void sendMonitorDeviceResponse(final int statusCode, final String response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendMonitorDeviceResponse(statusCode, response);
            }
        }, 0L);
    }

    /**
     * Public, unlike several result methods above, but it hands off to the UI thread in the same
     * way.
     */
    @Override
    public void sendUser(final User user, final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendUser(user, statusCode);
            }
        }, 0L);
    }

    /**
     * This is one of two sendConfirmation overloads, and each posts to the superclass overload
     * with the same parameters; this one carries only the status.
     */
    @Override
    public void sendConfirmation(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendConfirmation(statusCode);
            }
        }, 0L);
    }

    /**
     * Carries the confirmation code along with the status, passed on unchanged.
     */
    @Override
    public void sendConfirmation(final int statusCode, final String confirmationCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendConfirmation(statusCode, confirmationCode);
            }
        }, 0L);
    }

    /**
     * Posts the status to the UI thread.
     */
    @Override
    public void sendMobileNumberStatus(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendMobileNumberStatus(statusCode);
            }
        }, 0L);
    }

    /**
     * The image link string is passed through as it was given.
     */
    @Override
    public void sendImageLink(final int statusCode, final String imageLink) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendImageLink(statusCode, imageLink);
            }
        }, 0L);
    }

    /**
     * Status-only result, handed to the UI thread.
     */
    @Override
    public void sendEditProfileResponse(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendEditProfileResponse(statusCode);
            }
        }, 0L);
    }

    /**
     * Status-only result, handed to the UI thread.
     */
    @Override
    public void sendUpdateEmailResponse(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendUpdateEmailResponse(statusCode);
            }
        }, 0L);
    }

    /**
     * Status-only result, handed to the UI thread.
     */
    @Override
    public void sendUpdateMobileResponse(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendUpdateMobileResponse(statusCode);
            }
        }, 0L);
    }

    /**
     * Status-only result, handed to the UI thread.
     */
    @Override
    public void sendUpdatePasswordResponse(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendUpdatePasswordResponse(statusCode);
            }
        }, 0L);
    }

    /**
     * Same shape as sendImageLink, but it calls its own superclass method, so the two must not be
     * swapped.
     */
    @Override
    public void sendDeviceImageLink(final int statusCode, final String imageLink) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendDeviceImageLink(statusCode, imageLink);
            }
        }, 0L);
    }

    /**
     * Status-only result, posted to the main thread.
     */
    @Override
    public void sendConfirmMobileResponse(final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendConfirmMobileResponse(statusCode);
            }
        }, 0L);
    }

    /**
     * type is passed through beside the status, so the superclass body can tell the cases apart.
     */
    @Override
    public void sendResendCodeResponse(final int statusCode, final String type) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendResendCodeResponse(statusCode, type);
            }
        }, 0L);
    }

    /**
     * Although its name reads like a request, this is a result method: it is posted to the UI
     * thread, not run in the background.
     */
    @Override
    public void deleteDeviceResponse(final ArrayList<Device> devices, final int statusCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.deleteDeviceResponse(devices, statusCode);
            }
        }, 0L);
    }

    /**
     * Status-only result, posted to the main thread.
     */
    @Override
    public void sendTextResponse(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendTextResponse(status);
            }
        }, 0L);
    }

    /**
     * Status-only result, posted to the main thread.
     */
    @Override
    public void sendVoiceResponse(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendVoiceResponse(status);
            }
        }, 0L);
    }

    /**
     * Both values are primitives captured at call time; for example, count 3 and status 200 reach
     * the superclass body as 3 and 200 even if the caller's variables change before the UI task
     * runs.
     */
    @Override
    public void sendNotificationCountResponse(final int count, final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendNotificationCountResponse(count, status);
            }
        }, 0L);
    }

    /**
     * This method and sendResetPasswordResponse below have similar names but are separate, and
     * each posts to its own superclass counterpart.
     */
    @Override
    public void sendPasswordResetResponse(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendPasswordResetResponse(status);
            }
        }, 0L);
    }

    /**
     * Posts to the superclass sendResetPasswordResponse, not to sendPasswordResetResponse.
     */
    @Override
    public void sendResetPasswordResponse(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendResetPasswordResponse(status);
            }
        }, 0L);
    }

    /**
     * The map and the lists inside it are handed over by reference, without copying.
     */
    @Override
    void sendGeofences(final HashMap<String, List<Geofence>> geofencesMap) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendGeofences(geofencesMap);
            }
        }, 0L);
    }

    /**
     * Posts the list unchanged to the superclass on the UI thread.
     */
    @Override
    void sendGeofence(final ArrayList<Geofence> geofences) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendGeofence(geofences);
            }
        }, 0L);
    }

    /**
     * Posts the list unchanged to the superclass on the UI thread.
     */
    @Override
    void sendAddGeofenceResponse(final ArrayList<Geofence> geofences) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendAddGeofenceResponse(geofences);
            }
        }, 0L);
    }

    /**
     * The contacts list is captured by reference for the UI task.
     */
    @Override
    void sendDeviceContacts(final ArrayList<Contact> contacts) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendDeviceContacts(contacts);
            }
        }, 0L);
    }

    /**
     * The argument order is status first, then contacts, both kept as given.
     */
    @Override
    void sendAddDeviceContact(final int status, final ArrayList<Contact> contacts) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendAddDeviceContact(status, contacts);
            }
        }, 0L);
    }

    /**
     * Same argument order as sendAddDeviceContact: status first, then the list.
     */
    @Override
    void sendDeleteDeviceContact(final int status, final ArrayList<Contact> contacts) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendDeleteDeviceContact(status, contacts);
            }
        }, 0L);
    }

    /**
     * The logs list is posted to the UI thread by reference.
     */
    @Override
    void sendDeviceLogs(final ArrayList<Log> logs) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendDeviceLogs(logs);
            }
        }, 0L);
    }

    /**
     * The config object is captured by reference, so edits made to it before the UI task runs are
     * seen there.
     */
    @Override
    void sendDeviceConfig(final DeviceConfig deviceConfig) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendDeviceConfig(deviceConfig);
            }
        }, 0L);
    }

    /**
     * Status-only result, posted to the main thread.
     */
    @Override
    void sendSetDeviceConfig(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendSetDeviceConfig(status);
            }
        }, 0L);
    }

    /**
     * Status-only result, posted to the main thread.
     */
    @Override
    public void sendPushNotificationTokenResponse(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendPushNotificationTokenResponse(status);
            }
        }, 0L);
    }

    /**
     * Counterpart of sendPushNotificationTokenResponse, posting to its own superclass method.
     */
    @Override
    public void sendDeletePushNotificationTokenResponse(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendDeletePushNotificationTokenResponse(status);
            }
        }, 0L);
    }

    /**
     * The list and status are kept in the order given and run on the UI thread.
     */
    @Override
    void sendDeviceOwners(final ArrayList<DeviceOwner> deviceOwners, final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                APIManager_.super.sendDeviceOwners(deviceOwners, status);
            }
        }, 0L);
    }

    /**
     * Returns at once with zero delay requested; the superclass login body runs later on a
     * BackgroundExecutor worker, so none of its work has happened yet when this method returns.
     */
    @Override
    public void login(final JSONObject loginData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The super call again avoids re-entering this override, which would only
                    // queue another task instead of doing the work.
                    APIManager_.super.login(loginData);
                } catch (Throwable e) {
                    // Any Throwable, errors included, is passed to the default uncaught exception
                    // handler together with the worker thread, so a failure in the request body is
                    // reported as an uncaught exception on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The token string is captured as given and used only once the task runs.
     */
    @Override
    public void loginWithFacebook(final String token) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.loginWithFacebook(token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * JSONObject is mutable and captured by reference, so changing it after this call can change
     * what the background body reads.
     */
    @Override
    public void createAccount(final JSONObject createAccountData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.createAccount(createAccountData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Takes no arguments; the superclass body works only from inherited state.
     */
    @Override
    public void syncDevices() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.syncDevices();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * deviceId is captured for the background task.
     */
    @Override
    public void getDevices(final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getDevices(deviceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The token is handed to the superclass body on a worker thread.
     */
    @Override
    public void confirmAccount(final String token) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.confirmAccount(token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * fromTimestamp is a primitive, so the background task uses exactly the value given at call
     * time even if the caller's variable changes afterwards.
     */
    @Override
    public void getNotifications(final String deviceId, final long fromTimestamp) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getNotifications(deviceId, fromTimestamp);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Queued like every request here, so any response reaches the caller only through a result
     * method.
     */
    @Override
    public void monitorDevice(final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.monitorDevice(deviceId);
                } catch (Throwable e) {
                    // The same failure forwarding as in login.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Takes no arguments and runs the superclass getUser body in the background.
     */
    @Override
    public void getUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * deviceData is captured by reference, as with the other JSONObject requests.
     */
    @Override
    public void addDevice(final JSONObject deviceData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.addDevice(deviceData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The JSON body and deviceId are captured together and passed on in the same order.
     */
    @Override
    public void setDeviceMobileNumber(final JSONObject deviceData, final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.setDeviceMobileNumber(deviceData, deviceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The byte array is captured by reference and not copied here, so writing into it before the
     * task runs changes what gets uploaded.
     */
    @Override
    public void uploadUserImage(final byte[] imageBytes) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.uploadUserImage(imageBytes);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * profileData is shared with the caller until the background body has read it.
     */
    @Override
    public void editProfile(final JSONObject profileData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.editProfile(profileData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Reuses a parameter named profileData, but it calls the superclass updateEmail, not
     * editProfile.
     */
    @Override
    public void updateEmail(final JSONObject profileData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.updateEmail(profileData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * mobileData is captured by reference for the worker.
     */
    @Override
    public void updateMobile(final JSONObject mobileData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.updateMobile(mobileData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * passwordData is captured by reference for the worker.
     */
    @Override
    public void updatePassword(final JSONObject passwordData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.updatePassword(passwordData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The array is captured by reference as in uploadUserImage, and deviceId travels with it.
     */
    @Override
    public void uploadDeviceImage(final byte[] imageBytes, final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.uploadDeviceImage(imageBytes, deviceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The code string is passed unchanged to the worker.
     */
    @Override
    public void confirmMobile(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.confirmMobile(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * requestData is captured by reference for the background run.
     */
    @Override
    public void resendCode(final JSONObject requestData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.resendCode(requestData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * data is captured by reference for the background run.
     */
    @Override
    public void deleteDevice(final JSONObject data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.deleteDevice(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The JSON body and deviceId are captured in that order.
     */
    @Override
    public void sendText(final JSONObject jsonData, final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.sendText(jsonData, deviceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Only the File reference is captured, so the file must still exist at that path when the
     * background task runs.
     */
    @Override
    public void sendVoice(final File file, final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.sendVoice(file, deviceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Takes no arguments; the superclass body runs on a worker.
     */
    @Override
    public void getNotificationCount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getNotificationCount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * data is captured by reference until the worker reads it.
     */
    @Override
    public void sendResetPasswordRequest(final JSONObject data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.sendResetPasswordRequest(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * passwordData is shared with the caller until the worker reads it.
     */
    @Override
    public void resetPassword(final JSONObject passwordData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.resetPassword(passwordData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Takes no arguments and queues the superclass getGeofences body.
     */
    @Override
    public void getGeofences() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getGeofences();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Single-device counterpart of getGeofences, given a deviceId.
     */
    @Override
    public void getGeofence(final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getGeofence(deviceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * geofenceData is a String here, not a JSONObject, so it is immutable once passed.
     */
    @Override
    public void addGeofences(final String deviceId, final String geofenceData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.addGeofences(deviceId, geofenceData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * deviceId is captured for the background task.
     */
    @Override
    public void getDeviceContacts(final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getDeviceContacts(deviceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Both arguments are Strings, so later changes by the caller cannot reach the task.
     */
    @Override
    public void addDeviceContact(final String deviceId, final String contactData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.addDeviceContact(deviceId, contactData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same argument layout as addDeviceContact, but it runs the superclass delete body.
     */
    @Override
    public void deleteDeviceContact(final String deviceId, final String contactData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.deleteDeviceContact(deviceId, contactData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * startDate is passed as a String, exactly as the caller gave it.
     */
    @Override
    public void getDeviceLogs(final String deviceId, final String startDate) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getDeviceLogs(deviceId, startDate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * deviceId is captured for the background task.
     */
    @Override
    public void getDeviceConfig(final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getDeviceConfig(deviceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * data is an immutable String captured together with deviceId.
     */
    @Override
    public void setDeviceConfig(final String deviceId, final String data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.setDeviceConfig(deviceId, data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The data string goes to the superclass body on a worker.
     */
    @Override
    public void registerPushNotificationToken(final String data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.registerPushNotificationToken(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Counterpart of registerPushNotificationToken, queued the same way.
     */
    @Override
    public void unregisterPushNotificationToken(final String data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.unregisterPushNotificationToken(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * deviceId is captured for the background task.
     */
    @Override
    public void getDeviceOwners(final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    APIManager_.super.getDeviceOwners(deviceId);
                } catch (Throwable e) {
                    // A failure here is forwarded to the default uncaught exception handler, as in
                    // every request above.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
