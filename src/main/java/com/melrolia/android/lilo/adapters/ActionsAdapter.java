/*
 * Feeds ProfileAction items to a RecyclerView that scrolls without end. CircularAdapter maps each
 * position back into the action array, and every row is a ProfileActionView showing the action's
 * icon and title.
 */
package com.melrolia.android.lilo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.ProfileAction;
import com.melrolia.android.lilo.views.ProfileActionView;
import com.melrolia.android.lilo.views.ProfileActionView_;

public class ActionsAdapter extends CircularAdapter<ProfileAction> {

    public ActionsAdapter(ProfileAction[] items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(ActionsAdapter.ViewHolder bindedViewHolder, int position) {
        // getItem wraps the position, so with 4 actions position 9 binds action 1.
        ProfileAction action = getItem(position);
        bindedViewHolder.vIcon.setImageResource(action.getIconResourceId());
        bindedViewHolder.vTitle.setText(action.getTitleResourceId());
    }

    /**
     * There is only one view type here.
     */
    @Override
    public ActionsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A fresh view is built per holder with the parent's context; it is not attached to the
        // parent here.
        ProfileActionView view = ProfileActionView_.build(viewGroup.getContext());
        return new ActionsAdapter.ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView vIcon;
        protected TextView vTitle;

        public ViewHolder(View view) {
            super(view);
            // Both views are looked up once per holder and reused on every bind.
            vIcon = view.findViewById(R.id.iv_icon);
            vTitle = view.findViewById(R.id.tv_title);
        }
    }
}
