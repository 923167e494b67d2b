/*
 * Image span that vertically centres an emoji drawable within the text line, both when measuring
 * and when drawing.
 */
package com.sydafen.app.main.keyBoard.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiImageSpan extends ImageSpan {
    public EmojiImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();

        if (fontMetricsInt != null) {
            // Shift the line metrics so the drawable sits vertically centred on the text
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int top     = (drHeight / 2 - (fontHeight / 2) / 2);
            int bottom  = (drHeight / 2 + (fontHeight / 2) / 2);

            fontMetricsInt.ascent = -bottom;
            fontMetricsInt.top = -bottom;
            fontMetricsInt.bottom = top;
            fontMetricsInt.descent = top;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        int textTop = top;
        int textBottom = bottom;
        // Offsets the drawable by half the leftover line height, e.g. line top 0, bottom 60 and
        // drawable bottom 40 give transY 10.
        int transY = (textBottom - textTop - drawable.getBounds().bottom) / 2 + textTop;

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
