/*
 * A subclass of MenuButton that inflates view_menu_button into itself, binds the icon and title
 * views and then runs initialize. The constructors register the instance as a listener on its own
 * notifier. onFinishInflate inflates the layout once and notifies, which calls onViewChanged to
 * assign the fields and apply the XML values. The build factories call onFinishInflate themselves
 * for instances made in code, because the framework calls it only after XML inflation.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrolia.android.lilo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MenuButton_
    extends MenuButton
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when build and the framework both call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MenuButton_(Context context) {
        super(context);
        init_();
    }

    public MenuButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Use this rather than the constructor in code, or the children are never inflated and the
     * fields stay null.
     */
    public static MenuButton build(Context context) {
        MenuButton_ instance = new MenuButton_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static MenuButton build(Context context, AttributeSet attrs) {
        MenuButton_ instance = new MenuButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_menu_button, this);
            // Synchronously leads to onViewChanged, so the fields are set before
            // super.onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier, registers, then restores the previous one, so the
        // listener lands only on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconImageView = hasViews.internalFindViewById(R.id.iv_icon);
        titleTextView = hasViews.internalFindViewById(R.id.tv_title);
        // Runs after both fields are assigned, because initialize dereferences them.
        initialize();
    }

}
