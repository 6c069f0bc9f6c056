package com.melrolia.android.lilo.models;

/**
 * The type-specific part of a notification, filled by NotificationDeserializer from the
 * "payload" object. Only the fields of the notification's type are set.
 */
public class NotificationPayload {

    /**
     * 200 is outside any valid latitude or longitude, as in Device: the value when no position
     * came with the notification.
     */
    private double lat = 200;
    private double lon = 200;
    private String picUrl;
    private String number;
    private String id;
    private String url;
    private String smsSender;
    private String sms;
    private String name;
    private String batt;

    public double getLat() {
        return lat;
    }

    /**
     * Text that is not a number throws NumberFormatException.
     */
    public void setLat(String lat) {
        this.lat = Double.parseDouble(lat);
    }

    public double getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = Double.parseDouble(lon);
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmsSender() {
        return smsSender;
    }

    public void setSmsSender(String smsSender) {
        this.smsSender = smsSender;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBatt() {
        return batt;
    }

    public void setBatt(String batt) {
        this.batt = batt;
    }
}
