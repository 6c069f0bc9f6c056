/*
 * Models one tracked device as read from JSON: Jackson maps the short keys (id, acc, src and so
 * on) onto the fields and skips any key it does not know. Coordinates given as strings are rounded
 * to seven decimals on the way in, while the double setters store values as given. Accuracy may be
 * null, and a display getter falls back to a default for it. The heartbeat timestamp becomes a
 * Date for the last-active time. The colour is outside the JSON mapping and is set separately, and
 * marker drawing reads it to tint the icon.
 */
package com.melrolia.android.lilo.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrolia.android.lilo.enums.Color;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Device implements Serializable {

    /**
     * getDisplayAccuracy returns this value in place of a null accuracy.
     */
    public static long DEFAULT_ACCURACY = 600;

    @JsonProperty("id")
    private String deviceId;

    @JsonProperty("synced")
    private boolean synced;

    @JsonProperty("name")
    private String name;

    @JsonProperty("mobileNumber")
    private String mobileNo;

    @JsonProperty("image")
    private String imageLink;

    @JsonProperty("batPower")
    private int batPower;

    @JsonProperty("online")
    private boolean online;

    /**
     * 200 lies outside both the latitude range (±90) and the longitude range (±180), so a device
     * whose position was never set holds an impossible coordinate rather than 0,0.
     */
    @JsonProperty("lat")
    private double lat = 200;

    @JsonProperty("lon")
    private double lon = 200;

    @JsonProperty("acc")
    private Long accuracy;

    @JsonProperty("src")
    private String src;

    @JsonProperty("heartbeatTs")
    private long heartbeatTs;

    @JsonProperty("sosName")
    private String sosName;

    @JsonProperty("sosNumber")
    private String sosNumber;

    private Color deviceColor;

    public Color getDeviceColor() {
        return deviceColor;
    }

    public void setDeviceColor(Color deviceColor) {
        this.deviceColor = deviceColor;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setBatPower(int batPower) {
        this.batPower = batPower;
    }

    /**
     * A null string leaves the current latitude (200 if never set) in place; a non-numeric one
     * throws NumberFormatException from Double.parseDouble.
     */
    public void setLat(String lat) {
        if (lat != null) {
            this.lat = getAccurateDouble(lat);
        }
    }

    public void setLon(String lon) {
        if (lon != null) {
            this.lon = getAccurateDouble(lon);
        }
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setHeartbeatTs(long heartbeatTs) {
        this.heartbeatTs = heartbeatTs;
    }

    public void setSosName(String sosName) {
        this.sosName = sosName;
    }

    public void setSosNumber(String sosNumber) {
        this.sosNumber = sosNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getImageLink() {
        return imageLink;
    }

    public int getBatPower() {
        return batPower;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getSrc() {
        return src;
    }

    public long getHeartbeatTs() {
        return heartbeatTs;
    }

    public String getSosName() {
        return sosName;
    }

    public String getSosNumber() {
        return sosNumber;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public Long getDisplayAccuracy() {
        return accuracy == null ? DEFAULT_ACCURACY : accuracy;
    }

    /**
     * Unboxes the Long, so it throws NullPointerException when no accuracy was set;
     * getDisplayAccuracy is the null-tolerant form.
     */
    public long getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Long accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Parses the text, then rounds half up at the seventh decimal place through BigDecimal, so
     * "12.34567896" becomes 12.3456790.
     */
    private double getAccurateDouble(String value) {
        double d = Double.parseDouble(value);
        BigDecimal bd = new BigDecimal(d).setScale(7, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * heartbeatTs is read as epoch milliseconds; the Timestamp step yields the same instant, and 0
     * gives the epoch.
     */
    public Date getLastActiveDate() {
        Timestamp ts = new Timestamp(getHeartbeatTs());
        return new Date(ts.getTime());
    }

}
