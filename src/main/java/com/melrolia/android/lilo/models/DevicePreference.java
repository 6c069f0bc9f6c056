/*
 * Groups per-device alert switches, audio profile, collision and tracking settings, and a
 * do-not-disturb window held as Time values with a TimeZone; it declares no constructor or
 * accessors.
 */
package com.melrolia.android.lilo.models;

import java.sql.Time;
import java.util.TimeZone;
import java.util.UUID;

public class DevicePreference {
	
	private UUID preferenceId;
	private int audioProfile;
	private boolean isDetectDeviceRemoval;
	private boolean isDetectLostConnection;
	private boolean isDetectExitAndEntry;
	private boolean isDetectLowBattery;
	private boolean isDetectDeviceCollision;
	private int collisionLevel;
	private int trackingFrequency;
	private boolean isDoNotDisturb;
	private Time dndStartTime;
	private Time dndEndTime;
	private TimeZone timeZone;
}
