/*
 * Image view that shrinks to 90% while pressed and returns to full size on release or cancel.
 * ImageView's normal touch logic then detects a tap and calls performClick, which invokes the
 * listener.
 */
package com.sydafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 首页的功能图标：按下时缩小，松开时还原并回调点击。
 */
public class ScaleImageView extends ImageView {

    public interface ClickListener {
        void onClick();
    }

    private ClickListener clickListener;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        // The view must be clickable for the base onTouchEvent to detect a tap and call
        // performClick.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setScaleX(0.9f);
                setScaleY(0.9f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScaleX(1f);
                setScaleY(1f);
                break;
            default:
                break;
        }
        // Delegating keeps the standard click detection; the scaling is only visual.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (clickListener != null) {
            clickListener.onClick();
        }
        // Reports the click as handled even when no listener is set.
        return true;
    }
}
