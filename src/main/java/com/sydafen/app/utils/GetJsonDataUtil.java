/*
 * Reads an asset file as UTF-8 text in chunks of 4096 characters.
 */
package com.sydafen.app.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 里的 JSON 文本
 */
public class GetJsonDataUtil {

    /**
     * 读不到时返回空字符串
     */
    public String getJson(Context context, String fileName) {
        StringBuilder text = new StringBuilder();
        try (InputStream in = context.getAssets().open(fileName);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            // read returns -1 at the end; the loop also stops on 0, which a blocking reader
            // returns only for an empty buffer.
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
