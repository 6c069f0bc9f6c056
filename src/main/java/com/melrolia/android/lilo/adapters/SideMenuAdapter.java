/*
 * Renders side-menu entries from an array of Menu values, each row showing that entry's icon,
 * title and background color. It reuses ActionsAdapter's ViewHolder around a MenuButton view.
 * setMenuItems must run before the list is laid out, because getItemCount reads the array length.
 * setItemDimenstions supplies the minimum size applied on every bind.
 */
package com.melrolia.android.lilo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Menu;
import com.melrolia.android.lilo.views.MenuButton;
import com.melrolia.android.lilo.views.MenuButton_;

public class SideMenuAdapter extends RecyclerView.Adapter<ActionsAdapter.ViewHolder> {


    /**
     * Array order is row order: position 0 binds menuItems[0].
     */
    private Menu[] menuItems;
    private int itemHeight;
    private int itemWidth;

    //region Public Methods

    public void setMenuItems(Menu[] menuItems) {
        this.menuItems = menuItems;
    }

    public void setItemDimenstions(int height, int width) {
        this.itemHeight = height;
        this.itemWidth = width;
    }

    //endregion

    //region Overrides RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return this.menuItems.length;
    }

    @Override
    public void onBindViewHolder(ActionsAdapter.ViewHolder holder, int position) {
        // The icon, title and background all come from resource ids carried by the Menu value, so
        // every visual detail of an entry is defined there.
        Menu item =  this.menuItems[position];
        holder.vIcon.setImageResource(item.getIconResourceId());
        holder.vTitle.setText(item.getTitleResourceId());

        // The minimum height and width are reapplied on every bind and followed by requestLayout.
        // This lets a recycled row pick up dimensions set after it was created.
        holder.itemView.setMinimumHeight(this.itemHeight);
        holder.itemView.setMinimumWidth(this.itemWidth);
        // The color resource is resolved through the row's own resources on each bind.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(item.getBackgroundColorResourceId()));
        holder.itemView.requestLayout();
    }

    @Override
    public ActionsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MenuButton view = MenuButton_.build(viewGroup.getContext());
        return new ActionsAdapter.ViewHolder(view);
    }

    //endregion

    //region Nested ViewHolder Class

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView vIcon;
        protected TextView vTitle;


        public ViewHolder(View v) {
            super(v);
            vIcon = v.findViewById(R.id.iv_icon);
            vTitle =  v.findViewById(R.id.tv_title);
        }
    }

    //endregion
}
