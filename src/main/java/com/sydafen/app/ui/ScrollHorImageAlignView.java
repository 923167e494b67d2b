/*
 * Builds the keyboard's image panel from the listview_horizontalimage layout and forwards its two
 * buttons to the hosting activity: send passes the scroll view's selected image to selectImage,
 * and the album button calls selectPhotos. The view must be created with a KDevBaseActivity as its
 * context, since the constructor casts it. release() clears the scroll view's images.
 */
package com.sydafen.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sydafen.app.R;
import com.sydafen.app.main.activity.KDevBaseActivity;
import com.sydafen.app.widget.HorizontalImageScrollView;

/**
 * 键盘的“图片”面板：横向滚动的相册缩略图，“发送”把选中的图片插入编辑器，“相册”打开图片选择器。
 */
public class ScrollHorImageAlignView extends RelativeLayout {

    private final KDevBaseActivity activity;
    private final HorizontalImageScrollView scrollView;

    public ScrollHorImageAlignView(Context context) {
        super(context);
        this.activity = (KDevBaseActivity) context;
        LayoutInflater.from(context).inflate(R.layout.listview_horizontalimage, this);
        scrollView = (HorizontalImageScrollView) findViewById(R.id.keyboard_hor_scrollview);
        setBackgroundColor(getResources().getColor(R.color.white));
        findViewById(R.id.but_horImageSend).setOnClickListener(v -> {
            // Nothing is sent while no image is selected in the scroll view.
            if (scrollView.selectedImageUrl != null) {
                activity.selectImage(scrollView.selectedImageUrl);
            }
        });
        findViewById(R.id.but_horImagPre).setOnClickListener(v -> activity.selectPhotos());
    }

    public void release() {
        scrollView.clearImages();
    }
}
