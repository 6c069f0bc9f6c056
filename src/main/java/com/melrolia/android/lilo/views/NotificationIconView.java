/*
 * An icon with a count badge: a text view for the number placed over a base view, and the two are
 * always shown or hidden together. clearNotifications hides the badge and resets its text to 0.
 * The setters need the child views, which are bound only after inflation.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_notification_icon)
public class NotificationIconView extends FrameLayout{

    @ViewById(R.id.tv_notification_count)
    TextView notificationCount;

    @ViewById(R.id.v_notification_count)
    View notificationCountBase;

    public NotificationIconView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public NotificationIconView(Context context){
        super(context);
    }

    @AfterViews
    void initialize(){

    }

    /**
     * The badge is hidden first, so the reset "0" is never visible.
     */
    public void clearNotifications(){
        setCountVisibility(false);
        setNotificationCount(0);
    }

    public void setNotificationCount(int count){
        // Concatenating with "" gives decimal text, e.g. 12 becomes "12" and -1 becomes "-1".
        notificationCount.setText(count + "");
    }

    public void setCountVisibility(boolean visibility){
        if(visibility){
            notificationCountBase.setVisibility(View.VISIBLE);
            notificationCount.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE keeps the badge's layout space, so the icon does not shift when the count
            // is hidden.
            notificationCountBase.setVisibility(View.INVISIBLE);
            notificationCount.setVisibility(View.INVISIBLE);
        }
    }
}
