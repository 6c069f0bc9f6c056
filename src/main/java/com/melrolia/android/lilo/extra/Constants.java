/*
 * Holds app-wide constants: result codes, intent extra keys built on a shared prefix, web page
 * locations and the hosts those pages live on.
 */
package com.melrolia.android.lilo.extra;

import java.util.Arrays;
import java.util.List;

public final class Constants {

    /**
     * SUCCESS_RESULT and FAILURE_RESULT are distinct codes, 0 and 1, that a sender can use to
     * report its outcome.
     */
    public static final int SUCCESS_RESULT = 0;

    public static final int FAILURE_RESULT = 1;

    /**
     * Each key below appends a suffix to this prefix, so changing it renames every key at once.
     */
    public static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";

    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final String FROM_NOTIF = PACKAGE_NAME + ".FROM_NOTIF";

    public static final String DATA_HOWTO_URL = "https://www.company.example/faq/topics/watch-online?app=1";
    public static final String PAIR_HOWTO_URL = "https://www.company.example/faq/topics/watch-online?app=1";

    public static final String IMEI_SAFETY_URL = "https://www.company.example/faq/topics/imei-safety?app=1";

    public static final String SUPPORT_URL = "https://www.company.example/faq?app=1";

    public static final String STORE_URL = "https://store.company.example/?app=1";

    public static final String EMERGENCY_URL = "https://www.company.example/emergency?app=1";

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing entries throws
     * UnsupportedOperationException.
     */
    public static final List<String> WEB_HOST = Arrays.asList("www.company.example", "store.company.example");

}
