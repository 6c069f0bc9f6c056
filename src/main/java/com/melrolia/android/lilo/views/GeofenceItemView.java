/*
 * List row with one name label whose setActivated does nothing, so calls to it leave the row's
 * state unchanged; GeofenceItemView_ inflates view_geofence_item and binds nameView.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_geofence_item)
public class GeofenceItemView extends RelativeLayout {

    @ViewById(R.id.tv_profile_name)
    TextView nameView;

    public GeofenceItemView(Context context) {
        super(context);
    }

    /* Disable the default behavior */
    public void setActivated(boolean isActivated) {

    }

}
