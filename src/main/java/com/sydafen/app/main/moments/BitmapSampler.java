package com.sydafen.app.main.moments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Computes a sample size for decoding large images at reduced resolution.
 */
public class BitmapSampler {

    /**
     * 根据指定目标缩放图片。
     *
     * @param newBC 目标缩放值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int newBC,int newBH) {
        int sBW = options.outWidth;
        int sBH = options.outHeight;

        int ts = 1;
        if (sBH > newBH || sBW > newBC) {
            // Calculate ratios of height and width to requested height and
            // width
            final int hR = Math.round(sBH / (float) newBH);
            final int wR = Math.round(sBW / (float) newBC);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            ts = hR < wR ? hR : wR;

        }
        return ts;
    }

    /**
     * 根据file将图片缩放到指定大小。
     *
     * @param file 图片文件
     * @return
     */
    public static Bitmap decodeSampledFile(String file) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the dimensions and returns no bitmap; the second decode loads
        // pixels.
        options.inJustDecodeBounds = true;
        // 设置缩放的图片尺寸
        BitmapFactory.decodeFile(file, options);
        // Targets 480 wide by 800 high.
        options.inSampleSize =calculateInSampleSize(options,480,800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }
}
