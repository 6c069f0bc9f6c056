/*
 * Row view showing a device owner's email and mobile number. AndroidAnnotations inflates
 * view_device_owner_item and binds tv_email and tv_mobile, which stay null until then.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_device_owner_item)
public class DeviceOwnerItemView extends RelativeLayout {

    @ViewById(R.id.tv_email)
    TextView emailView;

    @ViewById(R.id.tv_mobile)
    TextView mobileView;

    public DeviceOwnerItemView(Context context) {
        super(context);
    }
}
