/*
 * Base for loaders that put a file image or an asset image into an ImageView. Subclasses supply
 * both display methods and share the context given at construction.
 */
package com.sydafen.app.main.keyBoard.base.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 表情图片的显示方式
 */
public abstract class ImageLoader implements ImageBase {

    protected final Context context;

    protected ImageLoader(Context context) {
        this.context = context;
    }

    protected abstract void displayFileImage(String path, ImageView imageView);

    protected abstract void displayAssetImage(String path, ImageView imageView);
}
