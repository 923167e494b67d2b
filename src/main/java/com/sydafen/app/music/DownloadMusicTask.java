/*
 * Downloads a track by name on a new thread, writing to a ".tmp" file first and renaming it to the
 * final ".mp3" file. Subclasses supply onPrepare, which runs on the calling thread before the
 * download starts. When the thread finishes, the result message is shown on the activity's UI
 * thread.
 */
package com.sydafen.app.music;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 在后台下载一首曲目到 filePath + fileName + ".mp3"；完成或失败时提示
 */
public abstract class DownloadMusicTask {

    private final Activity activity;
    private final String fileName;
    private final String filePath;

    public DownloadMusicTask(Activity activity, String fileName, String filePath) {
        this.activity = activity;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public abstract void onPrepare();

    public void execute() {
        // Runs before the thread starts, on the caller's thread.
        onPrepare();
        new Thread(() -> {
            File target = new File(filePath, fileName + ".mp3");
            // Writing to a separate file means the ".mp3" name only appears after a complete
            // download.
            File partial = new File(filePath, fileName + ".mp3.tmp");
            boolean done;
            try (InputStream in = new URL(MusicManager.trackUrl(fileName)).openStream();
                 OutputStream out = new FileOutputStream(partial)) {
                in.transferTo(out);
                done = true;
            } catch (Exception e) {
                done = false;
            }
            // The rename is only tried when the copy succeeded; a failed rename also counts as a
            // failed download.
            done = done && partial.renameTo(target);
            final String message = done ? "下载完成:" + target.getPath() : "下载失败";
            activity.runOnUiThread(() -> ToastUtils.show(message));
        }).start();
    }
}
