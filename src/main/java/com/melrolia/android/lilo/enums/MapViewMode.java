/*
 * Names three map view modes as plain constants with no data.
 */
package com.melrolia.android.lilo.enums;

public enum MapViewMode {
    CENTER,
    FIT_DEVICES,
    CENTER_FIT_DEVICES
}
