/*
 * Pairs a user UUID with a device UUID in two private fields.
 */
package com.melrolia.android.lilo.models;

import java.util.UUID;

public class UserDevice {

    private UUID userId;
    private UUID deviceId;
}
