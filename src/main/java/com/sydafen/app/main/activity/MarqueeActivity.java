/*
 * Lets a school view and replace the three banner images of its marquee. onCreate reads the school
 * id from preferences, sizes the three image views, prepares a local picture folder and refreshes
 * the token; onTokenReady then calls loadMarquee, which shows the first stored marquee and
 * remembers its id and URLs. Tapping a slot records the view and slot number and opens a
 * camera-or-gallery picker. onActivityResult shows the picture, compressing gallery picks first,
 * and hands the file to OssUploader, whose onUploaded puts the returned URL in the selected slot's
 * field. The commit button calls saveMarquee, which updates the known marquee or creates a new
 * one.
 */
package com.sydafen.app.main.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.main.model.Marquee;
import com.sydafen.app.main.moments.MomentsPublishActivity;
import com.sydafen.app.main.moments.BitmapSampler;
import com.sydafen.app.main.widget.BottomDialog;
import com.sydafen.app.utils.SstTokenManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 园所设置
 */
public class MarqueeActivity extends KDevBaseActivity implements OssUploader.UploadCallback, SstTokenManager.TokenCallback {

    /**
     * Absolute path for the next camera shot or compressed gallery copy; generatePhotoPath sets it
     * before each pick and onActivityResult reads it back.
     */
    private String pendingPhotoPath = "";

    private ImageView firstImageView;

    private ImageView centerImageView;

    private ImageView lastImageView;

    private Button commitButton;

    /**
     * The three URL fields hold what a commit sends: filled by loadMarquee, replaced by
     * onUploaded, and null until either happens.
     */
    private String firstImageUrl;

    private String centerImageUrl;

    private String lastImageUrl;

    private Handler uiHandler;

    /**
     * Folder for local pictures, ending in a slash so generatePhotoPath can append a file name
     * directly.
     */
    private String imageDirPath;

    private ProgressDialog progressDialog;

    /**
     * Set together with selectedSlot by the tapped slot's listener; onActivityResult shows the new
     * picture in this view.
     */
    private ImageView selectedImageView;

    /**
     * 1 means first, 2 center and 3 last; onUploaded uses it to choose which URL field to fill.
     */
    private int selectedSlot;

    private int kindergartenId;

    /**
     * Id of the school's existing marquee; 0 until loadMarquee finds one, and while 0 saveMarquee
     * creates instead of updating.
     */
    private int marqueeId;

    private List<String> imagePathsBuffer = new ArrayList<String>();

    /**
     * Used as a one-element list: cleared and refilled with the current picture before each
     * upload.
     */
    private List<String> selectedImagePaths = new ArrayList<String>();

    private OssUploader imageUploader;

