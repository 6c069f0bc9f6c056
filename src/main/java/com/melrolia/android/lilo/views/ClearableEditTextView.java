/*
 * Compound text input made of an EditText and a clear button. The button shows when text is typed,
 * or when the field is clicked while holding text, and hides when the field empties or loses
 * focus. The AttributeSet constructor copies selected android: attributes from XML into fields.
 * initialize, run once the views are bound, applies them to the EditText. The click, text-change
 * and focus handlers here are wired to the views by the generated subclass.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrolia.android.lilo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_clearable_edit_text)
public class ClearableEditTextView extends RelativeLayout {

    @ViewById(R.id.et_field)
    EditText field;

    @ViewById(R.id.ib_clear)
    ImageView clear;

    private String hint;
    private int inputType;
    /**
     * 100 applies when the attribute is absent or the Context-only constructor is used.
     */
    private int maxLength = 100;
    private int imeOptions;
    private int textColor;
    private int textColorHint;
    private float textSize;

    public ClearableEditTextView(Context context) {
        super(context);
    }

    public ClearableEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditTextView);
        // Only attributes actually set in XML are visited, so unset ones keep their field
        // defaults: 0, null, or 100 for maxLength.
        int count = typedArray.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.ClearableEditTextView_android_textSize:
                    // getDimension returns pixels, which is why initialize uses COMPLEX_UNIT_PX;
                    // for example, 16sp at a scaled density of 2.0 becomes 32.0.
                    textSize = typedArray.getDimension(attr, 0);
                    break;
                case R.styleable.ClearableEditTextView_android_textColor:
                    textColor = typedArray.getColor(attr, 0);
                    break;
                case R.styleable.ClearableEditTextView_android_textColorHint:
                    textColorHint = typedArray.getColor(attr, 0);
                    break;
                case R.styleable.ClearableEditTextView_android_hint:
                    hint = typedArray.getString(attr);
                    break;
                case R.styleable.ClearableEditTextView_android_maxLength:
                    maxLength = typedArray.getInt(attr, 100);
                    break;
                case R.styleable.ClearableEditTextView_android_inputType:
                    inputType = typedArray.getInt(attr, 0);
                    break;
                case R.styleable.ClearableEditTextView_android_imeOptions:
                    imeOptions = typedArray.getInt(attr, EditorInfo.IME_ACTION_NONE);
                    break;
            }
        }
        // The TypedArray must be recycled once all values have been read.
        typedArray.recycle();
    }

    @AfterViews
    void initialize() {
        // Set attributes;
        if (hint != null) field.setHint(hint);
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        field.setTextColor(textColor);
        field.setHintTextColor(textColorHint);
        field.setInputType(inputType);
        // IME_FLAG_NO_EXTRACT_UI is OR-ed onto whatever imeOptions came from XML, which keeps the
        // full-screen extract editor from opening.
        field.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Replaces any existing filters with a single length cap; with maxLength 100, pasting 120
        // characters into an empty field keeps the first 100.
        field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Like getText, setText and getField, this needs the views bound first, since field is null
     * before then.
     */
    public void setTypeface(Typeface typeface) {
        field.setTypeface(typeface);
    }

    @Click(R.id.ib_clear)
    void clearText() {
        field.setText("");
    }

    @TextChange(R.id.et_field)
    void toggleClearButton(CharSequence s, int start, int before, int count) {
        enableClearButton(s.length() > 0);
    }

    private void enableClearButton(boolean isEnable) {
        if (isEnable) clear.setVisibility(VISIBLE);
        else clear.setVisibility(INVISIBLE);
    }

    public Editable getText() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text);
    }

    @FocusChange(R.id.et_field)
    void onFocusChanged(View v, boolean hasFocus) {
        // Losing focus also makes the EditText non-focusable, so it can regain focus only through
        // setFocus on a click.
        if (hasFocus) v.setFocusable(true);
        else {
            v.setFocusable(false);
            clear.setVisibility(INVISIBLE);
        }
    }

    @Click(R.id.et_field)
    void setFocus() {
        // Restores both focus modes that onFocusChanged removed, so requestFocus can succeed.
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        if (!field.getText().toString().isEmpty()) clear.setVisibility(VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling hides the clear button; enabling shows it even when the field is empty.
        enableClearButton(enabled);
        this.field.setEnabled(enabled);
    }

    public EditText getField() {
        return field;
    }
}
