/*
 * Downloads images off the main thread, decodes them at reduced size and caches them in memory.
 * loadBitmap runs each request on its own new thread and reads the whole response. It picks a
 * power-of-two sample size for the requested width and height, decodes, stores the bitmap under
 * its URL and posts it to the main thread. getCachedBitmap reads that same cache synchronously.
 */
package com.sydafen.app.main.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;

/**
 * 加载网络图片（地址可不带 http://），按要求的大小缩小后放入内存缓存；回调在主线程执行。
 */
public class ImageLoader2 {

    public interface ImageLoadCallback {
        void onImageLoader(Bitmap bitmap);
    }

    /**
     * Static, so every instance shares it. sizeOf counts bytes, so the limit is 8 MiB of pixel
     * data, and least-recently-used entries are evicted past it. Keys are the URL alone, without
     * the requested size.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader2(Context context) {
    }

    public Bitmap getCachedBitmap(String url) {
        return cache.get(url);
    }

    /**
     * 在后台线程下载，解码为不小于 width x height 的最小缩略图；失败时回调 null。
     */
    public void loadBitmap(final String url, final int width, final int height, final ImageLoadCallback callback) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                byte[] data;
                try (InputStream in = new URL(url.contains("://") ? url : "http://" + url).openStream()) {
                    data = in.readAllBytes();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                options.inSampleSize = 1;
                // Doubles the sample size while the next halving still covers both requested
                // sides; e.g. 1000x800 asked at 200x200 stops at 4, giving 250x200.
                while (options.outWidth / (options.inSampleSize * 2) >= width
                        && options.outHeight / (options.inSampleSize * 2) >= height) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
            } catch (Exception e) {
                Log.e("ImageLoader2", "load " + url, e);
            }
            // Any failure leaves bitmap null, and the callback still runs with that null.
            final Bitmap loaded = bitmap;
            mainHandler.post(() -> callback.onImageLoader(loaded));
        }).start();
    }
}
