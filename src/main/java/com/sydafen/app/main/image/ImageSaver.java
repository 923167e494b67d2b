/*
 * Saves images into an image folder under the app's external files directory and reports each
 * local path to one listener on the main thread. Each downloadImage or keepImage call becomes a
 * request run through inTurn. inTurn chains requests through the previous field, so downloads run
 * in parallel but their callbacks arrive in call order.
 */
package com.sydafen.app.main.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * 把网络图片下载到 <外部文件目录>/image/<文件名>，完成后在主线程回调本地路径；回调按请求的先后顺序，
 * 已在本地的图片（keepImage）也排在其中。
 */
public class ImageSaver {

    public interface SaveListener {
        void onImageSaved(String path);
    }

    private final Context context;
    private final SaveListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 上一个请求的线程：每个请求等它结束后再回调 */
    private Thread previous;

    public ImageSaver(Context context, SaveListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void downloadImage(final String fileName, final String url) {
        inTurn(() -> {
            File dir = new File(context.getExternalFilesDir(null), "image");
            dir.mkdirs();
            // An existing file of the same name is overwritten.
            File file = new File(dir, fileName);
            try (InputStream in = new URL(url.contains("://") ? url : "http://" + url).openStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                out.write(in.readAllBytes());
                // Returns null on any failure, which inTurn treats as nothing to report.
                return file.getAbsolutePath();
            } catch (Exception e) {
                Log.e("ImageSaver", "download " + url, e);
                return null;
            }
        });
    }

    /** 已在本地的图片：不下载，轮到它时回调 */
    public void keepImage(final String path) {
        inTurn(() -> path);
    }

    /** 在新线程里做完 work，等前一个请求回调后，再在主线程回调 work 给出的路径（null 不回调） */
    private void inTurn(final Callable<String> work) {
        // Captures the prior request's thread before replacing it, forming a chain in which each
        // thread waits only on the one before.
        final Thread before = previous;
        previous = new Thread(() -> {
            String path = null;
            try {
                // The work runs before the join, so downloads overlap and only delivery is
                // ordered; e.g. if A is slow and B fast, B finishes first but waits for A's
                // thread, which posts first.
                path = work.call();
                if (before != null) {
                    before.join();
                }
            } catch (InterruptedException e) {
                // On interrupt the flag is restored, and any path already computed is still
                // reported without further waiting.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                Log.e("ImageSaver", "save", e);
            }
            final String saved = path;
            // A null path posts nothing, but the thread still ends, so later requests are not
            // blocked.
            if (saved != null) {
                mainHandler.post(() -> listener.onImageSaved(saved));
            }
        });
        previous.start();
    }
}
