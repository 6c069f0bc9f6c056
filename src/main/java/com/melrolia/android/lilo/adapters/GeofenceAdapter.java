/*
 * Lists geofences in a RecyclerView, one row per geofence showing only its name. Each row is built
 * as a GeofenceItemView and its name view is cached in the ViewHolder. Binding reads the geofence
 * at that position from the list. setGeofences replaces the list without any change notification
 * from this class.
 */
package com.melrolia.android.lilo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.models.Geofence;
import com.melrolia.android.lilo.views.GeofenceItemView;
import com.melrolia.android.lilo.views.GeofenceItemView_;

import java.util.List;

public class GeofenceAdapter extends RecyclerView.Adapter<GeofenceAdapter.ViewHolder> {

    private List<Geofence> geofences;

    //region Constructor & Public Methods

    public GeofenceAdapter(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public void setGeofences(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    //endregion

    //region Overrides RecyclerView.Adapter

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a RecyclerView attached before any geofences are set
        // shows zero rows and never calls onBindViewHolder.
        return this.geofences != null ? this.geofences.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Geofence geofence =  this.geofences.get(position);
        holder.vProfile.setText(geofence.getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        GeofenceItemView view = GeofenceItemView_.build(viewGroup.getContext());
        return new ViewHolder(view);
    }

    //endregion

    //region Nested ViewHolder Class

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView vProfile;




        public ViewHolder(View v) {
            super(v);
            // The geofence name is shown in the view with id tv_profile_name.
            vProfile =  v.findViewById(R.id.tv_profile_name);
        }
    }

    //endregion

}
