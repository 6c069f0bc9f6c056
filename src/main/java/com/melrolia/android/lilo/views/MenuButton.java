/*
 * A compound view that shows an icon and a title, set up from XML attributes. The two-argument
 * constructor reads android:src, android:text, android:textSize and android:textColor into fields
 * before any child view exists. initialize applies those values once the icon and title views have
 * been bound. A field left at its default of 0 or null leaves that part of the layout as it is.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_menu_button)
public class MenuButton extends RelativeLayout{

    //XML Input Values
    private int srcId;
    /**
     * Pixel size as returned by getDimension; 0 means the attribute was absent.
     */
    private float textSize;
    /**
     * Raw colour int; 0 is treated as "not given", so fully transparent black cannot be set this
     * way.
     */
    private int textColor;
    private String text;

    @ViewById(R.id.iv_icon)
    ImageView iconImageView;

    @ViewById(R.id.tv_title)
    TextView titleTextView;

    public MenuButton(Context context) {
        super(context);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The values are only stored here because the child views are not inflated yet; initialize
        // applies them later.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuButton);

        // getIndexCount covers only the attributes actually written in XML, so any absent ones
        // keep their field defaults.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr){
                case R.styleable.MenuButton_android_textSize:
                    textSize = a.getDimension(attr, 0);
                    break;
                case R.styleable.MenuButton_android_textColor:
                    textColor = a.getInt(attr, 0);
                    break;
                case R.styleable.MenuButton_android_src:
                    // A default of 0 means no resource, which initialize checks with srcId > 0.
                    srcId = a.getResourceId(attr, 0);
                    break;
                case R.styleable.MenuButton_android_text:
                    text = a.getString(attr);
                    break;
            }
        }
        // Returns the TypedArray to the framework's pool, so it must not be read after this line.
        a.recycle();
    }

    @AfterViews
    void initialize(){

        if(srcId > 0){
            iconImageView.setImageResource(srcId);
        }

        if(text != null){
            titleTextView.setText(text);
        }

        // getDimension already returned pixels, so PX units keep the size from being scaled a
        // second time. Without the attributes (built in code) the title keeps its own size and
        // colour.
        if(textSize > 0){
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if(textColor != 0){
            titleTextView.setTextColor(textColor);
        }

    }

    /**
     * Works only after inflation, because titleTextView is null until the view has been bound.
     */
    public void setTypeface(Typeface typeface){
        titleTextView.setTypeface(typeface);
    }

}
