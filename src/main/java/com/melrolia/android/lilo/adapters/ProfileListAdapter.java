/*
 * Renders Device entries as rows with a circular photo, a name and a battery readout. The photo
 * size given to the constructor caps the photo view and also sets the Glide decode size. Each bind
 * sets the photo, name and battery values again, because a recycled holder still shows the
 * previous device. The battery percent drives two things: a text label, and the level of the fill
 * image through UtilityManager.
 */
package com.melrolia.android.lilo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.UtilityManager;
import com.melrolia.android.lilo.models.Device;
import com.melrolia.android.lilo.views.ProfileListItemView;
import com.melrolia.android.lilo.views.ProfileListItemView_;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProfileListAdapter extends RecyclerView.Adapter<ProfileListAdapter.ViewHolder> {

    private List<Device> devices;
    private int photoWidth;
    private int photoHeight;


    //region Constructor & Public Methods

    public ProfileListAdapter(List<Device> devices, int photoHeight, int photoWidth) {
        this.photoHeight = photoHeight;
        this.photoWidth = photoWidth;
        this.devices = devices;
    }

    /**
     * Replaces the list reference only; the caller has to notify the RecyclerView so rows are
     * rebound.
     */
    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    //endregion

    //region Overrides RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Device device =  this.devices.get(position);
        holder.vPhoto.setMaxHeight(this.photoHeight);
        holder.vPhoto.setMaxWidth(this.photoWidth);
        // Set Profile Color
        if (device.getDeviceColor() != null){
            int deviceColor = device.getDeviceColor().getColor();
            holder.vPhoto.setBorderColor(deviceColor);
        }

        // The load runs only when a link exists, and the placeholder shows until the bitmap
        // arrives. override(photoWidth, photoHeight) decodes at display size rather than full
        // resolution. Without a link a recycled row drops the previous device's load and photo.
        if(device.getImageLink() != null) {
            Glide.with(holder.vPhoto.getContext())
                    .asBitmap()
                    .load(device.getImageLink())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.temp_profile_list_photo)
                    .override(photoWidth, photoHeight)
                    .into(holder.vPhoto);
        } else {
            Glide.with(holder.vPhoto.getContext()).clear(holder.vPhoto);
            holder.vPhoto.setImageResource(R.drawable.temp_profile_list_photo);
        }

        holder.vProfileName.setText(device.getName());
        // Battery is shown as the raw value followed by a percent sign, e.g. 75 becomes "75%".
        holder.vBattery.setText(device.getBatPower() + "%");

        // UtilityManager maps the percent to a drawable level, and setImageLevel uses that level
        // to choose how full the battery icon appears.
        int imageLevel = UtilityManager.getInstance().getBatteryFillLevel(device.getBatPower());
        holder.vBatteryFill.setImageLevel(imageLevel);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Rows come from the ProfileListItemView_ factory. The ViewHolder then pulls its four
        // views out of that layout by id.
        ProfileListItemView view = ProfileListItemView_.build(viewGroup.getContext());
        return new ViewHolder(view);
    }

    //endregion

    //region Nested ViewHolder Class

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected CircleImageView vPhoto;
        protected TextView vProfileName;
        protected TextView vBattery;
        protected ImageView vBatteryFill;


        /**
         * The photo view is looked up as a CircleImageView, so iv_photo must be that type in the
         * row layout.
         */
        public ViewHolder(View v) {
            super(v);
            vPhoto = v.findViewById(R.id.iv_photo);
            vProfileName = v.findViewById(R.id.tv_profile_name);
            vBattery =  v.findViewById(R.id.tv_battery_level);
            vBatteryFill = v.findViewById(R.id.iv_battery_level);
        }
    }

    //endregion
}
