/*
 * Screen for writing a class feed post with text and gallery pictures. Chosen paths are collected
 * and shown as thumbnails. Sending first cleans out earlier upload results, then starts the
 * picture upload through the STS token manager. As OssUploader reports each finished file, its URL
 * is collected. When all are done, the post is created with the text and the URLs, and the screen
 * closes with result 2, which SocialMainActivity waits for before syncing again.
 */
package com.sydafen.app.main.moments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydafen.app.main.widget.zxing.activity.DensityUtils;
import com.sydafen.app.R;
import com.sydafen.app.main.activity.KDevBaseActivity;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.utils.SstTokenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布班级动态：文字和从相册选的图片；图片上传后与文字一起发布。
 */
public class MomentsPublishActivity extends KDevBaseActivity implements OssUploader.UploadCallback {

    /**
     * Local paths in the order they were picked; the upload receives a copy, so later picks do not
     * change an upload in progress.
     */
    private final ArrayList<String> pictures = new ArrayList<>();
    /**
     * Filled by onUploaded in the order the uploader reports files, which is the order the URLs
     * are sent in.
     */
    private final List<String> uploadedUrls = new ArrayList<>();
    private int classId;
    private EditText contentView;
    private LinearLayout pictureStrip;

    /**
     * 按角度旋转图片，如照片的 EXIF 方向为 90 度时转正
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // postRotate turns the matrix clockwise by degree; createBitmap applies it with filtering
        // and returns a new bitmap, so a 400x300 image rotated by 90 comes back 300x400.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_publish);
        // Without a "classId" extra the post is sent with class id 0.
        classId = getIntent().getIntExtra("classId", 0);
        contentView = (EditText) findViewById(R.id.et_content);
        pictureStrip = (LinearLayout) findViewById(R.id.moments_pictures);
        findViewById(R.id.moments_add_picture).setOnClickListener(v -> selectPhotos());
        findViewById(R.id.btn_send).setOnClickListener(v -> publish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with a result is handled; each returned path becomes both an upload
        // entry and a thumbnail.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            for (String path : data.getStringArrayListExtra("result")) {
                pictures.add(path);
                ImageView thumb = new ImageView(this);
                thumb.setImageBitmap(BitmapFactory.decodeFile(path));
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The 96 dp square is converted per screen, for example 192 px at density 2.0.
                int size = DensityUtils.dpToPx(this, 96);
                pictureStrip.addView(thumb, new LinearLayout.LayoutParams(size, size));
            }
        }
    }

    private void publish() {
        // A post is refused only when both the trimmed text and the picture list are empty;
        // pictures alone, or text alone, are allowed.
        if (contentView.getText().toString().trim().isEmpty() && pictures.isEmpty()) {
            toast("请输入文字内容....");
            return;
        }
        // Clearing first keeps URLs from an earlier send out of this post.
        uploadedUrls.clear();
        // The upload is not started here directly; it is the action handed to SstTokenManager and
        // started through refreshIfExpired.
        new SstTokenManager(getApplicationContext(),
                () -> new OssUploader(getApplicationContext(), this).uploadFiles(new ArrayList<>(pictures), false))
                .refreshIfExpired();
    }

    @Override
    public void onUploaded(String url) {
        // Runs on the uploader's thread; the URL is only stored, and the post is made once
        // onAllUploaded is called.
        uploadedUrls.add(url);
    }

    @Override
    public void onAllUploaded() {
        // The network call is posted to the UI thread. The text is read again at this point, so
        // edits made during the upload are what get sent.
        runOnUiThread(() -> ApiClient.getInstance().createKlassFeed(this, classId, contentView.getText().toString().trim(),
                uploadedUrls.toArray(new String[0]), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String body) {
                        toast("发布成功...");
                        // Result code 2 is what SocialMainActivity checks, together with its
                        // request code 1, before it syncs again.
                        setResult(2);
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        toast("发布失败，请检查网络连接是否正常!");
                    }
                }));
    }

    private void toast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
