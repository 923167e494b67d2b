/*
 * Provides device identity and asset setup. getDeviceId reads the ANDROID_ID through the
 * application instance, and toUniqueCode hashes any id into a 32-character lowercase hex MD5
 * string. prepareAssets copies each file listed under the AliyunFilter assets folder into an
 * AliyunFilter folder in the storage cache directory.
 */
package com.sydafen.app.utils;

import android.content.Context;
import android.provider.Settings;

import com.sydafen.app.DemoApplication;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 设备标识
 */
public class DeviceUtils {

    /**
     * 本机的 ANDROID_ID
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(DemoApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 由设备标识得到的唯一码（MD5，32 位十六进制）
     */
    public static String toUniqueCode(String deviceId) {
        try {
            StringBuilder hex = new StringBuilder();
            // String.valueOf turns a null id into the text "null", so null still hashes to a fixed
            // code instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8));
            for (byte b : digest) {
                // %02x keeps leading zeros, so each of the 16 digest bytes gives exactly two hex
                // digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is an algorithm every Java platform must provide, so a failure here is wrapped
            // as unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 把录像用的滤镜资源（assets/AliyunFilter）复制到缓存目录的 AliyunFilter 下
     */
    public static void prepareAssets(Context context) {
        File target = new File(StorageUtils.getCacheDirectory(context), "AliyunFilter");
        try {
            String[] filters = context.getAssets().list("AliyunFilter");
            // list() returns names one level deep; a null listing copies nothing.
            for (int i = 0; filters != null && i < filters.length; i++) {
                File file = new File(target, filters[i]);
                file.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open("AliyunFilter/" + filters[i]);
                     FileOutputStream out = new FileOutputStream(file)) {
                    // Each file is read fully into memory before it is written.
                    out.write(in.readAllBytes());
                }
            }
        } catch (Exception e) {
            // On any failure the copy stops at that file, and the target folder is still created.
            target.mkdirs();
        }
    }
}
