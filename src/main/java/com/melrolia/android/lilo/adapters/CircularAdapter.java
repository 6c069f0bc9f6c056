/*
 * Base for adapters that look endless: it reports Integer.MAX_VALUE rows and folds each position
 * back onto a fixed item array.
 */
package com.melrolia.android.lilo.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CircularAdapter<T> extends RecyclerView.Adapter<ActionsAdapter.ViewHolder> {
    public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
    protected T[] items;
    public final int MIDDLE;

    public T getItem(int position) {
        return items[position % items.length];
    }

    public CircularAdapter(T[] items) {
        this.items = items;
        // MIDDLE is the largest multiple of the item count not above HALF_MAX_VALUE (1073741823).
        // With 4 items it is 1073741820, which maps to item 0. An empty array makes this divide by
        // zero.
        MIDDLE = HALF_MAX_VALUE - (HALF_MAX_VALUE % items.length);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }
}
