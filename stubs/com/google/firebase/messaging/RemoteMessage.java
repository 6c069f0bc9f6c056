// Stand-in for Firebase Cloud Messaging's RemoteMessage: one push message. There is no push
// server here; whoever delivers a push builds it from a title and a body (see
// FirebaseMessagingService for delivery through an Intent).
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    /**
     * With both title and body null the message carries no notification (a data-only message).
     */
    public RemoteMessage(String title, String body) {
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    /**
     * The notification part, or null for a data-only message.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
