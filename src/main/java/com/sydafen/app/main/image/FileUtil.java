/*
 * Static file helpers. They pick a directory on external storage, or in the app cache when none is
 * mounted, and create it. They delete or measure a tree recursively, write a bitmap as JPEG, and
 * test whether a name exists in a directory.
 */
package com.sydafen.app.main.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = getClassName(FileUtil.class);

    public static String getClassName(Class<?> clz) { // 获取类的名字
        return clz.getName();
    }

    public static boolean isExternalStorageMounted() { // 是否已挂载外部存储
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The directory is returned whether or not mkdirs succeeded; the outcome is only logged, so
     * callers cannot rely on the directory existing.
     */
    public static File getOrCreateDir(Context context, String dirName) {
        String path;
        if(isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory()
                    + File.separator + dirName;
        } else {
            path = context.getCacheDir().getPath()
                    + File.separator + dirName;
        }

        File file = new File(path);
        if(!file.exists()) {
            boolean ok = file.mkdirs();
            Log.i(TAG, path + " has created. " + ok);
        }

        return file;
    }

    /**
     * Walks depth first, so children are removed before their directory. With deleteSelf false, a
     * directory is emptied but kept, and a plain file is left untouched.
     */
    public static void deleteFiles(File file, boolean deleteSelf) {
        if(file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if(files != null) {
                    for(File f : files) {
                        deleteFiles(f, true);
                    }
                }
            }
            if(deleteSelf) {
                file.delete();
            }
        }
    }

    /**
     * Sums the byte lengths of every regular file under the path. A missing path gives 0, and a
     * directory whose listing returns null adds nothing.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if(file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if(files != null) {
                    for(File f : files) {
                        size += getFolderSize(f);
                    }
                }
            } else {
                size += file.length();
            }
        }
        return size;
    }

    public static void saveBitmap(File dirFile, String fileName, Bitmap bitmap){
        if(bitmap != null){
            File file = new File(dirFile, fileName);
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting. If a file of that name already exists,
                // createNewFile leaves it in place and the stream then overwrites its contents.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean fileExists(File dirFile, String fileName) {
        File file = new File(dirFile, fileName);
        return file.exists();
    }

}
