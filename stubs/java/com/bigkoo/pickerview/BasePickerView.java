/*
 * Stand-in for the picker library's BasePickerView (com.bigkoo.pickerview 3.x, not served by any registry): the
 * dimmed layer a picker's panel is shown on, over the given view or else the activity's content.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePickerView {

    protected final FrameLayout overlay;
    private final Context context;
    private final ViewGroup decorView;

    protected BasePickerView(Context context, ViewGroup decorView, int background) {
        this.context = context;
        this.decorView = decorView;
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(background | 0x66000000);
        overlay.setClickable(true);
    }

    public void show() {
        if (!isShowing()) {
            ViewGroup decor = decorView != null ? decorView
                    : (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return overlay.getParent() != null;
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
