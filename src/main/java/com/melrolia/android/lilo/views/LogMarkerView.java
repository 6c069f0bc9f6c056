/*
 * Marker that shows an ordinal as text over a background drawable taken from a Source.
 * LogMarkerView_ inflates view_log_marker, binds both views and then calls initialize, which
 * applies the ordinal and source the constructor stored.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Source;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_log_marker)
public class LogMarkerView extends FrameLayout {

    @ViewById(R.id.v_log_marker)
    View logMarkerView;

    @ViewById(R.id.tv_log_marker)
    TextView logMarker;

    private int ordinal;
    private Source source;

    public LogMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initialize sets the background from source; without one (XML) the layout's stays.
     */
    public LogMarkerView(Context context, int ordinal, Source source) {
        super(context);
        this.ordinal = ordinal;
        this.source = source;
    }

    @AfterViews
    void initialize() {
        // With the XML constructor ordinal stays 0, so the label reads "0" until setOrdinal is
        // called.
        logMarker.setText(String.valueOf(ordinal));
        if (source != null) {
            logMarkerView.setBackgroundResource(source.getLogMarkerBgResId());
        }
    }

    /**
     * Changes only the label; the stored ordinal is untouched. Needs the views bound, as logMarker
     * is null before.
     */
    public void setOrdinal(int ordinal) {
        logMarker.setText(String.valueOf(ordinal));
    }

}
