/*
 * A row showing a notification, with device name, date, message and a circular photo. initialize
 * runs after the views are bound: it applies fonts from FontManager when they are available and
 * fixes the photo border width. setBorderColor lets the caller colour that border.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.managers.FontManager;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_notification_item)
public class NotificationItemView extends RelativeLayout{

    @ViewById(R.id.tv_device_name)
    TextView deviceNameView;

    @ViewById(R.id.tv_date)
    TextView dateView;

    @ViewById(R.id.tv_message)
    TextView messageView;

    @ViewById(R.id.iv_photo)
    CircleImageView photoView;

    public NotificationItemView(Context context){
        super(context);
    }

    @AfterViews
    void initialize(){
        // A null typeface means the font could not be provided, and the view keeps its default
        // typeface.
        Typeface typeface = FontManager.getInstance().getFont(getContext(), Font.SIMPLY_ROUNDED);
        if(typeface!=null){
            deviceNameView.setTypeface(typeface);
        }

        // The same local is reused for the second font, and each one is null-checked on its own.
        typeface = FontManager.getInstance().getFont(getContext(), Font.MYRIADPRO_REGULAR);
        if(typeface!=null) {
            messageView.setTypeface(typeface);
        }

        // The width is fixed here, and only the colour is changed later through setBorderColor.
        photoView.setBorderWidth(10);

    }

    /**
     * Valid only after inflation, while photoView is bound.
     */
    public void setBorderColor(int borderColor){
        photoView.setBorderColor(borderColor);
    }
}
