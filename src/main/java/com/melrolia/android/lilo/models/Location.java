/*
 * A UUID-keyed point with float latitude and longitude and a date; it declares fields only.
 */
package com.melrolia.android.lilo.models;

import java.util.Date;
import java.util.UUID;

public class Location {

	private UUID locationId;
	private float latitude;
	private float longitude;
	private Date date;
}
