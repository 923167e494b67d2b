/*
 * Fresco SimpleDraweeView that sets its scale type to centre crop in its only constructor, the one
 * used when inflating from XML.
 */
package com.sydafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 动态的第一张图片：居中裁剪显示
 */
public class CenterImage extends SimpleDraweeView {

    public CenterImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
