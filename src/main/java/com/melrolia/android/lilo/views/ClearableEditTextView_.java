/*
 * Inflates view_clearable_edit_text and connects the base class's annotated methods. Both
 * constructors register this object with its own notifier. onFinishInflate inflates once and fires
 * onViewChanged, which binds field and clear and attaches the click, focus and text-change
 * listeners. It then calls initialize, so the XML attributes are applied only once field exists.
 * build inflates at once; from XML the framework calls onFinishInflate.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClearableEditTextView_
    extends ClearableEditTextView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ClearableEditTextView_(Context context) {
        super(context);
        init_();
    }

    public ClearableEditTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base constructor has already parsed the XML attributes into fields here, before
        // inflation applies them.
        init_();
    }

    public static ClearableEditTextView build(Context context) {
        ClearableEditTextView_ instance = new ClearableEditTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating twice if onFinishInflate runs more than once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_clearable_edit_text, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is current only while registering, so onViewChanged is tied to it
        // alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static ClearableEditTextView build(Context context, AttributeSet attrs) {
        ClearableEditTextView_ instance = new ClearableEditTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        field = hasViews.internalFindViewById(R.id.et_field);
        clear = hasViews.internalFindViewById(R.id.ib_clear);
        {
            View view = hasViews.internalFindViewById(R.id.ib_clear);
            // Each listener is attached only if its id exists in the inflated layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClearableEditTextView_.this.clearText();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.et_field);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClearableEditTextView_.this.setFocus();
                    }
                });
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        ClearableEditTextView_.this.onFocusChanged(view, hasFocus);
                    }
                });
            }
        }
        {
            TextView textView = hasViews.internalFindViewById(R.id.et_field);
            if (textView!= null) {
                // Only onTextChanged is forwarded; it also fires for setText("") from clearText,
                // so clearing hides the button.
                textView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ClearableEditTextView_.this.toggleClearButton(s, start, before, count);
                    }
                });
            }
        }
        // Must run after field and clear are assigned above; called earlier, it would dereference
        // a null field.
        initialize();
    }

}
