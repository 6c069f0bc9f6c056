/*
 * ArrayAdapter over string items for a spinner that applies one fixed font to each displayed row.
 * getView lets the superclass inflate or reuse the row, treats it as a TextView and sets the
 * typeface on it.
 */
package com.melrolia.android.lilo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.managers.FontManager;

public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * The field initializer runs after the super constructor has stored the context, so getContext
     * is already usable here. The typeface is resolved once per adapter.
     */
    Typeface tf = FontManager.getInstance().getFont(getContext(), Font.MYRIADPRO_REGULAR);

    public SpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The cast requires the resource passed to the constructor to be a layout whose root is a
        // TextView.
        TextView tv = (TextView) v;
        if (position==getCount()) {
            tv.setText("");
            tv.setHint(getItem(position));
            tv.setHintTextColor(Color.parseColor("#BDBDBD"));
        }
        tv.setTypeface(tf);
        return v;
    }
}
