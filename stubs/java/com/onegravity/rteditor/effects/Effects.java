/*
 * Stand-in for the rich-text editor's Effects: the formatting the toolbar offers. Values: Boolean for bold,
 * italic and underline; the size in pixels; the colour as ARGB; the indentation step in pixels (negative to
 * outdent).
 */
package com.onegravity.rteditor.effects;

public final class Effects {

    public static final Effect BOLD = new Effect("bold");
    public static final Effect ITALIC = new Effect("italic");
    public static final Effect UNDERLINE = new Effect("underline");
    public static final Effect FONTSIZE = new Effect("fontsize");
    public static final Effect FONTCOLOR = new Effect("fontcolor");
    public static final Effect INDENTATION = new Effect("indentation");

    private Effects() {
    }
}
