package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.EView;

/**
 * A RecyclerView that can centre the item nearest its middle whenever scrolling stops.
 */
@EView
public class SnappingRecyclerView extends RecyclerView {

    private boolean snapOnFling = true;

    /**
     * Without snapping on fling a fling runs out freely and only the resting position is snapped.
     */
    private final LinearSnapHelper snapHelper = new LinearSnapHelper() {
        @Override
        public int findTargetSnapPosition(LayoutManager layoutManager, int velocityX, int velocityY) {
            return snapOnFling ? super.findTargetSnapPosition(layoutManager, velocityX, velocityY) : RecyclerView.NO_POSITION;
        }
    };

    public SnappingRecyclerView(Context context) {
        super(context);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * enabled turns snapping on or off; snapOnFling also makes a fling land on an item.
     */
    public void setSnapEnabled(boolean enabled, boolean snapOnFling) {
        this.snapOnFling = snapOnFling;
        snapHelper.attachToRecyclerView(enabled ? this : null);
    }
}
