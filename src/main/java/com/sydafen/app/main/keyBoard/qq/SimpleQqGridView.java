/*
 * Adds no behaviour of its own; it only forwards the context to SimpleAppsGridView's constructor.
 */
package com.sydafen.app.main.keyBoard.qq;

import android.content.Context;

import com.sydafen.app.main.keyBoard.common.widget.SimpleAppsGridView;

/**
 * 键盘的“更多”面板，即 SimpleAppsGridView
 */
public class SimpleQqGridView extends SimpleAppsGridView {

    public SimpleQqGridView(Context context) {
        super(context);
    }
}
