package com.melrolia.android.lilo.enums;

/**
 * Notification kinds; only SOS, GEOIN, GEOUT and LOWBATT are documented as alerts.
 */
public enum NotificationType {
    SOS,// An SOS alert
    REJECT,
    VOICE,
    GEOIN,// Entering a site alert
    GEOUT,// Leaving a site alert
    LOWBATT, // Low battery alert
    FOLLOW,
    SMS,
    PIC
}
