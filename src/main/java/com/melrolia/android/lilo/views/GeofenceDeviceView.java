/*
 * Plain RelativeLayout holding one name label; GeofenceDeviceView_ inflates view_geofence_device
 * and fills nameView, so instances come from GeofenceDeviceView_.build.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_geofence_device)
public class GeofenceDeviceView extends RelativeLayout {

    @ViewById(R.id.tv_profile_name)
    TextView nameView;

    public GeofenceDeviceView(Context context) {
        super(context);
    }

}
