package com.melrolia.android.lilo.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * JSON model of one contact of a watch. The SOS contact is not sent by the server: the contact
 * list builds it from the watch's SOS name and number and marks it with sosContact.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("mobileNumber")
    private String mobileNumber;

    @JsonProperty("deviceId")
    private String deviceId;

    private boolean sosContact;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isSosContact() {
        return sosContact;
    }

    public void setSosContact(boolean sosContact) {
        this.sosContact = sosContact;
    }
}
