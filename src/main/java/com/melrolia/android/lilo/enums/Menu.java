/*
 * Describes each navigation menu entry by three Android resource ids: a title string, an icon
 * drawable and a background color. Callers resolve the ids themselves, since the enum holds only
 * ints.
 */
package com.melrolia.android.lilo.enums;

import com.melrolia.android.lilo.R;

public enum  Menu {

    /**
     * The constants match Screen's names in the same order, ADD_DEVICE included, though its title
     * and icon use the watches resources.
     */
    MAP(R.string.menu_map, R.drawable.ic_map, R.color.cl_menu_map),
    MY_PROFILE(R.string.menu_my_profile, R.drawable.ic_profile, R.color.cl_menu_my_profile),
    ADD_DEVICE(R.string.menu_watches, R.drawable.ic_watches_menu, R.color.cl_menu_watches),
    STORE(R.string.menu_store, R.drawable.ic_store, R.color.cl_menu_store),
    SUPPORT(R.string.menu_support, R.drawable.ic_support, R.color.cl_menu_support),
    EMERGENCY(R.string.menu_emergency, R.drawable.ic_emergency, R.color.cl_menu_emergency);

    private int titleResourceId;
    private int iconResourceId;
    private int backgroundColorResourceId;

    Menu(int titleResourceId, int iconResourceId, int backgroundColorResourceId) {
        this.titleResourceId = titleResourceId;
        this.iconResourceId = iconResourceId;
        this.backgroundColorResourceId = backgroundColorResourceId;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }

    public int getBackgroundColorResourceId() {
        return backgroundColorResourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }
}
