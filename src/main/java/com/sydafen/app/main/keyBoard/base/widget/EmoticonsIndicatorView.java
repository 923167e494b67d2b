/*
 * Draws one dot per emoticon page and highlights the current one. onPageSelected and onPageChanged
 * both end in the same refresh. That refresh first grows the dot list to the page count, then
 * recolours every dot. A set with one page or none leaves the dots untouched.
 */
package com.sydafen.app.main.keyBoard.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydafen.app.main.keyBoard.base.data.PageSetEntity;

import java.util.ArrayList;

/**
 * 表情页的指示圆点
 */
public class EmoticonsIndicatorView extends LinearLayout {

    /**
     * Dots are only ever added, never removed; surplus ones are hidden and reused when a later set
     * has more pages.
     */
    protected ArrayList<ImageView> imageViews = new ArrayList<>();
    protected Drawable normalDrawable = dot(0xFFCCCCCC);
    protected Drawable selectedDrawable = dot(0xFF3F9AE8);

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Drawable dot(int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        // The size is in pixels, so dots do not scale with screen density.
        dot.setSize(12, 12);
        return dot;
    }

    protected boolean checkPageSetEntity(PageSetEntity pageSetEntity) {
        return pageSetEntity != null && pageSetEntity.getPageCount() > 1;
    }

    protected void updateIndicatorCount(int count) {
        while (imageViews.size() < count) {
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(normalDrawable);
            image.setPadding(4, 4, 4, 4);
            imageViews.add(image);
            addView(image);
        }
        // Example: with 5 dots and count 3, dots 0 to 2 are shown and dots 3 and 4 become GONE.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(i < count ? VISIBLE : GONE);
        }
    }

    public void onPageSelected(int pageIndex, PageSetEntity pageSetEntity) {
        if (checkPageSetEntity(pageSetEntity)) {
            updateIndicatorCount(pageSetEntity.getPageCount());
            for (int i = 0; i < imageViews.size(); i++) {
                // A pageIndex outside 0..count-1 leaves every visible dot in the normal look.
                imageViews.get(i).setImageDrawable(i == pageIndex ? selectedDrawable : normalDrawable);
            }
        }
    }

    public void onPageChanged(int newIndex, int oldIndex, PageSetEntity pageSetEntity) {
        onPageSelected(newIndex, pageSetEntity);
    }
}
