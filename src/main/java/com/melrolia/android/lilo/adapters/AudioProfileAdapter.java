/*
 * Lists audio profiles in a RecyclerView, one AudioProfileItemView per profile, with each row
 * showing the profile's title resource.
 */
package com.melrolia.android.lilo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.AudioProfile;
import com.melrolia.android.lilo.views.AudioProfileItemView;
import com.melrolia.android.lilo.views.AudioProfileItemView_;

public class AudioProfileAdapter extends RecyclerView.Adapter<AudioProfileAdapter.ViewHolder> {

    private AudioProfile[] audioProfiles;

    public AudioProfileAdapter(AudioProfile[] items) {
        // The array is kept as given; the adapter has no setter and sends no change notifications.
        audioProfiles = items;
    }

    @Override
    public void onBindViewHolder(AudioProfileAdapter.ViewHolder viewHolder, int position) {
        // Position indexes the array directly; getItemCount returns its length, so positions stay
        // in range.
        AudioProfile profile = audioProfiles[position];
        viewHolder.vName.setText(profile.getTitleResourceId());
    }

    @Override
    public AudioProfileAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every holder uses the same item view, built with the parent's context.
        AudioProfileItemView view = AudioProfileItemView_.build(viewGroup.getContext());
        return new AudioProfileAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return audioProfiles.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView vIcon;
        protected TextView vName;

        public ViewHolder(View view) {
            super(view);
            vIcon = view.findViewById(R.id.iv_icon);
            vName = view.findViewById(R.id.tv_profile_name);
        }
    }
}
