/*
 * Shows a list of DeviceOwner entries in a RecyclerView, one row per owner with its name and
 * mobile number. onCreateViewHolder builds a DeviceOwnerItemView row and the ViewHolder caches its
 * two text views, which onBindViewHolder then fills from the owner at that position.
 * setDeviceOwners swaps the list, but nothing here raises a change notification, so the caller
 * must notify the RecyclerView after a swap.
 */
package com.melrolia.android.lilo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.models.DeviceOwner;
import com.melrolia.android.lilo.views.DeviceOwnerItemView;
import com.melrolia.android.lilo.views.DeviceOwnerItemView_;

import java.util.List;

public class DeviceOwnerAdapter extends RecyclerView.Adapter<DeviceOwnerAdapter.ViewHolder> {

    /**
     * The list is held by reference, not copied. getItemCount reads its size directly, so it must
     * be non-null once the RecyclerView asks for items.
     */
    private List<DeviceOwner> deviceOwners;

    //region Constructor & Public Methods

    public DeviceOwnerAdapter(List<DeviceOwner> deviceOwners) {
        this.deviceOwners = deviceOwners;
    }

    public void setDeviceOwners(List<DeviceOwner> deviceOwners) {
        this.deviceOwners = deviceOwners;
    }

    //endregion

    //region Overrides RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return this.deviceOwners.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceOwner deviceOwner = deviceOwners.get(position);
        holder.vName.setText(deviceOwner.getName());
        holder.vMobileNo.setText(deviceOwner.getMobile());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        DeviceOwnerItemView view = DeviceOwnerItemView_.build(viewGroup.getContext());
        return new ViewHolder(view);
    }

    //endregion

    //region Nested ViewHolder Class

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView vName;
        protected TextView vMobileNo;


        /**
         * Looks up the row's text views once, so each bind reuses them. The ids tv_name and
         * tv_mobile must exist in the row layout, or findViewById leaves the fields null.
         */
        public ViewHolder(View v) {
            super(v);
            vName =  v.findViewById(R.id.tv_name);
            vMobileNo = v.findViewById(R.id.tv_mobile);
        }
    }

    //endregion


}
