/*
 * Tappable row with an optional icon, an HTML title and a divider. The XML constructor reads
 * textSize, src and text from the LoginButton styleable into fields. Once LoginButton_ has bound
 * the views it calls initialize, which adds a touch listener that grays the button while pressed,
 * applies title and size, and either shows the icon or hides it and centers the title.
 */
package com.melrolia.android.lilo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_login_button)
public class LoginButton extends RelativeLayout {

    @ViewById(R.id.iv_icon)
    ImageView iconImageView;

    @ViewById(R.id.tv_title)
    TextView titleTextView;

    @ViewById(R.id.v_divider)
    View dividerView;

    /**
     * Zero means no icon; the Context-only constructor leaves all three fields at their defaults,
     * so initialize then removes the icon.
     */
    private int iconResId;
    private String text;
    private float textSize;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LoginButton);

        // getIndexCount counts only attributes actually set, so unset ones keep their field
        // defaults.
        final int count = attributes.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attribute = attributes.getIndex(i);

            switch (attribute) {
                case R.styleable.LoginButton_android_textSize:
                    textSize = attributes.getDimension(attribute, 0f);
                    break;
                case R.styleable.LoginButton_android_src:
                    iconResId = attributes.getResourceId(attribute, 0);
                    break;
                case R.styleable.LoginButton_android_text:
                    text = attributes.getString(attribute);
                    break;
            }
        }
        attributes.recycle();
    }

    @SuppressLint("ClickableViewAccessibility")
    @AfterViews
    void initialize() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE both apply the tint, so it stays on while the finger moves.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {

                    // argb(150,155,155,155) is a gray at about 59% opacity (150/255); SRC_ATOP
                    // paints it only over pixels already drawn, tinting background and icon
                    // without filling transparent areas.
                    v.getBackground().setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.SRC_ATOP);
                    iconImageView.setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.SRC_ATOP);

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Alpha 0 makes the same filter fully transparent, which removes the tint on
                    // release or cancel.
                    v.getBackground().setColorFilter(Color.argb(0, 155, 155, 155), PorterDuff.Mode.SRC_ATOP);
                    iconImageView.setColorFilter(Color.argb(0, 155, 155, 155), PorterDuff.Mode.SRC_ATOP);
                }

                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                return false;
            }
        });

        // The title is parsed as HTML, so markup in the attribute is rendered. Without a title
        // attribute the layout's empty title stays.
        if (text != null) {
            titleTextView.setText(Html.fromHtml(text));
        }
        // getDimension already returned pixels, so the size is applied as PX to avoid scaling it
        // again. Without the attribute the title keeps its own size.
        if (textSize > 0) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Passing 0 here clears the image; removeIcon then hides the view and recenters the title.
        iconImageView.setImageResource(iconResId);
        if (iconResId <= 0) {
            removeIcon();
        }
    }

    /**
     * Same choice as in initialize for an icon id given later: positive ids are shown, others
     * remove the icon.
     */
    private void configureIcon(int iconResId) {
        if (iconResId > 0) {
            iconImageView.setImageResource(iconResId);
        } else {
            removeIcon();
        }
    }

    /**
     * Setting a color also makes the divider visible, whatever visibility the layout gave it.
     */
    public void setDividerColor(int color) {
        dividerView.setVisibility(VISIBLE);
        dividerView.setBackgroundColor(color);
    }

    private void removeIcon() {
        titleTextView.setGravity(Gravity.CENTER);

        iconImageView.setVisibility(GONE);
        LayoutParams params = (LayoutParams) titleTextView
                .getLayoutParams();

        // A value of 0 removes the ALIGN_PARENT_RIGHT rule so CENTER_IN_PARENT can place the title
        // in the middle.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The margins are raw pixels, 18 on each side, not scaled by density.
        params.setMargins(18, 18, 18, 18);
    }
}
