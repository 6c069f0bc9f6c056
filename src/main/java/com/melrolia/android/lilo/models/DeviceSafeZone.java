/*
 * Links one device UUID to one safe-zone UUID; it declares no constructor or accessors.
 */
package com.melrolia.android.lilo.models;

import java.util.UUID;

public class DeviceSafeZone {
	
	private UUID deviceId;
	
	private UUID safeZoneId;

}
