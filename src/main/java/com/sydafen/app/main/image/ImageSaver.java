package com.sydafen.app.main.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 把网络图片下载到 <外部文件目录>/image/<文件名>，完成后在主线程回调本地路径。
 */
public class ImageSaver {

    public interface SaveListener {
        void onImageSaved(String path);
    }

    private final Context context;
    private final SaveListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageSaver(Context context, SaveListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void downloadImage(final String fileName, final String url) {
        new Thread(() -> {
            File dir = new File(context.getExternalFilesDir(null), "image");
            dir.mkdirs();
            final File file = new File(dir, fileName);
            try (InputStream in = new URL(url.contains("://") ? url : "http://" + url).openStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                out.write(in.readAllBytes());
                mainHandler.post(() -> listener.onImageSaved(file.getAbsolutePath()));
            } catch (Exception e) {
                Log.e("ImageSaver", "download " + url, e);
            }
        }).start();
    }
}
