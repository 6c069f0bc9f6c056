/*
 * Links one device UUID to one location UUID; it declares no constructor or accessors.
 */
package com.melrolia.android.lilo.models;

import java.util.UUID;

public class DeviceLocation {

	private UUID deviceId;

	private UUID locationId;
}
