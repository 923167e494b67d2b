/*
 * Stand-in for Fresco's GenericDraweeHierarchy (Fresco's native image pipeline does not run on a desktop JVM):
 * what a drawee view shows while it has no image.
 */
package com.facebook.drawee.generic;

import android.widget.ImageView;

public class GenericDraweeHierarchy {

    private final ImageView view;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setPlaceholderImage(int resourceId) {
        view.setImageResource(resourceId);
    }
}
