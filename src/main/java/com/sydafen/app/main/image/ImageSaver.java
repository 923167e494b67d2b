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
 * 把网络图片下载到 <外部文件目录>/image/<文件名>，完成后在主线程回调本地路径；回调按下载请求的先后顺序。
 */
public class ImageSaver {

    public interface SaveListener {
        void onImageSaved(String path);
    }

    private final Context context;
    private final SaveListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 上一个下载线程：每个下载等它结束后再回调 */
    private Thread previous;

    public ImageSaver(Context context, SaveListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void downloadImage(final String fileName, final String url) {
        final Thread before = previous;
        previous = new Thread(() -> {
            File dir = new File(context.getExternalFilesDir(null), "image");
            dir.mkdirs();
            final File file = new File(dir, fileName);
            boolean saved = false;
            try (InputStream in = new URL(url.contains("://") ? url : "http://" + url).openStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                out.write(in.readAllBytes());
                saved = true;
            } catch (Exception e) {
                Log.e("ImageSaver", "download " + url, e);
            }
            try {
                if (before != null) {
                    before.join();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (saved) {
                mainHandler.post(() -> listener.onImageSaved(file.getAbsolutePath()));
            }
        });
        previous.start();
    }
}
