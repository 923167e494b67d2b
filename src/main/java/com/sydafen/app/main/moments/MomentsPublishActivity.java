package com.sydafen.app.main.moments;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.sydafen.app.main.activity.KDevBaseActivity;

/**
 * 发布班级动态（文字和图片）
 */
public class MomentsPublishActivity extends KDevBaseActivity {

    /**
     * 按角度旋转图片，如照片的 EXIF 方向为 90 度时转正
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
