/*
 * Lets a user create a class notice, or open an existing one read-only and then edit it, in a
 * rich-text editor with a keyboard bar for formatting, images and emoji, and saves it to the
 * server. Opened with a "plan" bundle, the screen fetches or reuses a local copy of each picture
 * through ImageSaver, and onImageSaved loads the rebuilt HTML into the editor once every picture
 * has a path. Saving runs add, then uploadFiles, then onUploaded for each image, then
 * onAllUploaded and submitNotice, which swaps each img tag for an uploaded address and sends JSON
 * through OkHttp. The fields contentHtml, uploadedImageUrls and progressDialog carry state between
 * these asynchronous callbacks.
 */
package com.sydafen.app.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageSaver;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.keyBoard.base.utils.KeyBoardUtils;
import com.sydafen.app.main.keyBoard.base.widget.FuncLayout;
import com.sydafen.app.main.keyBoard.qq.QqEmoticonsKeyBoard;
import com.sydafen.app.main.keyBoard.qq.SimpleQqGridView;
import com.sydafen.app.main.keyBoard.qq.keyBoardAlignView;
import com.sydafen.app.ui.ScrollHorImageAlignView;
import com.sydafen.app.utils.SstTokenManager;
import com.sydafen.app.widget.imgpreview.GPreviewActivity;
import com.sydafen.app.widget.imgpreview.ThumbViewInfo;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ClassCreateNoticeActivity extends KDevBaseActivity implements OssUploader.UploadCallback, ImageSaver.SaveListener, FuncLayout.OnFuncKeyBoardListener,  SstTokenManager.TokenCallback {
    /**
     * Created at the end of onCreate with this activity as callback; its onTokenReady answer does
     * nothing here.
     */
    private  SstTokenManager  fileLoader;
    /**
     * Full picture addresses cut from the loaded notice's img tags; the editor's click listener
     * hands them to the image preview.
     */
    private ArrayList<String> contentImageUrls = new ArrayList<>();
    private ArrayList<String> uploadedImageUrls = new ArrayList<>();
    private OssUploader uploadManager;
    /**
     * planId is -1 in create mode; submitNotice updates only when it is above 0 and creates
     * otherwise.
     */
    private int planId, classId;
    private Handler handler;
    private ImageSaver imageDownloader;
    /**
     * Kept after onCreate so onImageSaved can rebuild this HTML with local file paths.
     */
    private String planContent;  //详情
    /**
     * The src values of planContent, in tag order; their count is how many saved pictures
     * onImageSaved waits for.
     */
    private List<String> imageUrls;
    /**
     * Created only when the loaded notice contains img tags, before downloadImages starts.
     */
    private ArrayList<String> downloadedImagePaths;
    private QqEmoticonsKeyBoard emoticonsKeyBoard;
    private ScrollHorImageAlignView imageAlignView = null;
    private EditText titleEditText;
    private ProgressDialog progressDialog;
    /**
     * Becomes true when add unlocks an existing notice; it is not reset afterwards.
     */
    private boolean editEnabled;
    /**
     * True only when the screen was opened with a "plan" bundle.
     */
    private boolean editMode;
    private TextView titleView;
    private Button addButton;
    /**
     * HTML snapshot taken in add before the upload starts; submitNotice reads it once the uploads
     * finish.
     */
    private String contentHtml;




    /**
     * Builds the editor and keyboard bar, then picks edit or create mode from the launching
     * intent. A "plan" bundle fills in the title and content and locks both fields. Without it, a
     * "create" bundle is expected to supply the class id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_class_create_notice);
        uploadManager = new OssUploader(getApplicationContext(), this);
        imageDownloader = new ImageSaver(getApplicationContext(), this);
        RTApi rtApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
        mRTManager = new RTManager(rtApi, savedInstanceState);
        titleView = (TextView) findViewById(R.id.class_create_notice_tv);
        emoticonsKeyBoard = (QqEmoticonsKeyBoard) findViewById(R.id.class_notice_ek_bar);
        titleEditText = (EditText) findViewById(R.id.class_notice_title);
        addButton = (Button) findViewById(R.id.iv_add);
        mRTContent = (RTEditText) findViewById(R.id.class_notice_editText);
        mRTManager.registerEditor(mRTContent, true);
        mRTContent.requestFocus();
        mRTContent.setPadding(8, 0, 0, 0);
        // When isNotPatriarch("KLASS_PLAN_POST") returns false the button is hidden but keeps its
        // layout space, so such users can neither unlock nor save.
        if (!UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST")) {
            addButton.setVisibility(View.INVISIBLE);
        }
        mRTContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这里通过判断是否是之前公告的编辑来进行查看公告内容的图片,如果允许编辑,放弃查看,进行输入内容的编辑
                if (!editMode || !editEnabled) {
                    ArrayList<ThumbViewInfo> thumbViewInfoList = new ArrayList<>();
                    for (int i = 0; i < contentImageUrls.size(); i++) {
                        ThumbViewInfo thumbViewInfo = new ThumbViewInfo(contentImageUrls.get(i));
                        thumbViewInfoList.add(thumbViewInfo);
                    }
                    if (contentImageUrls.size() > 0) {
                        GPreviewActivity.launch(ClassCreateNoticeActivity.this, GPreviewActivity.class, thumbViewInfoList, 0);
                    }
                }
            }
        });

        mMediaFactory = mRTManager.getMediaFactory();
        initKeyBoard();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("plan");
        if (bundle != null) {
            // Loses focusability together with the content editor, and the keyboard bar is hidden;
            // add restores all three when editing is unlocked.
            editMode = true;
            titleEditText.setFocusable(false);
            titleEditText.setFocusableInTouchMode(false);
            mRTContent.setFocusable(false);
            mRTContent.setFocusableInTouchMode(false);
            emoticonsKeyBoard.setKeyboardVisible(false);

            planId = bundle.getInt("planId");
            classId = bundle.getInt("classId");
            String title = bundle.getString("planTitle");
            titleEditText.setText(title);
            titleView.setText("编辑计划");
            planContent = bundle.getString("planContent");
            // A notice without pictures goes straight into the editor. Otherwise the editor stays
            // empty until onImageSaved has a path for every picture. Any exception from
            // downloadImages is swallowed, and then the editor stays empty.
            imageUrls = extractImageUrls(planContent);
            if (imageUrls.size() == 0) {  // content does not have pictures
                mRTContent.setRichTextEditing(true, planContent);
            } else {
                downloadedImagePaths = new ArrayList<>();
                try {
                    downloadImages(planContent);
                } catch (Exception e) {

                }
            }
            // 如果存在图片
            String labelMsg = planContent;
            Pattern pt = Pattern.compile("<img.*?>");
            Matcher mt = pt.matcher(labelMsg);
            boolean result = mt.find();
            while (result) {
                String imgTag = mt.group();
                int begin = imgTag.indexOf("http");
                String imgUrl = imgTag.substring(begin, imgTag.length() - 2);
                contentImageUrls.add(imgUrl);
                result = mt.find();
            }
        } else {

            // Create mode: the class id comes from the "create" bundle, and the button is
            // relabelled at once because there is no locked state to leave.
            Bundle bundle1 = intent.getBundleExtra("create");
            classId = bundle1.getInt("classId");
            planId = -1;
            addButton.setText("保 存");
        }
        // Runs in both modes; onTokenReady ignores the answer.
        fileLoader =  new SstTokenManager(getApplicationContext(), this );
        fileLoader.refreshIfExpired();

    }

    @Override
    public void onTokenReady() {

    }

    /**
     * Only for users who pass the permission check: the editor gives up focus, the soft keyboard
     * is closed and the keyboard bar handles the tap.
     */
    public void clickContentEditText(View view) {
        if (UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST")) {
            mRTContent.setFocusable(false);
            KeyBoardUtils.closeSoftKeyboard(mRTContent);
            if (emoticonsKeyBoard != null) {
                emoticonsKeyBoard.onEditorClick();
            }
        }
    }

    public void clickTitleEditText(View view) {
    }

    /**
     * init keyboard bar
     */
    private void initKeyBoard() {
        emoticonsKeyBoard.addOnFuncKeyBoardListener(this);
        emoticonsKeyBoard.setEditorText(mRTContent);
        // init keyboard
        keyBoardAlignView func1 = new keyBoardAlignView(this);
        func1.setToolbarListener(mRTManager);
        emoticonsKeyBoard.addFuncView(1, func1);
        // add image keyBoard
        imageAlignView = new ScrollHorImageAlignView(this);
        emoticonsKeyBoard.addFuncView(2, imageAlignView);
        //add emoji key board
        SimpleQqGridView emotionAlignView = new SimpleQqGridView(this);
        emoticonsKeyBoard.addFuncView(7, emotionAlignView);
        emoticonsKeyBoard.setBaseActivity(this);
        emoticonsKeyBoard.getEmoticonsToolBarView().addFixedToolItemView(true, R.mipmap.qvip_emoji_tab_more_new_pressed, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(ClassCreateNoticeActivity.this, "ADD", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The button has two roles. The first tap on a locked existing notice restores focus, shows
     * the keyboard bar and relabels the button. Every other tap saves: it checks the title, shows
     * a progress dialog and starts the image upload that leads to submitNotice.
     */
    public void add(View view) {
        if (editMode && !editEnabled) {// 已存在计划，进入不可编辑模式，则可以编辑
            editEnabled = true;
            titleEditText.setFocusable(true);
            titleEditText.setFocusableInTouchMode(true);
            mRTContent.setFocusable(true);
            mRTContent.setFocusableInTouchMode(true);
            emoticonsKeyBoard.setKeyboardVisible(true);
            addButton.setText("保 存");
        } else {// 保存计划
            String title = titleEditText.getText().toString();
            // getText().toString() does not return null, so only an empty title stops the save
            // here; a title of spaces passes.
            if (title == null || title.length() == 0) {
                Toast toast = Toast.makeText(getApplicationContext(), "通知标题不能为空白,请填写标题!!!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                progressDialog = new ProgressDialog(ClassCreateNoticeActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("正在上传数据中...");
                progressDialog.show();
                // The body is read as HTML, and its img src values are the local files passed to
                // the uploader.
                contentHtml = mRTContent.getText(RTFormat.HTML).toString();
                List<String> needTouploadImgsPath = extractImageUrls(contentHtml);
                // The images found in the editor body are uploaded first. onUploaded collects each
                // URL, and onAllUploaded then calls submitNotice. URLs of an earlier, failed save
                // must not pair with this save's pictures.
                uploadedImageUrls.clear();
                uploadManager.uploadFiles(needTouploadImgsPath, false);// upload the images; the notice is submitted once all are uploaded
            }
        }
    }

    /**
     * Runs from onAllUploaded. It pairs img tags with uploaded addresses, reads the title again
     * from the view and picks update or create from planId. The log line prints the HTML before
     * the addresses are swapped in.
     */
    public void submitNotice() {
        String content = replaceWithUploadedUrls(contentHtml);
        Log.d("ClassCreNoticeActivity", "ossContent:" + contentHtml);
        String title = titleEditText.getText().toString();
        if (planId > 0) {// 修改计划
            updateNotice(title, content);
        } else {// 创建计划
            createNotice(title, content);
        }
    }

    /**
     * Sends the notice as a POST to /api/klass-plans with the raw token as the Authorization
     * header. OkHttp calls back off the main thread, so the dialog and toasts go through
     * runOnUiThread or handler, which onCreate made on the main thread. On success the activity
     * finishes with result code 2 and an empty intent.
     */
    public void createNotice(String title, String content) {
        OkHttpClient okHttpClient = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        json.put("type", "NOTICE");
        json.put("title", title);
        json.put("content", content);
        json.put("klassId", classId);
        // json转string
        String params = json.toString();
        RequestBody body = RequestBody.create(mediaType, params);
        Request request = new Request.Builder().header("Content-Type", "application/json").addHeader("Authorization", token).url(ApiClient.getBaseUrl() + "/api/klass-plans").post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog may already be closed by onPause, or the activity may be
                            // finishing, before the response arrives.
                            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "增加班级通知成功!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent data = new Intent();
                            // Result code 2 is also what updateNotice returns, so the caller
                            // cannot tell a create from an edit.
                            setResult(2, data);
                            finish();
                        }
                    });
                } else {
                    // Any non-2xx status lands here, with the same network message as a transport
                    // failure, and the screen stays open so the user can save again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "增加班级通知失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure closes the dialog and says so, as an error status does.
                Log.e("register exception", String.valueOf(e.getMessage()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "增加班级通知失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * Sends the same JSON as createNotice, but as a PUT to /api/klass-plans/ followed by planId.
     * submitNotice calls it only when planId is above 0.
     */
    public void updateNotice(String title, String content) {
        OkHttpClient okHttpClient = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        json.put("type", "NOTICE");
        json.put("title", title);
        json.put("content", content);
        json.put("klassId", classId);
        // json转string
        String params = json.toString();
        RequestBody body = RequestBody.create(mediaType, params);
        Request request = new Request.Builder().header("Content-Type", "application/json").addHeader("Authorization", token).url(ApiClient.getBaseUrl() + "/api/klass-plans/" + planId).put(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "编辑班级通知成功!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent data = new Intent();
                            setResult(2, data);
                            // Closes the screen only after a successful edit; a failed one leaves
                            // the editor open with its content.
                            finish();
                        }
                    });
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "编辑班级通知失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("register exception", String.valueOf(e.getMessage()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "编辑班级通知失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * Returns each img tag's src value, in document order. For <img src="/sdcard/a.jpg"
     * width="9">, skipping five characters past "src=" drops src=", and the cut at the next double
     * quote gives /sdcard/a.jpg. Content without tags gives an empty list.
     */
    public List<String> extractImageUrls(String content) {
        List<String> res = new ArrayList<>();
        String labelMsg = content;
        Pattern pt = Pattern.compile("<img\\s[^>]+>");
        Matcher mt = pt.matcher(labelMsg);
        boolean result = mt.find();
        while (result) {
            String imgTag = mt.group();
            String imgUrl = imgTag.substring(imgTag.indexOf("src=") + 5);
            imgUrl = imgUrl.substring(0, imgUrl.indexOf("\""));
            Log.d("ClassCreNoticeActivity", imgUrl);
            res.add(imgUrl);
            result = mt.find();
        }
        return res;
    }

    public String replaceWithUploadedUrls(String content) {
        String old = content;
        Pattern pt = Pattern.compile("<img\\s[^>]+>");
        Matcher mt = pt.matcher(old);
        boolean result = mt.find();
        int i = 0;
        content = old;
        while (result) {
            String imgTag = mt.group();
            String imgUrl = imgTag.substring(imgTag.indexOf("src=") + 5);
            imgUrl = imgUrl.substring(0, imgUrl.indexOf("\""));
            Log.d("ClassCreNoticeActivity", imgUrl);
            String temp = imgTag;
            imgTag = "<img src=\"http://" + uploadedImageUrls.get(i) + "\">";
            content = content.replace(temp, imgTag);
            i++;
            result = mt.find();
        }
        Log.d("ClassCreNoticeActivity", "result:" + content);
        return content;
    }

    /**
     * Files are cached in the app's external files dir under image/, named after the URL's last
     * path segment. A file already present is reported without a download, in turn with the
     * downloads, so paths arrive in the order of imageUrls.
     */
    public void downloadImages(String feedContent) throws IOException {
        for (String imageUrl : imageUrls) {
            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            String path = getExternalFilesDir(null).getCanonicalPath() + "/image/" + fileName;
            File f = new File(path);
            if (!f.exists()) {
                imageDownloader.downloadImage(fileName, imageUrl);
            } else {
                imageDownloader.keepImage(path);
            }
        }
    }

    /**
     * Works like replaceWithUploadedUrls, but the i-th tag gets the i-th local path plus
     * max-width, max-height and height attributes. attachmentsImages needs at least one entry per
     * tag.
     */
    public String replaceWithLocalImages(String content, List<String> attachmentsImages) {
        String old = content;
        Pattern pt = Pattern.compile("<img\\s[^>]+>");
        Matcher mt = pt.matcher(old);
        boolean result = mt.find();
        int i = 0;
        content = old;
        while (result) {
            String imgTag = mt.group();
            String imgUrl = imgTag.substring(imgTag.indexOf("src=") + 5);
            imgUrl = imgUrl.substring(0, imgUrl.indexOf("\""));
            Log.d("ClassCreNoticeActivity", imgUrl);
            String temp = imgTag;
            imgTag = "<img src=\"" + attachmentsImages.get(i) + "\" max-width=\"100%\" max-height=\"100%\" height=\"auto\"/>";
            content = content.replace(temp, imgTag);
            i++;
            result = mt.find();
        }
        Log.d("ClassCreNoticeActivity", "result:" + content);
        return content;
    }

    @Override
    public void onImageSaved(String imagePath) {
        // A picture that arrives after the screen closed has no editor to go to.
        if (mRTContent == null) {
            return;
        }
        // Paths are paired with tags by arrival order, not by URL.
        downloadedImagePaths.add(imagePath);
        // With three picture addresses, the third saved path triggers the rebuild. A fourth save
        // would load the editor again with the same first three paths.
        if (downloadedImagePaths.size() >= imageUrls.size()) {
            String feedContent = replaceWithLocalImages(planContent, downloadedImagePaths);
            mRTContent.setRichTextEditing(true, feedContent);
        }
    }

    @Override
    public void onUploaded(String url) {
        uploadedImageUrls.add(url);
    }

    @Override
    public void onUploadFailed() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAllUploaded() {
        submitNotice();
    }

    @Override
    public void onFuncChanged(int i) {

    }

    @Override
    public void onKeyBoardClosed() {

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (emoticonsKeyBoard != null) {
            emoticonsKeyBoard.reset();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRTManager != null) {
            mRTManager.onDestroy(true);
        }
        if (mRTContent != null) {
            mRTContent = null;
        }
        if (imageDownloader != null) {
            imageDownloader = null;
        }
        if (emoticonsKeyBoard != null) {
            emoticonsKeyBoard.release();
            emoticonsKeyBoard = null;
        }
        if (uploadManager != null) {
            uploadManager = null;
        }
        if (imageAlignView != null) {
            imageAlignView.release();
            imageAlignView = null;
        }
        clearTextLineCache();
    }

    /**
     * Clears the static cache of android.text.TextLine.
     */
    public static void clearTextLineCache() {
        Class<?> clazz = null;
        Field sCachedField = null;
        try {
            clazz = Class.forName("android.text.TextLine");
            sCachedField = clazz.getDeclaredField("sCached");
            sCachedField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sCachedField != null) {
            Object value = null;
            try {
                value = sCachedField.get(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value != null) {
                int N = Array.getLength(value);
                for (int i = 0; i < N; i++) {
                    Array.set(value, i, null);
                }
            }
        }
    }
}
