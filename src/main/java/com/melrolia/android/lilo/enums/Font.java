/*
 * Names two fonts as plain constants carrying no data.
 */
package com.melrolia.android.lilo.enums;

public enum Font {
    SIMPLY_ROUNDED,
    MYRIADPRO_REGULAR
}
