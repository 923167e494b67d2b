/*
 * Stand-in for the rich-text editor library's copy of commons-io FilenameUtils.
 */
package com.onegravity.rteditor.utils.io;

public class FilenameUtils {

    /** The text after the last dot of the file name, "" when there is none. */
    public static String getExtension(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 || dot < filename.lastIndexOf('/') ? "" : filename.substring(dot + 1);
    }
}
