/*
 * Stand-in for the video cloud's short-video upload client (a paid service that cannot be reached here): it puts
 * the video and its cover into the object store the app uploads to (setting sydafen.oss.endpoint, bucket
 * "demoapp"), on a background thread, with the STS security token it was given, and answers with a new video id
 * and the cover's address (vedio_<id>.jpg: the feed plays a post whose first picture is named so).
 */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

public class VODSVideoUploadClientImpl implements VODSVideoUploadClient {

    public VODSVideoUploadClientImpl(Context context) {
    }

    @Override
    public void init() {
    }

    @Override
    public void uploadWithVideoAndImg(final VodSessionCreateInfo info, final VODSVideoUploadCallback callback) {
        new Thread(() -> {
            String videoId = UUID.randomUUID().toString().replace("-", "");
            String endpoint = System.getProperty("sydafen.oss.endpoint", "oss-cn-beijing.aliyuncs.com").replaceFirst("^https?://", "");
            try {
                long size = new File(info.videoPath).length();
                put("http://demoapp." + endpoint + "/" + videoId + ".mp4", info.videoPath, info.securityToken);
                String cover = "http://demoapp." + endpoint + "/vedio_" + videoId + ".jpg";
                put(cover, info.imagePath, info.securityToken);
                callback.onUploadProgress(size, size);
                callback.onUploadSucceed(videoId, cover);
            } catch (Exception e) {
                callback.onUploadFailed("UploadFailed", String.valueOf(e.getMessage()));
            }
        }).start();
    }

    private static void put(String url, String path, String securityToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("x-oss-security-token", securityToken);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(Files.readAllBytes(new File(path).toPath()));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("upload refused: " + connection.getResponseCode());
        }
    }

    @Override
    public void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expiration) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
    }
}
