package com.melrolia.android.lilo.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.activities.NotificationsActivity_;

import java.util.Random;

/**
 * Turns each incoming FCM message into a tappable system notification that opens the notifications
 * screen.
 */
public class LiloMessagingService extends FirebaseMessagingService {

    private static final String TAG = LiloMessagingService.class.getCanonicalName();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        sendNotification(remoteMessage);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message body received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Intent i = NotificationsActivity_.intent(this).get();
        // CLEAR_TOP brings an existing notifications screen to the front instead of stacking
        // another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification gets this same pending intent, so it must stay usable after a tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // The android.resource URI form is scheme, package name, then a numeric resource id.
        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + this.getPackageName() + "/" + R.raw.notification_sound);

        try {
            // Messages without a notification payload, such as data-only messages, post nothing.
            if (remoteMessage.getNotification() == null) {
                return;
            }
            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();
            // On API 26 and later, the channel id must name an existing channel or the
            // notification is not shown.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                    getString(R.string.default_notification_channel_id))
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setColor(ResourcesCompat.getColor(getApplicationContext().getResources(),
                            R.color.colorPrimary, getTheme()))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // A random id gives each message its own slot instead of replacing the previous
            // notification, although two ids can rarely collide.
            notificationManager.notify(new Random().nextInt(), notificationBuilder.build());

        }  catch (Exception e) {
            Crashlytics.log("failed to parse notifs: " + e.getLocalizedMessage());
        }
    }

    /**
     * Called if InstanceID token is updated. Note that this is also called when the
     * InstanceID token is initially generated.
     */
    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        instanceId.getToken();
        Log.d("INFO", "Refreshed token");

        // Get shared preference.
        getSharedPreferences(getString(R.string.pref_push_notification_token), MODE_PRIVATE);
    }


}
