/*
 * Holds the signed-in user's profile as Jackson reads it from JSON, ignoring keys it does not
 * know. Most fields have setters, while userId, the image link and both confirmation flags have
 * only getters, so only deserialization sets those four.
 */
package com.melrolia.android.lilo.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON model of the signed-in user (GET user). The snake_case names match what the app sends when
 * it updates the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    /**
     * Read as text even when the server sends a number.
     */
    @JsonProperty("userId")
    private String userId;

    /**
     * These keys are snake_case while userId and the flags stay camelCase. A key that does not
     * match leaves its field null with no error, because unknown keys are ignored.
     */
    @JsonProperty("first_name")
    private String firstName;

    @JsonProperty("last_name")
    private String lastName;

    /**
     * Full international number, e.g. "+15550000002".
     */
    @JsonProperty("mobile")
    private String mobile;

    @JsonProperty("email")
    private String email;

    /**
     * The JSON key is "image", not the field's name, so renaming the field leaves the key
     * unchanged.
     */
    @JsonProperty("image")
    private String imageLink;

    /**
     * "MALE" or "FEMALE".
     */
    @JsonProperty("gender")
    private String gender;

    /**
     * "yyyy-MM-dd".
     */
    @JsonProperty("birthday")
    private String birthday;

    /**
     * When the key is missing, the flag keeps its default of false.
     */
    @JsonProperty("isMobileConfirmed")
    private boolean isMobileConfirmed;

    @JsonProperty("isEmailConfirmed")
    private boolean isEmailConfirmed;

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * The bean name derived from this getter is isMobileConfirmed, the same as the field's JSON
     * key, so Jackson sees a single property.
     */
    public boolean getIsMobileConfirmed() {
        return isMobileConfirmed;
    }

    public boolean getIsEmailConfirmed() {
        return isEmailConfirmed;
    }
}
