/*
 * Row view for an audio profile. AndroidAnnotations inflates view_audio_profile_item into this
 * RelativeLayout and binds tv_profile_name to profileNameView, which stays null until that binding
 * runs.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_audio_profile_item)
public class AudioProfileItemView extends RelativeLayout {

    @ViewById(R.id.tv_profile_name)
    TextView profileNameView;

    public AudioProfileItemView(Context context) {
        super(context);
    }
}
