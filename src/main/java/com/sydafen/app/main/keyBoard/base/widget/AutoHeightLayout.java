/*
 * Linear layout that records the soft keyboard height for subclasses to use.
 */
package com.sydafen.app.main.keyBoard.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 随软键盘高度调整的布局：功能面板与软键盘同高
 */
public class AutoHeightLayout extends LinearLayout {

    protected int softKeyboardHeight;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onSoftKeyboardHeightChanged(int height) {
        // Non-positive reports are ignored, so the last real height survives a report of 0.
        if (height > 0) {
            softKeyboardHeight = height;
        }
    }
}
