package com.sydafen.app.main.keyBoard.common.utils;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sydafen.app.main.keyBoard.base.utils.imageloader.ImageBase;
import com.sydafen.app.main.keyBoard.base.utils.imageloader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    protected void displayFileImage(final String path, final ImageView mImageView) {
        String file = ImageBase.Scheme.FILE.crop(path);
        Glide.with(mImageView.getContext()).load(file).asBitmap().into(mImageView);
    }

    @Override
    protected void displayAssetImage(final String imagePath, final ImageView imageView) {
        // url is the path with its scheme removed; it is appended to the asset root below.
        String url = ImageBase.Scheme.cropScheme(imagePath);
        ImageBase.Scheme.ofUri(imagePath).crop(imagePath);
        Glide.with(imageView.getContext()).load(Uri.parse("file:///android_asset/"+url)).into(imageView);
    }

    protected GlideImageLoader() {
        super(null);
    }
}
