package com.melrolia.android.lilo.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;

@EView
public class ResponsiveImageButton extends AppCompatImageButton {
    public ResponsiveImageButton(Context context) {
        super(context);
    }

    public ResponsiveImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void initialize() {
        // Greys the button while pressed and clears the tint when the finger lifts or moves, or
        // the touch is cancelled.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Both the background and the icon are tinted, so the button needs both
                    // drawables set. They are mutated first so buttons sharing a resource stay
                    // untinted. Alpha 150 dims; alpha 0 below removes the tint.
                    v.getBackground().mutate().setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.SRC_ATOP);
                    ((AppCompatImageButton) v).getDrawable().mutate().setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getBackground().setColorFilter(Color.argb(0, 155, 155, 155), PorterDuff.Mode.SRC_ATOP);
                    ((AppCompatImageButton) v).getDrawable().setColorFilter(Color.argb(0, 155, 155, 155), PorterDuff.Mode.SRC_ATOP);
                }

                // Returning false leaves the event to the button, so presses and click listeners
                // still work.
                return false;
            }
        });
    }
}
