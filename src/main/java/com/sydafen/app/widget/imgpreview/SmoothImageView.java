/*
 * Preview image view with two property animations: transformIn grows from half size to full over
 * 200 ms, and transformOut fades to transparent over 200 ms, then reports STATE_OUT to the
 * listener.
 */
package com.sydafen.app.widget.imgpreview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 预览大图：进入时由小渐大，退出时渐隐，结束后通知监听者
 */
public class SmoothImageView extends ImageView {

    public enum Status {
        STATE_IN, STATE_OUT
    }

    public interface OnTransformListener {
        void onTransformComplete(Status status);
    }

    public SmoothImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void transformIn() {
        setScaleX(0.5f);
        setScaleY(0.5f);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    public void transformOut(final OnTransformListener listener) {
        // withEndAction runs only when the animation ends normally, so a cancelled fade does not
        // notify the listener.
        animate().alpha(0f).setDuration(200).withEndAction(() -> listener.onTransformComplete(Status.STATE_OUT)).start();
    }
}
