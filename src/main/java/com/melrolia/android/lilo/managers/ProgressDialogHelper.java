/*
 * Holds at most one ProgressDialog and shows, replaces or dismisses it.
 */
package com.melrolia.android.lilo.managers;

import android.app.ProgressDialog;
import android.content.Context;

import org.androidannotations.annotations.EBean;

@EBean
public class ProgressDialogHelper {

    ProgressDialog mProgressDialog;

    // Getter / Setter
    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void setProgressDialog(ProgressDialog pProgressDialog) {
        // Hides the current dialog first so the replaced one is not left on screen.
        hide();
        mProgressDialog = pProgressDialog;
    }

    // Public methods
    public void show() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void create(Context pContext, String title, String message){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        // ProgressDialog.show both builds and displays the new dialog after any earlier one has
        // been dismissed.
        mProgressDialog = ProgressDialog.show(pContext, title, message);
    }

    public void hide() {
        // Clears the reference only when the dialog was showing, so a stored dialog that is not
        // showing can still be shown later with show().
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    // EVENTS
    public void onDestroy() {
        hide();
    }
}
