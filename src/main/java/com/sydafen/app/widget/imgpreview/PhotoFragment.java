/*
 * Shows one page of the image preview. createView builds a SmoothImageView, wires a tap to the
 * hosting GPreviewActivity's animated exit and a long press to its save dialog, and loads the
 * image from the key_path argument with Glide. enterTransform plays the zoom-in only when the
 * is_trans_photo argument is true. exitTransform fades the image out after a delay and reports
 * completion to the exit listener.
 */
package com.sydafen.app.widget.imgpreview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

/**
 * 预览中的一页：一张大图，网络地址或本地文件；显示出来时才加载
 */
public class PhotoFragment extends LazyFragment {

    private SmoothImageView imageView;
    private SmoothImageView.OnTransformListener exitListener;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new SmoothImageView(getActivity());
        // The host must be a GPreviewActivity, since it is cast here.
        imageView.setOnClickListener(v -> ((GPreviewActivity) getActivity()).exitWithAnimation());
        imageView.setOnLongClickListener(v -> {
            ((GPreviewActivity) getActivity()).showSaveDialog();
            return true;
        });
        loadData();
        return imageView;
    }

    @Override
    protected void loadData() {
        // key_path is stored as a serializable string, a web address or a local path, which Glide
        // loads directly.
        Glide.with(this).load((String) getArguments().getSerializable("key_path")).into(imageView);
    }

    public void enterTransform() {
        // The null check covers calls made before the view has been created.
        if (imageView != null && getArguments().getBoolean("is_trans_photo")) {
            imageView.transformIn();
        }
    }

    public void exitTransform(int delay) {
        imageView.postDelayed(() -> imageView.transformOut(status -> {
            // The listener is read when the fade ends, so one set after the fade starts is still
            // notified.
            if (exitListener != null) {
                exitListener.onTransformComplete(status);
            }
        }), delay);
    }

    public void setExitListener(SmoothImageView.OnTransformListener exitListener) {
        this.exitListener = exitListener;
    }
}
