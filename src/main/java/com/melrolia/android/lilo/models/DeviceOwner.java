/*
 * Holds the name and mobile of one follower of a watch, as Jackson reads them from JSON while
 * skipping unknown keys. With no setters, only deserialization fills the two fields.
 */
package com.melrolia.android.lilo.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * JSON model of one user who follows a watch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceOwner implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("mobile")
    private String mobile;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
