/*
 * Keyboard panel holding a horizontal image strip with two buttons. The send button passes the
 * strip's selected image path to the hosting QqActivity's insertImage, and the other button opens
 * that activity's image selector. The view works only inside a QqActivity, since its constructor
 * casts the context to one.
 */
package com.sydafen.app.main.keyBoard.qq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydafen.app.R;
import com.sydafen.app.widget.HorizontalImageScrollView;

public class HorImageAlignView extends RelativeLayout {

    private QqActivity activity;
    private HorizontalImageScrollView scrollView;
    protected View rootView;
    protected Context context;


    public HorImageAlignView(Context context) {
        this(context,null);
    }

    public HorImageAlignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Any other context type throws ClassCastException here.
        this.activity = (QqActivity)context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.listview_horizontalimage, this);
        scrollView = (HorizontalImageScrollView)rootView.findViewById(R.id.keyboard_hor_scrollview);
        this.setBackgroundColor(getResources().getColor(R.color.white));
        findViewById(R.id.but_horImageSend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImage();
            }
        });
        findViewById(R.id.but_horImagPre).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        // init is called last, after both buttons are wired.
        init();
    }

    public void sendImage(){
        String path = scrollView.selectedImageUrl;
        // With no selected path, the click does nothing.
        if( path != null) {
            activity.insertImage(path);
        }
    }

    public void openImagePicker(){
       activity.openImageSelector();
    }

    //是否需要在每次初始化
    public void init(){
    }
}
