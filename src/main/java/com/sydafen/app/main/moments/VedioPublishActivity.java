/*
 * Lets the user record one short video, builds a cover from it, uploads both to the video service
 * and then posts a class feed entry with the typed text. Recording runs in the recorder activity
 * started with request 2001, and its result path feeds addVideoThumbnail, which writes a large
 * cover into imagePath and a small square thumbnail shown in the grid. Pressing send runs
 * startPublish and then uploadVideo, which reads cached STS credentials from the default
 * preferences. On success submitMoment posts the entry and finishes with RESULT_FIRST_USER + 1.
 * videoPath, imagePath, uris and picPaths are shared state that the grid's delete action clears
 * together.
 */
package com.sydafen.app.main.moments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClient;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydafen.app.R;
import com.sydafen.app.main.activity.KDevBaseActivity;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.model.SSTInfo;
import com.sydafen.app.utils.DateUtils;
import com.sydafen.app.utils.DeviceUtils;
import com.sydafen.app.utils.ImageUtils;
import com.sydafen.app.utils.SstTokenManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The token callback is implemented but onTokenReady does nothing, so the upload uses whatever
 * credentials the preferences hold at send time.
 */
public class VedioPublishActivity extends KDevBaseActivity implements SstTokenManager.TokenCallback {

    private TextView tv_title, tv_location;
    private GridView gridView;
    private EditText et_content;
    private Button btn_send;
    /**
     * Grid contents, one file URI per thumbnail; the adapter holds this same list, so changes show
     * after notifyDataSetChanged.
     */
    private List<Uri> uris = new ArrayList<Uri>();
    private List<String> picPaths = new ArrayList<>();
    private MomentsGridAdapter adapter;
    private int classId;
    private String loactionDesp;
    private String content;
    private ProgressDialog progressDialog;
    private ArrayList<String> workingTasks = new ArrayList<>();
    private SstTokenManager utilHelper;//阿里云sst管理器
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private String requestId;
    private VODSVideoUploadClient uploadClient;
    /**
     * Percentage from 0 to 100 of the current upload, set by onUploadProgress.
     */
    private long uploadProgress;
    private String logTag = "VedioPublishActivity";
    /**
     * With a value of 1 the grid shows the add tile only while no video is held.
     */
    private int maxCount = 1;//最多可添加的视频数量

    protected void onCreate(Bundle savedInstanceState) {
        // The layout is in place before super.onCreate runs and before initViews looks up its
        // views.
        setContentView(R.layout.fx_activity_publish_moments);
        super.onCreate(savedInstanceState);
        initViews();
        // A missing classId extra reads as 0; the value is sent with the feed entry in
        // submitMoment.
        classId = getIntent().getExtras().getInt("classId");

        //加载阿里云SO包
        loadNativeLibs();

        // 初始化okhttp
        QupaiHttpFinal.getInstance().initOkHttpFinal();

        // 加载滤镜
        loadFilters();

        // 准备滤镜资源
        prepareFilterAssets();

        // init runs once here before any upload; onPause, onResume and onDestroy pause, resume and
        // release this same client.
        uploadClient = new VODSVideoUploadClientImpl(this.getApplicationContext());
        uploadClient.init();

        //初始化阿里云sst管理器
        utilHelper = new SstTokenManager(this.getApplicationContext(), this);
        // uploadVideo later reads the cached credentials from the default preferences, under the
        // same keys refreshSstCredentials writes.
        utilHelper.refreshIfExpired();

    }

    /**
     * Must run before the recorder is opened; a library that cannot be found makes
     * System.loadLibrary throw UnsatisfiedLinkError, which ends onCreate.
     */
    private void loadNativeLibs() {
        // 加载底层所用到的so库
        System.loadLibrary("live-openh264");
        System.loadLibrary("QuCore-ThirdParty");
        System.loadLibrary("QuCore");
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.main_fragment_title_tv);
        tv_title.setText("发布视频");
        gridView = (GridView) findViewById(R.id.gridview);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_location.setVisibility(View.VISIBLE);

