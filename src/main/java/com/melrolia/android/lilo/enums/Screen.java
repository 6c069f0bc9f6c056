/*
 * Names six screens as plain constants, matching Menu's names one for one.
 */
package com.melrolia.android.lilo.enums;

public enum Screen {
    MAP,
    MY_PROFILE,
    ADD_DEVICE,
    STORE,
    SUPPORT,
    EMERGENCY
}
