/*
 * CoordinatorLayout behavior that first applies its parent class's scrolling-view handling. It
 * then tells an AutoHeightLayout child how much taller it is than the view it depends on, treating
 * that gap as the soft keyboard height, and finally notifies an optional listener.
 */
package com.sydafen.app.main.keyBoard.common.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.sydafen.app.main.keyBoard.base.widget.AutoHeightLayout;

public class AutoHeightBehavior extends AppBarLayout.ScrollingViewBehavior {

    private OnDependentViewChangedListener listener;

    public AutoHeightBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean isChanged = super.onDependentViewChanged(parent, child, dependency);
        if (child instanceof AutoHeightLayout) {
            // E.g. a child height of 1920 and a dependency height of 700 give 1220.
            int keyboardHeight = child.getHeight() - dependency.getHeight();
            ((AutoHeightLayout) child).onSoftKeyboardHeightChanged(keyboardHeight);
            if (null != listener) {
                listener.onLayoutChanged(parent, child, dependency);
            }
        }
        return isChanged;
    }

    public interface OnDependentViewChangedListener {
        void onLayoutChanged(CoordinatorLayout parent, View child, View dependency);
    }
}