        adapter = new MomentsGridAdapter(this, uris);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Below the limit the last cell is the add tile at position uris.size(), so with
                // maxCount 1 and no video, position 0 opens the recorder. Any other cell, or every
                // cell once the limit is reached, opens the view or delete dialog for that index.
                if (uris.size() < maxCount) {
                    if (position == uris.size()) {
                        // 点击添加按钮,打开录制界面
                        openRecorder();
                    } else {
                        showItemDialog(position);
                    }
                } else {
                    showItemDialog(position);
                }
            }
        });

        et_content = (EditText) findViewById(R.id.et_content);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is kept in a field because submitMoment sends it only after the
                // upload finishes; blank or whitespace-only input never starts a publish.
                content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getApplicationContext(), "请输入文字内容....", Toast.LENGTH_SHORT).show();
                } else {
                    startPublish();
                }
            }
        });

    }

    /**
     * Nothing waits for this signal; uploadVideo reads the cached credentials on its own.
     */
    @Override
    public void onTokenReady() {

    }

    private void openRecorder() {
        recordVideo();
    }

    @SuppressLint("SdCardPath")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2001, the recorder started by recordVideo, is handled, and
        // super.onActivityResult is called only for that request.
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK && data != null) {
                int result_type = data.getIntExtra("result_type", 0);
                // Type 4001 carries crop_path and duration, which are only shown in a toast; type
                // 4002 carries output_path, which becomes the video to publish and the source of
                // the thumbnail.
                if (result_type == 4001) {
                    String cropPath = data.getStringExtra("crop_path");
                    long duration = data.getLongExtra("duration", 0);
                    Toast.makeText(this, "文件路径为 " + cropPath + " 时长为 " + duration, Toast.LENGTH_SHORT).show();
                } else if (result_type == 4002) {
                    outputPath = data.getStringExtra("output_path");
                    // videoPath keeps the recording's path because addVideoThumbnail reuses
                    // outputPath for the image folder.
                    videoPath = outputPath;
                    Toast.makeText(this, "文件路径为 " + outputPath, Toast.LENGTH_SHORT).show();
                    addVideoThumbnail();

                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "用户取消录制", Toast.LENGTH_SHORT).show();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * maxSizeKb is a size limit in KB, not a JPEG quality. Encodings tried are 100, 100, 70 and 40;
     * the loop stops at 40 even if still over the limit. Any exception is swallowed and may leave
     * no file, so callers check that the file exists.
     */
    private void save(String savePath, Bitmap bmp, int maxSizeKb, String file,
                      boolean scale) {
        Bitmap output = null;
        int options = 100;
        try {
            output = bmp;
            if (scale)
                output = scaleCenterCrop(output, 90);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The first encoding is at quality 100, and its size decides whether the loop below
            // runs at all.
            output.compress(Bitmap.CompressFormat.JPEG, 100, os);
            File dir = new File(savePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(new File(savePath,
                    file));
            // 超过指定大小(KB)时逐步降低质量重新压缩
            while (os.toByteArray().length / 1024 > maxSizeKb) {
                // Example: a 300 KB first encoding with maxSizeKb 100 is encoded again at 100, 70
                // and 40 while still above the limit, and the last result is written.
                if (options <= 10)
                    break;
                // Integer division truncates, so with maxSizeKb 100 an encoding of 103,423 bytes
                // counts as 100 KB and already passes; only 103,424 bytes or more cause another
                // pass.
                os.reset();
                output.compress(Bitmap.CompressFormat.JPEG, options, os);
                options -= 30;
            }
            fos.write(os.toByteArray());
            fos.close();
            os.close();
        } catch (Exception e) {
        }
    }

    /**
     * Scales the short side to size and cuts a size-by-size square from the middle. The source
     * comes back unchanged when either side is already at most size, and null comes back on bad
     * input or when a bitmap call throws. Only the intermediate scaled bitmap is recycled, not the
     * source.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int size) {
        if (source == null || size <= 0) {
            return null;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // 源图在指定宽高内,不需要裁切
        if (sourceWidth <= size || sourceHeight <= size) {
            // One short side is enough to skip cropping, so a 1280×80 image with size 90 comes
            // back uncropped and not square.
            return source;
        }

        // 短边缩放到指定尺寸,长边按比例缩放
        int longSide = Math.max(sourceWidth, sourceHeight) * size / Math.min(sourceWidth, sourceHeight);
        // Worked case: 1280×720 with size 90 gives longSide = 1280*90/720 = 160, so the image is
        // scaled to 160×90.
        int targetWidth = sourceWidth > sourceHeight ? longSide : size;
        int targetHeight = sourceWidth > sourceHeight ? size : longSide;

        Bitmap scaled;
        try {
            scaled = Bitmap
                    .createScaledBitmap(source, targetWidth, targetHeight, true);
        } catch (Exception e) {
            return null;
        }

        // The offsets centre the square on the long axis; for 160×90 they are dx = 35 and dy = 0,
        // keeping columns 35 to 124.
        int dx = (targetWidth - size) / 2;
        int dy = (targetHeight - size) / 2;

        try {
            Bitmap cropped = Bitmap.createBitmap(scaled, dx, dy, size, size);
            // The scaled copy is recycled only after the crop exists, since createBitmap reads
            // from it.
            scaled.recycle();
            return cropped;
        } catch (Exception e) {
            return null;
        }

    }

    private void showItemDialog(final int pos) {
        final AlertDialog dialog = new AlertDialog.Builder(VedioPublishActivity.this).create();
        // The dialog is shown first and its window content is replaced afterwards, so the custom
        // layout is what appears.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.fx_dialog_social_main);
        TextView tv_dialog1 = (TextView) window.findViewById(R.id.tv_content1);
        tv_dialog1.setText("视频浏览");
        tv_dialog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Playback uses videoPath rather than the grid URI, which points at the thumbnail
                // image; with no path the dialog just closes.
                if (videoPath != null && videoPath.length() > 0) {
                    JCVideoPlayerStandard.startFullscreen(VedioPublishActivity.this, JCVideoPlayerStandard.class, videoPath, "");
                }
                dialog.cancel();
            }
        });
        TextView tv_dialog2 = (TextView) window.findViewById(R.id.tv_content2);
        tv_dialog2.setText("删除");
        tv_dialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uris and picPaths are appended together, so one index names the same entry in
                // both. Both must be removed together, and the recorded video with its cover goes
                // too, so it is not published.
                uris.remove(pos);
                picPaths.remove(pos);
                videoPath = null;
                imagePath = null;
                adapter.notifyDataSetChanged();
                dialog.cancel();
            }
        });

    }

    /**
     * 发布
     */
    private void startPublish() {
        progressDialog = new ProgressDialog(this);
        // Taps outside cannot close it while the upload runs; in this class only the no-video
        // branch of uploadVideo and onDestroy dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在发布,请稍候...");
        progressDialog.show();
        if (TextUtils.isEmpty(loactionDesp)) {
            loactionDesp = "0";//"0"表示位置未获取到
        }
        workingTasks.clear();
        // A publish that failed earlier must not post its upload again.
        uploadedUrls.clear();
        uploadVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from outliving the activity
        // when it ends during a publish.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        uploadClient.release();
    }


    /**
     * outputPath first holds the recorder's file and is then overwritten with the image folder;
     * videoPath and imagePath are what uploadVideo needs, and the delete action clears both.
     */
    private String videoPath, outputPath, imagePath;

    private void loadFilters() {
        // Builds filterPaths with slot 0 left null and one full path per entry in
        // AliyunFilter/filter under the cache directory, so entries a and b give {null,
        // .../filter/a, .../filter/b}. A missing or empty folder leaves filterPaths as it was,
        // which is null before the first success.
        String filterDirPath = StorageUtils.getCacheDirectory(this).getAbsolutePath() + File.separator + "AliyunFilter" + File.separator;

        File filterDir = new File(filterDirPath);
        File filter = new File(filterDir, "filter");
        String[] filterList = filter.list();
        if (filterList != null && 0 != filterList.length) {

            filterPaths = new String[filterList.length + 1];
            filterPaths[0] = null;
            for (int i = 0; i < filterList.length; i++) {
                filterPaths[i + 1] = filter.getPath() + "/" + filterList[i];
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void prepareFilterAssets() {
        // Assets are prepared on a pool thread, and the list is rebuilt on the main thread in
        // onPostExecute; a recorder opened before that gets the list from the first loadFilters
        // call in onCreate.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                DeviceUtils.prepareAssets(VedioPublishActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                loadFilters();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //视频控制参数
    private String[] filterPaths;

    ////////////////////////// 视频控制参数  start ////////////////////////////
    //视频宽高比例
    private int ratioMode = 2;
    //录制和裁剪的最短时间，单位：ms
    private int minDuration = 2000;
    //视频分辨率
    private int resolutionMode = 2;
    //录制的最大时长，单位：ms
    private int maxDuration = 9000;
    //GOP尺寸
    private int gopSize = 5;
    //视频质量
    private VideoQuality videoQuality = VideoQuality.SD;

    /**
     * 通过{@link AliyunSnapVideoParam}设置拍摄界面参数并打开录制界面
     */
    public void recordVideo() {
        // Request code 2001 must match the check in onActivityResult. Recording is bounded by
        // minDuration 2000 and maxDuration 9000 (ms), and filterPaths is passed as currently
        // built, possibly null.
        AliyunVideoRecorder.startRecordForResult(VedioPublishActivity.this, 2001, new AliyunSnapVideoParam.Builder()
                .setResolutionMode(resolutionMode)
                .setRatioMode(ratioMode)
                .setRecordMode(1)
                .setFilterList(filterPaths)
                .setBeautyLevel(80)
                .setBeautyStatus(true)
                .setCameraType(CameraType.BACK)
                .setFlashType(FlashType.OFF)
                .setNeedClip(true)
                .setMaxDuration(maxDuration)//设置录制总时长
                .setMinDuration(minDuration)//设置视频录制的最短时间
                .setVideoQuality(videoQuality)
                .setVideoBitrate(900)
                .setGop(gopSize)
                .setMinVideoDuration(4000)
                .setMaxVideoDuration(29000)
                .setMinCropDuration(3000)
                .setFrameRate(25)
                .setCropMode(ScaleMode.PS)
                .setSortMode(1)
                .build());
    }

    public void addVideoThumbnail() {
        // Turns the recording into two JPEGs in momentImgs under the external files folder.
        // big_<name>.jpg, uncropped and limited to about 100 KB, becomes the upload cover in
        // imagePath. <name>.jpg, a 90×90 centre crop limited to about 90 KB, becomes the grid
        // entry.
        if (outputPath != null && outputPath.length() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(outputPath);
            // Milliseconds are divided by 1000 as integers, so 9,500 ms gives 9.
            int duration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            // The time is in microseconds, so this asks for the sync frame nearest to 1 second;
            // the play icon is then drawn over that frame.
            Bitmap frame = retriever.getFrameAtTime(1 * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            Bitmap playIcon = BitmapFactory.decodeResource(getResources(), R.drawable.vedioplay);
            Bitmap bmp = ImageUtils.addWatermark(frame, playIcon);
            try {
                // For /a/b/clip.mp4 videoName is clip, which gives clip.jpg and big_clip.jpg; a
                // path without .mp4 makes substring throw, and the catch below leaves the grid
                // unchanged.
                String videoName = outputPath.substring(outputPath.lastIndexOf("/") + 1, outputPath.lastIndexOf(".mp4"));
                final String imageName = videoName + ".jpg";
                outputPath = this.getExternalFilesDir(null).getCanonicalPath() + "/momentImgs/";
                String coverName = "big_" + imageName;
                save(outputPath, bmp, 100, coverName, false);
                // imagePath is set before the files are checked, so it remains set even when the
                // check below fails.
                imagePath = outputPath + coverName;
                save(outputPath, bmp, 90, imageName, true);

                Log.e("coverName---->>>>", imageName);
                // save swallows its errors, so both files are checked here; only when both exist
                // does the thumbnail join uris and picPaths at the same index.
                if (new File(outputPath + imageName).exists() && new File(outputPath + coverName).exists()) {
                    uris.add(Uri.parse("file://" + outputPath + imageName));
                    picPaths.add(outputPath + imageName);
                    adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(this.getApplicationContext(), "添加图片失败,请重试", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Asynchronous: the fields, the upload client and the preferences change only when the response
     * arrives. The expiry is kept both as the raw UTC string and as the long from
     * DateUtils.parseUtcTime. commit writes synchronously.
     */
    public void refreshSstCredentials() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        //读取缓存，然后重置用户信息
        final SharedPreferences.Editor editor = prefs.edit();
        ApiClient.getInstance().init(getApplicationContext(), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Gson gson = new GsonBuilder().create();
                SSTInfo resultObj = gson.fromJson(response, SSTInfo.class);
                accessKeyId = resultObj.getAccessKeyId();
                accessKeySecret = resultObj.getAccessKeySecret();
                securityToken = resultObj.getToken();
                expiration = resultObj.getExpiration();
                // The running upload goes on with the new credentials.
                uploadClient.refreshSTSToken(accessKeyId, accessKeySecret, securityToken, expiration);
                editor.putString("sstKe", accessKeyId);
                editor.putString("sstSec", accessKeySecret);
                editor.putString("sstToken", securityToken);
                editor.putString("sstExpUTC", expiration);
                long seconds = DateUtils.parseUtcTime(expiration);
                editor.putLong("sstExp", seconds);
                editor.commit();
                Log.d("VedioPublishActivity", "getBdSST");
            }

            @Override
            public void onFailure(String error) {
                // On failure nothing is cached, and the upload client keeps its earlier
                // credentials.
                Log.d("VedioPublishActivity", "error:" + error);
            }
        });
    }

    public void uploadVideo() {
        // Uploads only when both a recording and its cover exist. Credentials default to empty
        // strings when never cached.
        if (videoPath != null && videoPath.length() > 0 && imagePath != null && imagePath.length() > 0) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            // These are the keys refreshSstCredentials writes.
            accessKeyId = prefs.getString("sstKe", "");
            accessKeySecret = prefs.getString("sstSec", "");
            securityToken = prefs.getString("sstToken", "");
            expiration = prefs.getString("sstExpUTC", "");

            //根据拓展配置创建httpclient在上传过程中用来支持上传地址重试更新
            VodHttpClientConfig vodHttpClientConfig = new VodHttpClientConfig.Builder()
                    .setMaxRetryCount(2)    // 最大重试次数
                    .setConnectionTimeout(15 * 1000) // 设置连接超时，单位ms
                    .setSocketTimeout(15 * 1000) //设置socket超时，单位ms
                    .build();
            SvideoInfo svideoInfo = new SvideoInfo();
            // The title is the recording's file name, e.g. clip.mp4; the category id is fixed at 1
            // and the description is empty.
            svideoInfo.setTitle(new File(videoPath).getName());
            svideoInfo.setDesc("");
            svideoInfo.setCateId(1);
            VodSessionCreateInfo info = new VodSessionCreateInfo.Builder()
                    .setImagePath(imagePath)//上传视频所对应的图片路径
                    .setVideoPath(videoPath)//上传视频文件地址（本地路径）
                    .setAccessKeyId(accessKeyId)
                    .setAccessKeySecret(accessKeySecret)
                    .setSecurityToken(securityToken)
                    .setRequestID(requestId)
                    .setExpriedTime(expiration)// 过期时间
                    .setIsTranscode(true)//是否需要对视频转码
                    .setSvideoInfo(svideoInfo)//视频标题，描述等属性
                    .setVodHttpClientConfig(vodHttpClientConfig)
                    .build();
            // Success and failure post their UI work through runOnUiThread, so these callbacks may
            // arrive on any thread.
            uploadClient.uploadWithVideoAndImg(info, new VODSVideoUploadCallback() {
                @Override
                public void onUploadSucceed(String videoId, String imageUrl) {
                    uploadedUrls.add(imageUrl.substring(7) + "_VFID" + videoId);
                    Log.d("BodunMainFragment", "onUploadSucceedvideoId:" + videoId + "" + "imageUrl" + imageUrl);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            submitMoment();
                        }
                    });

                }

                @Override
                public void onUploadFailed(String code, String message) {
                    Log.d("BodunMainFragment", "onUploadFailedcode" + code + "message" + message);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "上传失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }

                @Override
                public void onUploadProgress(long uploadedSize, long totalSize) {
                    Log.d(logTag, "onUploadProgress" + uploadedSize * 100 / totalSize);
                    // Integer percentage, so 512 of 2048 bytes gives 25.
                    uploadProgress = uploadedSize * 100 / totalSize;
                }

                @Override
                public void onSTSTokenExpried() {
                    Log.d(logTag, "onSTSTokenExpried");
                    // The upload client gets the credentials when they arrive (refreshSstCredentials).
                    refreshSstCredentials();
                }

                @Override
                public void onUploadRetry(String code, String message) {
                    // 上传重试
                    Log.d("BodunMainFragment", "onUploadRetrycode" + code + "message" + message);
                }

                @Override
                public void onUploadRetryResume() {
                    // 上传重试后恢复上传
                    Log.d("BodunMainFragment", "onUploadRetryResume");
                }
            });

        } else {
            // Without a recorded video there is nothing to publish here.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "请先录制视频", Toast.LENGTH_SHORT).show();
        }
    }

    private List<String> uploadedUrls = new ArrayList<>();

    private void submitMoment() {
        // Copies uploadedUrls into an array; startPublish clears the list first, so it holds only
        // this publish's upload.
        String[] fileUrls = new String[uploadedUrls.size()];
        for (int i = 0; i < uploadedUrls.size(); i++) {
            fileUrls[i] = uploadedUrls.get(i);
        }
        ApiClient.getInstance().createKlassFeed(this, classId, content, fileUrls, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "发布成功...", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The caller receives result code RESULT_FIRST_USER + 1 with an empty
                        // intent.
                        VedioPublishActivity.this.setResult(RESULT_FIRST_USER + 1, intent);
                        VedioPublishActivity.this.finish();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "创建失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * Shows one cell per URI plus a trailing add tile while under maxCount; it shares the
     * activity's uris list, not a copy.
     */
    class MomentsGridAdapter extends BaseAdapter {

        Context context;
        List<Uri> uris;
        LayoutInflater inflater;

        public MomentsGridAdapter(Context context, List<Uri> list) {
            this.context = context;
            this.uris = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int count = uris.size();
            // With maxCount 1, no video gives 1 cell (the add tile), and one video also gives 1
            // cell (its thumbnail).
            if (count < maxCount) {
                count++;//加一个位置
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getUri(position);
        }

        public Uri getUri(int position) {
            return uris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //item 视图
            View view = inflater.inflate(R.layout.fx_vedio_item_gridview_image, null);
            SimpleDraweeView sdv_image = (SimpleDraweeView) view.findViewById(R.id.sdv_image);
            // The add tile is the cell at index uris.size(); it shows a placeholder image instead
            // of loading a URI.
            if (position == uris.size() && uris.size() < maxCount) {
                sdv_image.getHierarchy().setPlaceholderImage(R.drawable.fx_icon_tag_add);
            } else {
                sdv_image.setImageURI(getUri(position));
            }
            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the upload that onPause paused.
        uploadClient.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the running upload and stops any playing video while the screen is hidden.
        uploadClient.pause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back, for example by leaving full screen, the activity
        // stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
