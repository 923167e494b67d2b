/*
 * Stand-in for the rich-text editor's Helper: the indentation step.
 */
package com.onegravity.rteditor.utils;

public class Helper {

    /** One indentation step in pixels. */
    public static int getLeadingMarging() {
        return 28;
    }
}
