// Stand-in for PersistentCookieJar's ClearableCookieJar: an OkHttp CookieJar that can be emptied
// (the app clears it on logout).
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /**
     * Forgets every cookie, in memory and in storage.
     */
    void clear();
}
