/*
 * Tags each location source with a short code, an icon, a display string and a log marker
 * background, holding all but the code as resource ids.
 */
package com.melrolia.android.lilo.enums;

import com.melrolia.android.lilo.R;

public enum Source {
    LBS("LBS", R.drawable.ic_action_lbs, R.string.lbs, R.drawable.shape_log_marker_lbs),
    API("API", R.drawable.ic_action_wifi, R.string.wifi, R.drawable.shape_log_marker_wifi),
    GPS("GPS", R.drawable.ic_action_gps, R.string.gps, R.drawable.shape_log_marker_gps)
    ;

    /**
     * This field does not replace Enum.name(). For all three constants getName() returns the same
     * text as name(), while API still uses the wifi icon and text.
     */
    private String name;
    private int iconResourceId;

    private int displayTextResId;

    private int logMarkerBgResId;

    Source(String name, int iconResourceId, int displayTextResId, int logMarkerBgResId) {
        this.name = name;
        this.iconResourceId = iconResourceId;
        this.displayTextResId = displayTextResId;
        this.logMarkerBgResId = logMarkerBgResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public int getDisplayTextResId() {
        return displayTextResId;
    }

    public int getLogMarkerBgResId() {
        return logMarkerBgResId;
    }
}
