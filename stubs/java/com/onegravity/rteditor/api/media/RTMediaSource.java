/*
 * Stand-in for the rich-text editor fork's media source: a picked picture (decoded bitmap, local path, MIME type)
 * and the largest size it may take in the editor.
 */
package com.onegravity.rteditor.api.media;

import android.graphics.Bitmap;

public class RTMediaSource {

    private final RTMediaType type;
    private final Bitmap bitmap;
    private final String path;
    private final String mimeType;
    private int maxWidth;
    private int maxHeight;

    public RTMediaSource(RTMediaType type, Bitmap bitmap, String path, String mimeType) {
        this.type = type;
        this.bitmap = bitmap;
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
