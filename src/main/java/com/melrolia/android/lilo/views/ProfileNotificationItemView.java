/*
 * A row for a profile's notification, with date, message and photo. After binding, initialize
 * gives the message a font from FontManager when one is available.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.managers.FontManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_notification_item)
public class ProfileNotificationItemView extends RelativeLayout{

    @ViewById(R.id.tv_date)
    TextView dateView;

    @ViewById(R.id.tv_message)
    TextView messageView;

    @ViewById(R.id.iv_photo)
    ImageView photoView;

    public ProfileNotificationItemView(Context context){
        super(context);
    }

    @AfterViews
    void initialize(){

        // When the font is unavailable (null), the message keeps its default typeface; the date
        // and photo are left as they are.
        Typeface typeface = FontManager.getInstance().getFont(getContext(), Font.MYRIADPRO_REGULAR);
        if(typeface!=null) {
            messageView.setTypeface(typeface);
        }
    }
}
