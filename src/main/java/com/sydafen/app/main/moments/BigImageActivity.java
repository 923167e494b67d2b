package com.sydafen.app.main.moments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sydafen.app.R;
import com.sydafen.app.main.widget.BottomDialog;
import com.sydafen.app.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片浏览界面
 */
public class BigImageActivity extends BaseActivity {
    private ImageCycleView cycleView;
    private Handler handler;
    /**
     * Set once in onCreate from the Intent; the long-press handler indexes it with the pager
     * position.
     */
    private String[] images;
    /**
     * Written before saveTask is posted, then read by saveTask on the background thread.
     */
    private String currentImageUrl;
    private ImageCycleView.ImageClickListener imageCycleListener =   new ImageCycleView.ImageClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            finish();

        }

        @Override
        public void onItemLongClick(final int position, View v) {
            BottomDialog bottomDialog = BottomDialog.newInstance("图 片",new String[] {"保存图片"});
            bottomDialog.show(getSupportFragmentManager(), "dialog");
            bottomDialog.setOnOptionSelectedListener(new BottomDialog.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int which) {
                    // Option index 0 is the single save entry.
                    switch (which) {
                        case 0:
                            currentImageUrl = images[position];
                            // Each save starts a new HandlerThread and replaces handler, so
                            // saveTask and its result message both run on that thread's looper;
                            // onDestroy reaches only the latest handler.
                            HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
                            handlerThread.start();
                            handler = new Handler(handlerThread.getLooper()){
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 0) {
                                        Toast.makeText(getApplicationContext(), "照片已成功保存", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "照片保存失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            handler.post(saveTask);
                            break;
                    }
                }
            });

        }

        @Override
        public void loadImage(String url, ImageView imageView) {
            // DiskCacheStrategy.ALL keeps both the downloaded source and the sized image on disk,
            // so paging back reuses them.
            Glide.with(BigImageActivity.this)
                    .load("http://" + url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_bigimage);
        images  = getIntent().getStringArrayExtra("images");
        // The start page defaults to 0 when the extra is missing.
        int initPage = getIntent().getIntExtra("page",0);
        cycleView = (ImageCycleView)findViewById(R.id.ad_view);
        cycleView.setImageResources(images,initPage, imageCycleListener);


    }

    Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            // 保存图片后通知主线程提示：0 为成功，1 为失败
            handler.sendEmptyMessage(saveImage(getApplicationContext(), currentImageUrl) ? 0 : 1);

        }
    };

    /**
     * Downloads the image, decodes it and writes it as JPEG at quality 80 into a dearxy folder on
     * external storage. Returns true only when compression succeeded; a failed decode or an
     * IOException returns false.
     */
    public static boolean saveImage(Context context, String imgUrl) {
        boolean isSuccess = false;
        File file;
        String saveDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator+"dearxy";
        File dir = new File(saveDir);
        // mkdir creates only the last directory, so the external storage root must already exist.
        if (!dir.exists())
            dir.mkdir();

        // A millisecond timestamp gives each save its own file name.
        String fileName = System.currentTimeMillis() + "_dearxy.jpg";

        file = new File(dir, fileName);

        try {
            //通过Url得到InputStream
            InputStream inputStream = new URL("http://" + imgUrl).openStream();
            //用得到的InputStream来实例化Bitmap
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            //关闭InputStream
            inputStream.close();
            // Data that is no picture saves nothing.
            if (bitmap == null) {
                return false;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // 把图片保存后声明这个广播事件通知系统相册有新图片到来
            Uri uri = Uri.fromFile(file);
            // The media scan broadcast goes out whenever the file was written, even if compress
            // returned false.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
            if (compressed) {
                isSuccess = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler stays null until the first save; removeCallbacks drops a saveTask that has not
        // started but does not stop one that is already running.
        if(handler != null){
            handler.removeCallbacks(saveTask);
        }
    }
}
