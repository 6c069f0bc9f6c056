/*
 * A received notification from a sender, fixed at construction because it has no setters.
 * Instances sort newest first because compareTo compares the other timestamp with this one.
 */
package com.melrolia.android.lilo.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrolia.android.lilo.enums.NotificationType;

import java.sql.Timestamp;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements Comparable<Notification> {

    private String senderId;
    private String senderType;
    private NotificationType type;
    private NotificationPayload payload;
    private long createdTs;

    public Notification(String senderId, String senderType, NotificationType type, NotificationPayload payload, long createdTs) {
        this.senderId = senderId;
        this.senderType = senderType;
        this.type = type;
        this.payload = payload;
        this.createdTs = createdTs;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderType() {
        return senderType;
    }

    public NotificationType getType() {
        return type;
    }

    public NotificationPayload getPayload() {
        return payload;
    }

    public long getCreatedTs() {
        return createdTs;
    }

    /**
     * createdTs is read as epoch milliseconds; the Timestamp step yields the same instant.
     */
    public Date getCreateDate() {
        Timestamp ts = new Timestamp(createdTs);
        return new Date(ts.getTime());
    }

    /**
     * Reverses the natural order: one created at 2000 against one at 1000 gives Long.compare(1000,
     * 2000) = -1, so the newer sorts first. Equal timestamps compare as 0.
     */
    @Override
    public int compareTo(Notification another) {
        return Long.compare(another.getCreatedTs(), this.createdTs);
    }
}
