/*
 * A row for a device profile, with a battery fill image, battery level text, name and circular
 * photo. The fields are package-visible, and this class itself sets only the photo's border
 * colour.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_list_item)
public class ProfileListItemView extends RelativeLayout{

    @ViewById(R.id.iv_battery_level)
    ImageView batteryFillView;

    @ViewById(R.id.iv_photo)
    CircleImageView profilePicture;

    @ViewById(R.id.tv_battery_level)
    TextView batteryLevelView;

    @ViewById(R.id.tv_profile_name)
    TextView profileNameView;

    public ProfileListItemView(Context context){
        super(context);
    }

    /**
     * Needs profilePicture to be bound, so it works only after inflation.
     */
    public void setBorderColor(int borderColor){
        profilePicture.setBorderColor(borderColor);
    }
}
