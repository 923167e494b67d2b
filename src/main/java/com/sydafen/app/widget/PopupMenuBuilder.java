/*
 * Builds a dropdown popup menu under an anchor view. The setters configure one PopupWindow and
 * store the items and the listener. show then creates one text row per item, with its icon on the
 * left, in a dark vertical list, and displays it below the anchor. A tapped row closes the window
 * and reports its index, so items and listener must be set before show, which rebuilds the rows on
 * every call.
 */
package com.sydafen.app.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 标题栏右上角的弹出菜单：一列带图标的文字，点一项回调它的位置并关闭菜单
 */
public class PopupMenuBuilder {

    public interface OnItemSelectedListener {
        void onIndexSelected(int position);
    }

    private final Activity activity;
    private final PopupWindow window;
    /**
     * Row order follows this list, and the index passed to the listener is the position in it.
     */
    private List<PopupMenuItem> items;
    private OnItemSelectedListener listener;

    public PopupMenuBuilder(Activity activity) {
        this.activity = activity;
        this.window = new PopupWindow(activity);
    }

    public PopupMenuBuilder setWidth(int width) {
        window.setWidth(width);
        return this;
    }

    public PopupMenuBuilder setHeight(int height) {
        window.setHeight(height);
        return this;
    }

    public PopupMenuBuilder setFocusable(boolean focusable) {
        window.setFocusable(focusable);
        return this;
    }

    public PopupMenuBuilder setOutsideTouchable(boolean touchable) {
        window.setOutsideTouchable(touchable);
        return this;
    }

    public PopupMenuBuilder setTouchable(boolean touchable) {
        window.setTouchable(touchable);
        return this;
    }

    public PopupMenuBuilder setAnimationStyle(int style) {
        window.setAnimationStyle(style);
        return this;
    }

    public PopupMenuBuilder setItems(List<PopupMenuItem> items) {
        this.items = items;
        return this;
    }

    public PopupMenuBuilder setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public PopupMenuBuilder show(View anchor, int xOffset, int yOffset) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Colours are ARGB: 0xFF444444 is opaque dark grey, and the rows use opaque white text.
        list.setBackgroundColor(0xFF444444);
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click lambda captures its own row index.
            final int position = i;
            TextView row = new TextView(activity);
            row.setText(items.get(i).getText());
            row.setTextColor(0xFFFFFFFF);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Padding is given in pixels, not dp, so it looks smaller on denser screens.
            row.setPadding(16, 16, 16, 16);
            // The icon is a drawable resource id drawn left of the text; 0 means no icon.
            row.setCompoundDrawablesWithIntrinsicBounds(items.get(i).getIcon(), 0, 0, 0);
            row.setOnClickListener(v -> {
                // The window is dismissed before the callback, so a listener that opens another
                // screen starts with the menu already closed.
                window.dismiss();
                listener.onIndexSelected(position);
            });
            list.addView(row);
        }
        window.setContentView(list);
        // The offsets are in pixels from the anchor's bottom-left corner.
        window.showAsDropDown(anchor, xOffset, yOffset);
        return this;
    }
}
