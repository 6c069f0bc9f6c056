package com.melrolia.android.lilo.views.behaviors;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Keeps a view (a Snackbar that must stay until its work is done) from being swiped away.
 */
public class DisableSwipeBehavior extends SwipeDismissBehavior<View> {

    @Override
    public boolean canSwipeDismissView(@NonNull View view) {
        return false;
    }
}
