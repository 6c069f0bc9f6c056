/*
 * Row view for a contact's name and number. AndroidAnnotations inflates view_contact_item and
 * binds tv_profile_name and tv_contact_no, which stay null until then.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_contact_item)
public class ContactItemView extends RelativeLayout {

    @ViewById(R.id.tv_profile_name)
    TextView nameView;

    @ViewById(R.id.tv_contact_no)
    TextView contactNumberView;


    public ContactItemView(Context context) {
        super(context);
    }
}
