/*
 * Base activity for the invite screens, doing two jobs. It overwrites the display's scaledDensity
 * with density on create and on restart, so sp text sizes render exactly like dp regardless of the
 * system font scale. It also drives image insertion into a rich-text editor: selectPhotos opens
 * the ImgSelActivity picker, onActivityResult takes the first path returned, and selectImage
 * decodes that path at the editor's width and inserts it through mRTManager. Subclasses must
 * assign mMediaFactory, mRTManager, mRTContent and the screen sizes, which this class never sets.
 */
package com.sydafen.app.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fanxin.easeui.cache.ImageCache;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.api.RTMediaFactory;
import com.onegravity.rteditor.api.media.RTAudio;
import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.api.media.RTMediaType;
import com.onegravity.rteditor.api.media.RTVideo;
import com.onegravity.rteditor.api.media.RTMediaSource;
import com.onegravity.rteditor.utils.io.FilenameUtils;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class KDevBaseActivity extends AppCompatActivity {

    protected RTMediaFactory<RTImage, RTAudio, RTVideo> mMediaFactory;
    protected RTManager mRTManager;

    /**
     * Read by selectImage for image bounds; they stay 0 unless a subclass assigns them.
     */
    protected int screenWidth;
    protected int screenHeight;

    protected RTEditText mRTContent;

    /**
     * Tags the picker launch so onActivityResult can recognise its result.
     */
    private static final int REQUEST_CODE = 0x00;

    /**
     * Thumbnail loader handed to the picker; Glide decodes each path as a still bitmap with no
     * animation.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).asBitmap().dontAnimate().fitCenter().centerCrop().into(imageView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        dm.scaledDensity = dm.density;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Applied again here, so the override is set on restart as well as on create.
        dm.scaledDensity = dm.density;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Public with one View parameter, the signature an android:onClick layout attribute needs.
     */
    public void back(View view) {
        finish();
    }


    public void selectImage(String filePath) {

        // With a null path or a null mMediaFactory, the call does nothing.
        if (filePath != null) {
            if (mMediaFactory != null) {
                try {
                    File mediaFile = new File(filePath);
                    InputStream mediaSource = new FileInputStream(mediaFile);
                } catch (IOException e) {
                    Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
                }

                // path without the "file://" scheme prefix
                String localPath = filePath;
                if (filePath.startsWith("file")) {
                    localPath = filePath.substring(7);
                }

                ExifInterface exifInterface = null;

                try {
                    exifInterface = new ExifInterface(localPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A picture whose metadata cannot be read counts as upright.
                int orientation = exifInterface == null ? ExifInterface.ORIENTATION_NORMAL : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                String extension = FilenameUtils.getExtension(localPath);
                // Example: extension "png" gives "image/png"; an extension MimeTypeMap does not
                // know gives null, which is passed on unchanged.
                String mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                // Usable editor width. Example: screenWidth 1080 with 24px padding on each side
                // gives 1032, used both as the decode bounds and as the max width.
                int requiredSize = screenWidth - mRTContent.getPaddingLeft() - mRTContent.getPaddingRight();

                // Example: screenHeight 1920 gives a max height of 1720.
                int imgMaxY = screenHeight - 200;
                // Decoded from filePath as received, while the media source below records the
                // stripped localPath.
                Bitmap bitmap = ImageCache.getInstance().decodeBitmap(filePath, requiredSize, requiredSize, true);

                RTMediaSource mediaInfo = new RTMediaSource(
                        RTMediaType.IMAGE,
                        bitmap,
                        localPath, mediaType);

                mediaInfo.setMaxWidth(requiredSize);
                mediaInfo.setMaxHeight(imgMaxY);

                RTImage image = mMediaFactory.createImage(mediaInfo);

                mRTManager.insertImage(mRTContent, image);

                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes are checked, so results of other launches made by subclasses pass through
        // untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {

            //获取选择器返回的数据
            ArrayList<String> images = data.getStringArrayListExtra(ImgSelActivity.INTENT_RESULT);

            // Only the first path is used, even though selectPhotos enables multi-select.
            if (images.size() > 0) {
                String imagePath = images.get(0);
                selectImage(imagePath);
            }
        }
    }

    public void selectPhotos() {

        int themeColor = Color.parseColor("#3F51B5");

        // The picker's result comes back to onActivityResult under REQUEST_CODE, and the picker
        // draws thumbnails with loader.
        ImgSelConfig config = new ImgSelConfig.Builder(loader)
                // 是否多选
                .multiSelect(true)
                .statusBarColor(themeColor).build();

        // 跳转到图片选择器
        ImgSelActivity.startActivity(this, config, REQUEST_CODE);
    }
}
