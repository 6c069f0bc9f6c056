/*
 * Enumerates three audio profiles, each tied to a string resource id that callers resolve to a
 * display title.
 */
package com.melrolia.android.lilo.enums;

import com.melrolia.android.lilo.R;

public enum AudioProfile {
    GENERAL(R.string.audio_profile_general),
    SILENT(R.string.audio_profile_silent),
    VIBRATE(R.string.audio_profile_vibrate)
    ;

    private int titleResourceId;

    AudioProfile(int titleResourceId) {
        this.titleResourceId = titleResourceId;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }
}
