/*
 * A compound view holding a title text, with equal padding on every side applied after inflation.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_action)
public class ProfileActionView extends RelativeLayout{

    @ViewById(R.id.tv_title)
    TextView titleView;

    public ProfileActionView(Context context){
        super(context);
    }

    @AfterViews
    void initialize(){
        // The same dimension, padding_profile_actions, is converted to whole pixels for all four
        // sides. Setting it here replaces any padding the view had before.
        setPadding(
                getResources().getDimensionPixelSize(R.dimen.padding_profile_actions),
                getResources().getDimensionPixelSize(R.dimen.padding_profile_actions),
                getResources().getDimensionPixelSize(R.dimen.padding_profile_actions),
                getResources().getDimensionPixelSize(R.dimen.padding_profile_actions)
        );
    }
}
