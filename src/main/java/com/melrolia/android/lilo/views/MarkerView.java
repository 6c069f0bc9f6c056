/*
 * Map marker view stacking a round profile picture, a marker image, a presence icon and a network
 * icon. MarkerView_ inflates view_marker and binds the four views; the setters then change each
 * one independently, so they need a built view.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Source;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_marker)
public class MarkerView extends FrameLayout {

    @ViewById(R.id.iv_profile)
    CircleImageView profileImageView;

    @ViewById(R.id.iv_marker)
    ImageView markerImageView;

    @ViewById(R.id.iv_presence)
    ImageView presenceImageView;

    @ViewById(R.id.iv_network)
    ImageView networkImageView;

    /**
     * Stored from the constructor only; the picture shown comes from setProfileImageView.
     */
    private Bitmap profile;

    public MarkerView(Context context) {
        super(context);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerView(Context context, Bitmap profile) {
        super(context);
        this.profile = profile;
    }

    /**
     * Empty, so building a view applies no images or state until the setters run.
     */
    @AfterViews
    void initialize() {
    }

    public void setProfileImageView(Bitmap profileIcon) {
        profileImageView.setImageBitmap(profileIcon);
    }

    public void setMarkerImageView(Bitmap markerIcon) {
        markerImageView.setImageBitmap(markerIcon);
    }

    public void setOnline(boolean isOnline) {
        presenceImageView.setImageResource(isOnline ? R.drawable.ic_online : R.drawable.ic_offline);
    }

    /**
     * A null source hides the network icon; a later non-null source shows it again.
     */
    public void setSource(Source source) {
        if(source != null) {
            networkImageView.setImageResource(source.getIconResourceId());
            networkImageView.setVisibility(VISIBLE);
        } else {
            networkImageView.setVisibility(GONE);
        }
    }

    public void setTint(int color) {
        // setColorFilter with a plain color uses SRC_ATOP, so the tint covers only the marker's
        // drawn pixels and replaces their color.
        markerImageView.setColorFilter(color);
    }

    /**
     * The indicator stays hidden even after setOnline, which only changes the image.
     */
    public void hideOnlineIndicator() {
        presenceImageView.setVisibility(GONE);
    }

}
