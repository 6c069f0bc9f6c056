package com.melrolia.android.lilo.activities;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.application.LiloApp;
import com.melrolia.android.lilo.enums.Menu;
import com.melrolia.android.lilo.enums.Screen;
import com.melrolia.android.lilo.extra.Constants;
import com.melrolia.android.lilo.managers.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Base of the screens with the side menu. Each menu entry runs its own ...MenuClicked method, in
 * the order of Menu and Screen; an entry for the screen already shown only closes the drawer.
 */
@EActivity
public abstract class SideMenuActivity extends AppCompatActivity {

    @App
    LiloApp liloApp;

    @ViewById(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.content_layout)
    View contentLayout;

    @AfterViews
    void initialize() {
        Utils.getInstance().configureStatusBar(this);

        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * The screen this activity shows, compared with the menu entry that was clicked.
     */
    public abstract Screen getCurrentScreen();

    /**
     * The map's own screen overrides these two; elsewhere they open the map, with its watch list
     * closed or open.
     */
    protected void mapClicked() {
        MapActivity_.intent(this).showDevices(false)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
    }

    protected void watchesClicked() {
        MapActivity_.intent(this).showDevices(true)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
    }

    /**
     * Map and Watches always reach mapClicked and watchesClicked: on the map they only close or
     * open the watch list, whatever screen the map reports.
     */
    void mapMenuClicked() {
        closeMenu();
        mapClicked();
    }

    void myProfileMenuClicked() {
        if (closeMenu() != Screen.MY_PROFILE) {
            MyProfileActivity_.intent(this).start();
        }
    }

    void watchesMenuClicked() {
        closeMenu();
        watchesClicked();
    }

    void storeMenuClicked() {
        openWebPage(Menu.STORE, Screen.STORE, Constants.STORE_URL);
    }

    void supportMenuClicked() {
        openWebPage(Menu.SUPPORT, Screen.SUPPORT, Constants.SUPPORT_URL);
    }

    void emergencyMenuClicked() {
        openWebPage(Menu.EMERGENCY, Screen.EMERGENCY, Constants.EMERGENCY_URL);
    }

    private void openWebPage(Menu menu, Screen screen, String url) {
        if (closeMenu() != screen) {
            WebViewSideMenuActivity_.intent(this).url(url).title(getString(menu.getTitleResourceId()))
                    .screen(screen).start();
        }
    }

    /**
     * Closes the drawer and returns the current screen.
     */
    private Screen closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
        return getCurrentScreen();
    }

    /**
     * The map is brought back with SINGLE_TOP; keeping the new intent lets MapActivity_ read its
     * extras again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
