package com.sydafen.app.utils;

import android.provider.Settings;

import com.sydafen.app.DemoApplication;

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
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8));
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
