/*
 * Stand-in for the short-video recorder screen (a native camera module that cannot run here). As a plain
 * stand-in for the camera it hands back the newest video in the device's Movies folder as the recording
 * (result_type 4002 with output_path and duration, as the recorder answers), or cancels when there is none.
 */
package com.aliyun.demo.recorder;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;

import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.File;

public class AliyunVideoRecorder extends Activity {

    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        activity.startActivityForResult(new Intent(activity, AliyunVideoRecorder.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File newest = null;
        File[] videos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        for (int i = 0; videos != null && i < videos.length; i++) {
            if (newest == null || videos[i].lastModified() > newest.lastModified()) {
                newest = videos[i];
            }
        }
        if (newest == null) {
            setResult(RESULT_CANCELED);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(newest.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            setResult(RESULT_OK, new Intent().putExtra("result_type", 4002)
                    .putExtra("output_path", newest.getAbsolutePath())
                    .putExtra("duration", duration == null ? 0L : Long.parseLong(duration)));
        }
        finish();
    }
}
