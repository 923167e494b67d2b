/*
 * Immutable menu entry: a drawable resource id shown left of the text, or 0 for none, and its
 * label.
 */
package com.sydafen.app.widget;

/**
 * 弹出菜单的一项：图标和文字
 */
public class PopupMenuItem {

    private final int icon;
    private final String text;

    public PopupMenuItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
