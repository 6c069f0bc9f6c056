/*
 * Holds the server endpoints, status codes, date format and gender values shared across the app.
 * Full URLs are API_ROOT plus a path, while the device- and geofence-scoped constants are bare
 * suffixes with a leading slash, joined to a base elsewhere. Status codes come in two forms: plain
 * integer HTTP codes, and string sub-codes such as 409-01 whose first three digits match an HTTP
 * status.
 */
package com.melrolia.android.lilo.managers;

public class Constants
{
    public static final String API_ROOT = "https://api.watchapp.example/";

    public static final String STATUS_CODE_EMAIL_EXISTS = "409-01";
    public static final String STATUS_CODE_MOBILE_EXISTS = "409-02";
    public static final String STATUS_CODE_INVALID_EMAIL = "400-01";
    public static final String STATUS_CODE_INVALID_MOBILE = "400-02";
    public static final String STATUS_CODE_WATCH_DIFFERENT_OWNER = "403-01";
    public static final String STATUS_CODE_UNVERIFIED_NUMBER = "403-02";
    public static final String STATUS_CODE_NO_WATCH_NUMBER = "403-03";

    public static final int STATUS_CODE_SUCCESS = 200;
    public static final int STATUS_CODE_CREATED = 201;
    public static final int STATUS_CODE_INVALID_REQUEST = 400;
    public static final int STATUS_CODE_USER_EXISTS = 409;
    public static final int STATUS_CODE_UNAUTHORIZED = 401;
    /**
     * UNAUTHORIZED_MOBILE and NOT_FOUND are both 404, so one switch cannot list both as cases.
     * SendMessageDialogFragment treats 404 as an unconfirmed mobile.
     */
    public static final int STATUS_CODE_UNAUTHORIZED_MOBILE = 404;
    public static final int STATUS_CODE_UNAUTHORIZED_SENDER = 403;
    public static final int STATUS_CODE_PAYLOAD_TOO_LARGE = 413;
    public static final int STATUS_CODE_NOT_FOUND = 404;

    public static final int STATUS_CODE_SERVER_ERROR = 500;
    /**
     * 600 lies outside the HTTP range of 100 to 599, so it cannot match a real response status.
     */
    public static final int STATUS_CODE_GENERIC_ERROR = 600;

    public static final String LOGIN_API = API_ROOT + "login";
    public static final String REGISTER_API = API_ROOT + "register";
    public static final String CONFIRM_ACCOUNT_API = API_ROOT + "register/confirm";
    /**
     * Same URL as CONFIRM_ACCOUNT_API.
     */
    public static final String CONFIRM_MOBILE_API = API_ROOT + "register/confirm";
    public static final String RESEND_CODE_API = API_ROOT + "register/resend";

    public static final String RESET_PASSWORD_API = API_ROOT + "reset";
    public static final String UPDATE_PASSWORD_API = API_ROOT + "user/password";
    public static final String UPDATE_EMAIL_API = API_ROOT + "user/email";
    public static final String UPDATE_MOBILE_API = API_ROOT + "user/mobile";

    public static final String UPLOAD_USER_IMAGE_API = API_ROOT + "user/image";
    public static final String GET_USER_API = API_ROOT + "user";

    public static final String GET_DEVICES_API = API_ROOT + "devices";
    public static final String GET_GEOFENCES_API = API_ROOT + "devices/geofences";
    public static final String SYNC_DEVICES_API = API_ROOT + "devices/sync";

    /**
     * Suffixes, not full URLs: each starts with a slash and is not joined to API_ROOT here.
     */
    public static final String SEND_TEXT_API = "/text";
    public static final String SEND_VOICE_API = "/voices";
    public static final String MONITOR_DEVICE_API = "/monitor";
    public static final String UPDATE_DEVICE_IMAGE = "/image";

    public static final String GET_DEVICE_LOGS_API = "/locations";
    public static final String GET_DEVICE_CONTACTS_API = "/contacts";
    public static final String GET_DEVICE_OWNERS_API = "/owners";
    public static final String GET_DEVICE_PROFILES_API = "/profiles";
    public static final String GET_DEVICE_CONFIG_API = "/config";

    public static final String GET_GEOFENCE_API = "/geofences";

    public static final String GET_NOTIFICATIONS_API = API_ROOT + "notifications";
    public static final String REGISTER_PUSH_NOTIFICATION_TOKEN = API_ROOT + "push";

    /**
     * SimpleDateFormat pattern with a four-digit year, then two-digit month and day, separated by
     * dashes.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String MALE = "MALE";
    public static final String FEMALE = "FEMALE";

    /**
     * Positions of the two gender entries in a spinner: 0 for male and 1 for female.
     */
    public static final int SPINNER_MALE = 0;
    public static final int SPINNER_FEMALE = 1;
}
