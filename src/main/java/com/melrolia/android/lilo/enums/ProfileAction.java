/*
 * Gives each of six profile actions a title string resource id and an icon drawable resource id.
 */
package com.melrolia.android.lilo.enums;

import com.melrolia.android.lilo.R;

public enum ProfileAction {
    CALL(R.string.action_call, R.drawable.ic_call_btn),
    MESSAGE(R.string.action_message, R.drawable.ic_message_btn),
    LISTEN(R.string.action_listen, R.drawable.ic_listen_btn),
    CONTACT(R.string.action_contact, R.drawable.ic_contacts_btn),
    GEOFENCE(R.string.action_geofence, R.drawable.ic_alert_zones_btn),
    LOGS(R.string.action_logs, R.drawable.ic_logs_btn);

    /**
     * Both fields hold resource ids, not resolved values, so callers must resolve them against app
     * resources to get text and images.
     */
    private int titleResourceId;
    private int iconResourceId;

    ProfileAction(int titleResourceId, int iconResourceId) {
        this.titleResourceId = titleResourceId;
        this.iconResourceId = iconResourceId;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }
}
