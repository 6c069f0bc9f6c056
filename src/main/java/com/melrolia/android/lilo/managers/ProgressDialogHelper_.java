/*
 * Builds a new ProgressDialogHelper_ on every getInstance_ call and keeps the given context.
 */
package com.melrolia.android.lilo.managers;

import android.content.Context;

public final class ProgressDialogHelper_ extends ProgressDialogHelper {

    private Context context_;

    private ProgressDialogHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static ProgressDialogHelper_ getInstance_(Context context) {
        return new ProgressDialogHelper_(context);
    }

    /**
     * Swaps in a new context without touching the held dialog.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }
}
