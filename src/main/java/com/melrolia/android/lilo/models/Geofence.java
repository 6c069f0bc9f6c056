package com.melrolia.android.lilo.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * JSON model of an alert zone: a circle of radius metres around lat/lon. Two geofences are equal
 * when name, position and radius are, which is how an edited zone finds its server copy.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Geofence implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("lat")
    private double lat;

    @JsonProperty("lon")
    private double lon;

    @JsonProperty("radius")
    private int radius;

    /**
     * Set on the device after each fetch; only activated zones are drawn on the map.
     */
    private boolean activated;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Geofence)) {
            return false;
        }
        Geofence other = (Geofence) o;
        return Double.compare(lat, other.lat) == 0
                && Double.compare(lon, other.lon) == 0
                && radius == other.radius
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, lat, lon, radius);
    }
}
