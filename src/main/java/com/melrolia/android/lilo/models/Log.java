/*
 * Holds one location fix read from JSON: source name, coordinates, accuracy, creation time and
 * battery level. Coordinates start at 200, outside any valid latitude or longitude, and the string
 * setters round them to seven decimals. generateSource maps the source name onto the Source enum.
 * DeviceMarkerCallback uses that and createdTs to give log markers a title and a time.
 */
package com.melrolia.android.lilo.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrolia.android.lilo.enums.Source;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Log {

    /**
     * getDisplayAccuracy returns this value in place of a null accuracy.
     */
    public static long DEFAULT_ACCURACY = 600;

    @JsonProperty("src")
    private String src;

    @JsonProperty("lat")
    private double lat = 200;

    @JsonProperty("lon")
    private double lon = 200;

    @JsonProperty("acc")
    private Long accuracy;

    @JsonProperty("createdTs")
    private long createdTs;

    @JsonProperty("bat")
    private long battery;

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

    public void setCreatedTs(long createdTs) {
        this.createdTs = createdTs;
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

    public long getCreatedTs() {
        return createdTs;
    }

    public long getBattery() {
        return battery;
    }

    public void setBattery(long battery) {
        this.battery = battery;
    }

    public Long getDisplayAccuracy() {
        return accuracy == null ? DEFAULT_ACCURACY : accuracy;
    }

    /**
     * Unlike getDisplayAccuracy, this returns null when no accuracy was received.
     */
    public Long getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Long accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Parses the text, then rounds half up to seven decimals through BigDecimal, so "12.34567896"
     * gives 12.3456790.
     */
    private double getAccurateDouble(String value) {
        double d = Double.parseDouble(value);
        BigDecimal bd = new BigDecimal(d).setScale(7, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Only an exact match of the LBS or API name changes the result; null or any other source
     * gives GPS.
     */
    public Source generateSource() {
        Source source = Source.GPS;
        if (Source.LBS.getName().equals(this.getSrc())) {
            source = Source.LBS;
        } else if (Source.API.getName().equals(this.getSrc())) {
            source = Source.API;
        }
        return source;
    }

}
