/*
 * Pairs a notification with the device it concerns and tracks two UI flags. The unread flag is
 * given at construction, and every field can be changed later through setters.
 */
package com.melrolia.android.lilo.models;

public class DeviceNotification {

    private Device device;
    private Notification notification;
    private boolean unread;
    /**
     * Not a constructor argument, so each new instance starts as not playing.
     */
    private boolean isPlaying;

    public DeviceNotification(Device device, Notification notification, boolean unread) {
        this.device = device;
        this.notification = notification;
        this.unread = unread;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