    private SstTokenManager sstTokenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marquee);
        uiHandler = new Handler();
        imageUploader = new OssUploader(getApplicationContext(), this);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 1 when no kindergartenid is stored; LoginActivity writes this key after a
        // successful login.
        kindergartenId = prefs.getInt("kindergartenid", 1);
        initViews();

        try {
            // Pictures go into a schoolImage folder under the app's external files directory,
            // created if missing; any exception here is swallowed.
            imageDirPath = getExternalFilesDir(null).getCanonicalPath() + "/schoolImage/";
            File dir = new File(imageDirPath);

            if(!dir.exists()) {
                dir.mkdirs();
            }
        } catch(Exception ex) {

        }

        // loadMarquee runs only from onTokenReady, so stored images appear after the token manager
        // calls back.
        sstTokenManager = new SstTokenManager(getApplicationContext(), this);
        sstTokenManager.refreshIfExpired();
    }

    @Override
    public void onTokenReady() {
        loadMarquee();
    }

    /**
     * Each slot view is sized to the screen width, and tapping it records that view and its slot
     * number before the picker opens.
     */
    public void initViews() {
        firstImageView = (ImageView) findViewById(R.id.imageView_first);
        centerImageView = (ImageView) findViewById(R.id.imageView_center);
        lastImageView = (ImageView) findViewById(R.id.imageView_last);
        commitButton = (Button) findViewById(R.id.btn_commitImg);
        adjustImageSize(firstImageView);
        adjustImageSize(centerImageView);
        adjustImageSize(lastImageView);
        firstImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageView = firstImageView;
                selectedSlot = 1;
                showImagePicker();
            }
        });
        centerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageView = centerImageView;
                selectedSlot = 2;
                showImagePicker();
            }
        });
        lastImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageView = lastImageView;
                selectedSlot = 3;
                showImagePicker();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMarquee();
            }
        });
    }

    /**
     * Option 0 opens the camera with request code 1 and output to a fresh pendingPhotoPath; option
     * 1 opens the gallery with request code 2, and the fresh path is where the compressed copy is
     * written.
     */
    private void showImagePicker() {
        final BottomDialog dialog = BottomDialog.newInstance("添加", new String[]{"拍照", "照片库"});
        dialog.show(getSupportFragmentManager(), "dialog");
        dialog.setOnOptionSelectedListener(new BottomDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                switch (position) {
                    case 0:
                        generatePhotoPath();
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(pendingPhotoPath)));
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        generatePhotoPath();
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(pickIntent, 2);
                        break;
                }
            }
        });
    }

    /**
     * File name is a random number from 0 to Integer.MAX_VALUE, an underscore and the current time
     * in ms; for example random 42 and time 9000 give imageDirPath + "42_9000.jpg", so repeated
     * picks do not overwrite each other.
     */
    private void generatePhotoPath() {
        pendingPhotoPath = Long.toString(Math.round(Math.random() * Integer.MAX_VALUE));
        pendingPhotoPath += "_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        pendingPhotoPath = imageDirPath + pendingPhotoPath;
    }

    @SuppressLint("SdCardPath")
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Bitmap bitmap;
        // Cancelled results do nothing, so the slot keeps its picture and URL.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera wrote straight to pendingPhotoPath through EXTRA_OUTPUT, so that
                    // file is shown and uploaded without compression.
                    bitmap = BitmapFactory.decodeFile(pendingPhotoPath);

                    if(selectedImageView != null) {
                        selectedImageView.setImageBitmap(bitmap);
                        selectedImagePaths.clear();
                        selectedImagePaths.add(pendingPhotoPath);
                        progressDialog = new ProgressDialog(MarqueeActivity.this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage("正在上传数据中...");
                        progressDialog.show();
                        imageUploader.uploadFiles(selectedImagePaths, false);
                    }

                    break;
                case 2:
                    String picPath;
                    // The gallery returns a content URI; its DATA column is queried for the picked
                    // image's file path.
                    Uri uri = intent.getData();
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    picPath = cursor.getString(columnIndex);

                    if(selectedImageView != null) {
                        progressDialog = new ProgressDialog(MarqueeActivity.this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage("正在上传数据中...");
                        progressDialog.show();
                        // The picked file is re-encoded into pendingPhotoPath with a 100 KB cap,
                        // and that copy is what gets shown and uploaded; on failure the dialog
                        // closes and the slot is left as it was.
                        if (!compressImage(pendingPhotoPath, picPath, 100)) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "图片处理失败，请重新选择!", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        bitmap = BitmapFactory.decodeFile(pendingPhotoPath);
                        selectedImageView.setImageBitmap(bitmap);
                        selectedImagePaths.clear();
                        selectedImagePaths.add(pendingPhotoPath);
                        imageUploader.uploadFiles(selectedImagePaths, false);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** Answers whether the picture was written to targetPath. */
    private boolean compressImage(String targetPath, String filePath, int maxSize) {
        // Decodes a downsampled bitmap with BitmapSampler, turns it upright by the EXIF angle, and
        // JPEG-encodes it in memory before writing it to targetPath.
        try {
            int options = 100;
            Bitmap bitmap = BitmapSampler.decodeSampledFile(filePath);
            int degree = readExifRotation(filePath);
            if (degree != 0) {
                bitmap = MomentsPublishActivity.rotateBitmap(bitmap, degree);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            FileOutputStream fos = new FileOutputStream(new File(targetPath));

            // lower the JPEG quality until the file fits into maxSize KB
            while (out.toByteArray().length / 1024 > maxSize) {
                // With maxSize 100, sizes compare in whole KB by integer division, so 103,423
                // bytes (101 KB) enters the loop and 103,000 bytes (100 KB) does not; passes
                // encode at 100, 70 and 40, then options is 10 and the loop stops, keeping the
                // last buffer.
                if(options <= 10) {
                    break;
                }
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
                options -= 30;
            }

            // Whatever the final buffer holds is written; an exception anywhere in the method
            // returns false.
            fos.write(out.toByteArray());
            fos.close();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Orientation tags for 90, 180 and 270 degrees map to those angles; any other value, a missing
     * tag read as normal, or an IOException gives 0, meaning no rotation.
     */
    public static int readExifRotation(String filePath) {
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
            // 读取图片中相机方向信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Sets the view width to the screen width with wrapped height and caps height at twice the
     * width; on a 1080-pixel-wide screen that is width 1080 and max height 2160.
     */
    public void adjustImageSize (ImageView imageView) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(lp);
        imageView.setMaxWidth(width);
        imageView.setMaxHeight(width * 2);
    }

    /**
     * Creates a new marquee for the school from the three URLs; saveMarquee chooses this when no
     * marquee id is known. The dialog is closed on the UI thread.
     */
    public void changeSchoolImages(int schoolId, String url1, String url2, String url3) {
        ApiClient.getInstance().createMarquee(schoolId, url1, url2, url3, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!MarqueeActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                Toast toast = Toast.makeText(getApplicationContext(), "园所大图变更成功!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onFailure(String error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "园所大图变更失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * Updates the marquee with the given id for the school with the three URLs, closing the dialog
     * on the UI thread on success.
     */
    public void updateSchoolImages(int id, int schoolId, String url1, String url2, String url3) {
        ApiClient.getInstance().updateMarquee(id, schoolId, url1, url2, url3, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                MarqueeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!MarqueeActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                Toast toast = Toast.makeText(getApplicationContext(), "园所大图更新成功!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onFailure(String error) {
                MarqueeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "园所大图变更失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * Fetches the school's marquees as a JSON array; only its first element is read.
     */
    public void loadMarquee() {
        ApiClient.getInstance().getMarquees(getApplicationContext(), kindergartenId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                Gson gson = new GsonBuilder().create();
                Marquee marquee = null;
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(body).getAsJsonArray();
                // only the first marquee is shown
                for(JsonElement element : array) {
                    marquee = gson.fromJson(element, Marquee.class);
                    final String url1 = marquee.getFirstImg();
                    final String url2 = marquee.getCenterImg();
                    final String url3 = marquee.getLastImg();
                    runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               // Each URL is stored in its field even when empty, so a slot the
                               // user leaves alone is sent back unchanged on commit.
                               if(firstImageView != null) {
                                   firstImageUrl = url1;
                                   if(url1 != null && url1.length() > 0) {
                                       Glide.with(MarqueeActivity.this).load("http://" + url1)
                                               .diskCacheStrategy(DiskCacheStrategy.ALL)
                                               .into(firstImageView);
                                   }
                               }
                               if (centerImageView != null) {
                                   centerImageUrl = url2;
                                   if (url2 != null && url2.length() > 0) {
                                       Glide.with(MarqueeActivity.this).load("http://" + url2)
                                               .diskCacheStrategy(DiskCacheStrategy.ALL)
                                               .into(centerImageView);
                                   }
                               }
                               if (lastImageView != null) {
                                   lastImageUrl = url3;
                                   if (url3 != null && url3.length() > 0) {
                                       Glide.with(MarqueeActivity.this).load("http://" + url3)
                                               .diskCacheStrategy(DiskCacheStrategy.ALL)
                                               .into(lastImageView);
                                   }
                               }
                           }
                    });
                    break;
                }

                // An empty array leaves marquee null and marqueeId unchanged, so with no earlier
                // value a save creates a marquee.
                if(marquee != null) {
                    marqueeId = marquee.getId();
                }
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    @Override
    public void onUploaded(String url) {
        // The URL lands in whichever slot selectedSlot names when this callback runs; values other
        // than 1, 2 or 3 store nothing.
        if (selectedSlot == 1) {
            firstImageUrl = url;
        } else
        if (selectedSlot == 2) {
            centerImageUrl = url;
        } else
        if (selectedSlot == 3) {
            lastImageUrl = url;
        }
    }

    @Override
    public void onUploadFailed() {
        // Only closes the dialog; no URL field is changed.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAllUploaded() {
        // Closes the upload dialog when the uploader reports the batch done.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void saveMarquee() {
        // Nulls become empty strings so the length checks and the request always get strings.
        if (firstImageUrl == null) {
            firstImageUrl = "";
        }
        if (centerImageUrl == null) {
            centerImageUrl = "";
        }
        if (lastImageUrl == null) {
            lastImageUrl = "";
        }

        // Nothing is sent unless at least one slot has a URL; for example, only a new center image
        // with no marquee found calls changeSchoolImages(kindergartenId, "", url, "").
        if (firstImageUrl.length() > 0 || centerImageUrl.length() > 0 || lastImageUrl.length() > 0) {
            if(marqueeId > 0) {
                updateSchoolImages(marqueeId, kindergartenId, firstImageUrl, centerImageUrl, lastImageUrl);
            } else {
                changeSchoolImages(kindergartenId, firstImageUrl, centerImageUrl, lastImageUrl);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the uploader reference once the activity is destroyed.
        imageUploader = null;
    }

}
