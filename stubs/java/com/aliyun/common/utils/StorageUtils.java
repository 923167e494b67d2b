/*
 * Stand-in for the short-video recorder SDK's StorageUtils: the app's cache folder.
 */
package com.aliyun.common.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }
}
