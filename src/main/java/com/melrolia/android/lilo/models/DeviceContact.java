/*
 * Links one contact UUID to one device UUID; it declares no constructor or accessors.
 */
package com.melrolia.android.lilo.models;

import java.util.UUID;

public class DeviceContact {
	
	private UUID contactId;
	
	private UUID deviceId;

}
