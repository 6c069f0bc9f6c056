/*
 * Feeds a list of Notification entries to a RecyclerView. It uses DeviceNotificationsAdapter's
 * ViewHolder rather than its own nested one. Each row is a ProfileNotificationItemView, handed to
 * that holder together with the view type. The list is fixed at construction, since no setter
 * replaces it.
 */
package com.melrolia.android.lilo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrolia.android.lilo.models.Notification;
import com.melrolia.android.lilo.views.ProfileNotificationItemView;
import com.melrolia.android.lilo.views.ProfileNotificationItemView_;

import java.util.List;

public class ProfileNotificationAdapter extends RecyclerView.Adapter<DeviceNotificationsAdapter.ViewHolder> {

    private List<Notification> notifications;


    //region Constructor & Public Methods

    public ProfileNotificationAdapter(List<Notification> notifications) {
        this.notifications = notifications;
    }

    //endregion

    //region Overrides RecyclerView.Adapter

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return this.notifications.size();
    }

    @Override
    public void onBindViewHolder(DeviceNotificationsAdapter.ViewHolder holder, int position) {
        Notification notification = this.notifications.get(position);

    }

    @Override
    public DeviceNotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ProfileNotificationItemView notificationItemView = ProfileNotificationItemView_.build(viewGroup.getContext());
        // The view type goes straight to the holder. This adapter does not override
        // getItemViewType, so RecyclerView's default of 0 is what arrives here.
        return new DeviceNotificationsAdapter.ViewHolder(notificationItemView, viewType);
    }

    //endregion

    //region Nested ViewHolder Class

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView vPhoto;
        protected TextView vTitle;


        public ViewHolder(View v) {
            super(v);
        }
    }

    //endregion
}
