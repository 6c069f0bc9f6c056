/*
 * Smaller marker holding only a background view, no number. LogMarkerViewSmall_ inflates
 * view_log_marker_small, binds logMarkerView and runs initialize, which swaps the background for
 * the one the constructor's Source names.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Source;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_log_marker_small)
public class LogMarkerViewSmall extends FrameLayout {

    @ViewById(R.id.v_log_marker)
    View logMarkerView;

    private int ordinal;
    private Source source;

    public LogMarkerViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initialize sets the background from source; without one (XML) the layout's stays. ordinal
     * is stored but never shown here.
     */
    public LogMarkerViewSmall(Context context, int ordinal, Source source) {
        super(context);
        this.ordinal = ordinal;
        this.source = source;
    }

    /**
     * Runs only after logMarkerView is bound; with a non-null source an earlier call would hit a
     * null view.
     */
    @AfterViews
    void initialize() {
        if (source != null) {
            this.logMarkerView.setBackgroundResource(source.getLogMarkerBgResId());
        }
    }

}
