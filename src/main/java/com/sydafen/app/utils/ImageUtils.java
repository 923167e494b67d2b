/*
 * Draws a watermark bitmap centred on a mutable ARGB_8888 copy of an image, leaving the source
 * unchanged.
 */
package com.sydafen.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 图片处理
 */
public class ImageUtils {

    /**
     * 把水印（如播放图标）画在图片正中
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap watermark) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        // The offsets are half the size difference: a 48x48 icon on a 200x100 image lands at (76,
        // 26).
        new Canvas(result).drawBitmap(watermark, (src.getWidth() - watermark.getWidth()) / 2f,
                (src.getHeight() - watermark.getHeight()) / 2f, null);
        return result;
    }
}
