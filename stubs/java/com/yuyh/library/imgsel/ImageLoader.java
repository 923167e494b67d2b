/*
 * Stand-in for the image selector library's ImageLoader (com.yuyh.library.imgsel 1.x, not served by any
 * registry): how the selector shows a picture.
 */
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
