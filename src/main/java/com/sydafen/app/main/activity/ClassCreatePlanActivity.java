/*
 * Creates a class plan, or shows an existing one and then lets it be edited, using a title field
 * and a rich-text body whose HTML may hold img tags. When a "plan" bundle is passed, the stored
 * HTML opens read-only. Its pictures are fetched to local files through ImageSaver, and once every
 * one has reached onImageSaved their tags are rewritten to local paths and the editor is filled.
 * Saving starts in add, which hands the body's image sources to OssUploader. onUploaded gathers
 * the returned addresses and onAllUploaded calls submitPlan, which swaps each tag for its uploaded
 * address and posts a create or update through ApiClient. Both rewrites pair tags with paths by
 * position, so callbacks must arrive in tag order.
 */
package com.sydafen.app.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydafen.app.R;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageSaver;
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

/**
 * 创建修改班级计划
 */
public class ClassCreatePlanActivity extends KDevBaseActivity implements OssUploader.UploadCallback,ImageSaver.SaveListener,FuncLayout.OnFuncKeyBoardListener,SstTokenManager.TokenCallback {
    /**
     * Uploads the body's pictures on save and reports back through onUploaded, onUploadFailed and
     * onAllUploaded on this activity.
     */
    private OssUploader			planUploader;

    private Button addButton;
    private TextView titleView;
    /**
     * Created anew on each save and dismissed by the API or upload-failure callbacks, only while
     * the activity is not finishing.
     */
    private ProgressDialog progressDialog;

    /**
     * isEditMode is set when a "plan" bundle is given, and isEditEnabled once add unlocks the
     * fields. Together they decide whether a tap on the body previews pictures and whether the
     * button unlocks or saves.
     */
    private boolean isEditMode,isEditEnabled;
    /**
     * Bound to the main looper so the failure callbacks run their dialog and toast work on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Web addresses of the stored plan's pictures in tag order, fed to the picture preview when
     * the body is tapped outside editing.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    private SstTokenManager sstTokenManager;
    private EditText titleEditText;
    private QqEmoticonsKeyBoard emoticonsKeyBoard;

    /**
     * planId stays -1 for a new plan, and submitPlan uses a positive id to choose update over
     * create.
     */
    private int planId,planIndex;
    private int classId;
    private String planType;
    /**
     * planContent is the stored HTML as received. ossContent is the editor's HTML captured at save
     * time, which is later rewritten with uploaded addresses.
     */
    private String planContent,ossContent;
    /**
     * Sources of the stored plan's img tags. Its size is the count that onImageSaved waits for.
     */
    private List<String> imageUrls;
    private ImageSaver imageDownloader;
    /**
     * Local files reported by ImageSaver, appended in arrival order and matched to tags by
     * position.
     */
    private ArrayList<String> localImagePaths;

    private ScrollHorImageAlignView imageStrip = null;

    /**
     * Addresses returned by the uploader for the current save; entry i belongs to the i-th img tag
     * of ossContent.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create_plan);

        planUploader = new OssUploader(
                this.getApplicationContext(), this);

        imageDownloader = new ImageSaver(this.getApplicationContext(), this);

        // mRTManager, mRTContent, mMediaFactory and the screen size fields are not declared in
        // this class and come from the base activity.
        mRTManager = new RTManager(new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true)), savedInstanceState);
        titleView = (TextView)findViewById(R.id.class_create_plan_tv);
        emoticonsKeyBoard = (QqEmoticonsKeyBoard)findViewById(R.id.class_plan_ek_bar);
        titleEditText = (EditText)findViewById(R.id.class_plan_title);
        addButton = (Button)findViewById(R.id.iv_add);
        mRTContent = (RTEditText)findViewById(R.id.class_plan_editText);
        mRTManager.registerEditor(mRTContent, true);
        mRTContent.requestFocus();
        mRTContent.setPadding(8,0,0,0);

        // When this check returns false the add button is hidden, so the user can neither unlock
        // editing nor save. clickrtPlanContentEditText uses the same check.
        if(!UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST")) {
            this.addButton.setVisibility(View.INVISIBLE);
        }

        mRTContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside unlocked editing, a tap opens the picture preview at the first picture.
                // If there are no pictures, nothing happens.
                if(!isEditMode || !isEditEnabled) {
                    ArrayList<ThumbViewInfo> thumbViewInfoList = new ArrayList<ThumbViewInfo>();
                    for(int i=0; i<selectedImages.size(); i++ ) {
                        ThumbViewInfo imageInfo = new ThumbViewInfo(selectedImages.get(i));
                        thumbViewInfoList.add(imageInfo);
                    }

                    if(selectedImages.size() > 0) {
                        GPreviewActivity.launch(ClassCreatePlanActivity.this, GPreviewActivity.class, thumbViewInfoList, 0);
                    }
                }
            }
        });

        mMediaFactory = mRTManager.getMediaFactory();

        initKeyboard();

        // 计算的view的宽度高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // A "createPlan" bundle only supplies type and class for a new plan. A "plan" bundle, read
        // next, overrides both and switches to edit mode.
        Bundle bundle = getIntent().getBundleExtra("createPlan");
        if(bundle != null) {
            this.planType = bundle.getString("planType");
            this.classId = bundle.getInt("classId");
        }
        bundle = getIntent().getBundleExtra("plan");

        if(bundle != null) {
            this.isEditMode = true;
            // Edit mode starts read-only: both fields lose focusability and the keyboard bar stays
            // hidden until add unlocks them.
            this.titleEditText.setFocusable(false);
            this.titleEditText.setFocusableInTouchMode(false);
            this.mRTContent.setFocusable(false);
            this.mRTContent.setFocusableInTouchMode(false);
            this.emoticonsKeyBoard.setKeyboardVisible(false);

            this.planId = bundle.getInt("planId");
            this.classId = bundle.getInt("classId");
            this.titleEditText.setText(bundle.getString("planTitle"));

            titleView.setText("编辑计划");
            this.planType = bundle.getString("planType");
            planIndex = bundle.getInt("planIndex");
            planContent = bundle.getString("planContent");

            // Without pictures, the stored HTML goes straight into the editor. Otherwise the
            // editor is filled later, in onImageSaved, after every picture is on disk.
            imageUrls = extractImageSources(planContent);
            if(imageUrls.size() == 0) {
                mRTContent.setRichTextEditing(true, planContent);
            } else {
                localImagePaths = new ArrayList<>();

                try {
                    downloadImages(planContent);
                } catch (Exception e) {
                    // ignored
                }
            }

            // 创建 Pattern 对象
            Pattern pattern = Pattern.compile("<img.*?>");
            Matcher matcher = pattern.matcher(planContent);

            // 遍历找到的所有图片标签，并提取路径
            while (matcher.find()) {
                String img = matcher.group();
                int start = img.indexOf("http");
                String path = img.substring(start, img.length() - 2);
                this.selectedImages.add(path);
            }
        } else {
            // -1 marks a new plan so that submitPlan takes the create path. The button reads save
            // at once, since there is nothing to unlock.
            this.planId = -1;
            this.addButton.setText("保 存");
        }

        sstTokenManager = new SstTokenManager(this.getApplicationContext(), this);
        // Asks the token manager to refresh if expired. Its callback, onTokenReady, does nothing.
        sstTokenManager.refreshIfExpired();
    }

    @Override
    public void onTokenReady() {
    }
    /**
     * @Title: initKeyboard
     * @Description: 初始化键盘
     */
    private void initKeyboard() {
        /** 初始化表情面板内容 */
        emoticonsKeyBoard.setBaseActivity(this);
        // Registers this activity for function-panel events and points the emoticon bar at the
        // rich editor, so picked input lands there.
        emoticonsKeyBoard.addOnFuncKeyBoardListener(this);
        emoticonsKeyBoard.setEditorText(mRTContent);
        keyBoardAlignView richEditorToolbarView = new keyBoardAlignView(this);
        // The toolbar's actions go to mRTManager, the same manager the body editor was registered
        // with.
        richEditorToolbarView.setToolbarListener(mRTManager);
        emoticonsKeyBoard.addFuncView(1, richEditorToolbarView);
        emoticonsKeyBoard.addFuncView(2, new View(this.getApplicationContext()));
        emoticonsKeyBoard.addFuncView(7, new SimpleQqGridView(this));

        emoticonsKeyBoard.setBaseActivity(this);
        emoticonsKeyBoard.getEmoticonsToolBarView().addFixedToolItemView(true, R.mipmap.qvip_emoji_tab_more_new_pressed, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       Toast.makeText(ClassCreatePlanActivity.this,"ADD",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void clickrtPlanContentEditText(View v)
    {
        // Only when the check passes is focus removed and the soft keyboard closed before the
        // function panel is shown.
        if(UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST")) {
            mRTContent.setFocusable(false);
            KeyBoardUtils.closeSoftKeyboard(mRTContent);
            if (emoticonsKeyBoard != null)
                emoticonsKeyBoard.showFuncView();
        }
    }

    public void add(View v)
    {
        // In edit mode the first press only unlocks the fields and relabels the button. In create
        // mode, or after unlocking, a press saves.
        if(this.isEditMode && !this.isEditEnabled) {
            this.isEditEnabled = true;
            this.titleEditText.setFocusable(true);
            this.titleEditText.setFocusableInTouchMode(true);
            this.mRTContent.setFocusable(true);
            this.mRTContent.setFocusableInTouchMode(true);

            this.emoticonsKeyBoard.setKeyboardVisible(true);
            this.addButton.setText("保 存");
        } else {

            String title = this.titleEditText.getText().toString();
            // An empty title stops the save before any dialog or upload starts.
            if (title == null || title.length() == 0) {
                Toast toast = Toast.makeText(getApplicationContext(), "通知标题不能为空白,请填写标题!!!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在上传数据中...");
            progressDialog.show();

            // The body is read as HTML. Its img sources, in tag order, are what the uploader
            // sends, and their uploaded addresses later replace those same tags.
            ossContent = this.mRTContent.getText(RTFormat.HTML).toString();
            List<String> imageList = extractImageSources(ossContent);
            // Saving goes on in the upload callbacks: onUploaded collects URLs and onAllUploaded
            // calls submitPlan. URLs of an earlier, failed save must not pair with this save's
            // pictures.
            uploadedUrls.clear();
            this.planUploader.uploadFiles(imageList, false);
        }
    }

    /**
     * Runs from onAllUploaded. A loaded plan has a positive planId and is updated. The new-plan
     * value -1 goes to create, as does 0, which Bundle.getInt returns when planId is absent.
     */
    public void submitPlan() {
        String content = replaceWithUploadedUrls(ossContent);
        Log.d("ClassCreatePlanActivity", "ossContent:" + ossContent);
        String title = this.titleEditText.getText().toString();

        if(this.planId > 0) {
            updatePlan(title, content);
        } else  {
            addPlan(title, content);
        }
    }

    public void addPlan(String title, String content) {
        // On success, result code 2 with an empty intent is returned to the caller and the
        // activity closes. The dialog is dismissed on the UI thread, and only if the activity is
        // not already finishing.
        ApiClient.getInstance().createKlassPlan(this.classId, this.planType, title, content, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });

                Toast toast = Toast.makeText(getApplicationContext(), "增加班级计划成功!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Intent intent = new Intent();

                ClassCreatePlanActivity.this.setResult(2, intent);
                ClassCreatePlanActivity.this.finish();
            }

            @Override
            public void onFailure(String errorMessage) {
                // 在主线程更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "增加计划失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    public void updatePlan(String title, String content) {
        // Same flow as addPlan, but planId is sent along with class, type, title and content.
        ApiClient.getInstance().updateKlassPlan(this.classId, planId, this.planType, title, content, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });

                Toast toast = Toast.makeText(getApplicationContext(), "编辑班级计划成功!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Intent intent = new Intent();

                ClassCreatePlanActivity.this.setResult(2, intent);
                ClassCreatePlanActivity.this.finish();
            }

            @Override
            public void onFailure(String errorMessage) {
                // 在主线程更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "更新计划失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    public List<String> extractImageSources(String html) {
        // Each match is an img tag with at least one attribute. Skipping 5 past "src=" also skips
        // the opening quote, and the source ends at the next double quote. Example: <img
        // src="a/b.png"> has src= at index 5, so the cut starts at 10 and yields a/b.png.
        List<String> imageSources = new ArrayList<>();
        Pattern imgPattern = Pattern.compile("<img\\s[^>]+>");
        Matcher imgMatcher = imgPattern.matcher(html);

        while (imgMatcher.find()) {
            String imgTag = imgMatcher.group();
            int srcStart = imgTag.indexOf("src=") + 5;
            String imgTagCrop = imgTag.substring(srcStart);
            String src = imgTagCrop.substring(0, imgTagCrop.indexOf("\""));
            Log.d("ClassCreatePlanActivity", src);
            imageSources.add(src);
        }

        return imageSources;
    }

    public String replaceWithUploadedUrls(String html) {
        int index = 0;
        Pattern imgPattern = Pattern.compile("<img\\s[^>]+>");
        Matcher imgMatcher = imgPattern.matcher(html);

        while (imgMatcher.find()) {
            String imgTag = imgMatcher.group();
            String src = imgTag.substring(imgTag.indexOf("src=") + 5);

            String targetString = src.substring(0, src.indexOf("\""));
            Log.d("ClassCreatePlanActivity", targetString);
            html = html.replace(imgTag, "<img src=\"http://"+uploadedUrls.get(index)+"\">");
            index++;
        }
        Log.d("ClassCreatePlanActivity", "result:" + html);

        return html;
    }

    public void downloadImages(String html) throws IOException {
        //目标图像项的原始顺序
        for(String iamgeUrl:imageUrls) {
            // The name is the text after the last '/', and every picture goes under the app's
            // external files dir in image/, so two sources with the same name share one file.
            String fileName = iamgeUrl.substring(iamgeUrl.lastIndexOf("/") + 1);
            String localImagesPath = this.getExternalFilesDir(null).getCanonicalPath()+"/image/";
            String localImagePath = localImagesPath+fileName;
            File localFile = new File(localImagePath);

            // A file already on disk skips the download and is reported in turn with the downloads,
            // so paths arrive in the order of imageUrls.
            if(!localFile.exists()) {
                imageDownloader.downloadImage(fileName, iamgeUrl);
            } else {
                imageDownloader.keepImage(localImagePath);
            }
        }
    }

    public String replaceWithLocalPaths(String html, List<String> localImagePaths) {
        // Same positional pairing as replaceWithUploadedUrls, but the local path is written with
        // no scheme prefix.
        int index = 0;
        Pattern imgPattern = Pattern.compile("<img\\s[^>]+>");
        Matcher imgMatcher = imgPattern.matcher(html);

        while (imgMatcher.find()) {
            String imgTag = imgMatcher.group();
            String src = imgTag.substring(imgTag.indexOf("src=") + 5);

            String targetString = src.substring(0, src.indexOf("\""));
            Log.d("ClassCreatePlanActivity", targetString);
            html = html.replace(imgTag, "<img src=\""+localImagePaths.get(index)+"\">");
            index++;
        }
        Log.d("ClassCreatePlanActivity", "result:" + html);

        return html;
    }

    @Override
    public void onImageSaved(String filePath) {
        // A picture that arrives after the screen closed has no editor to go to.
        if (mRTContent == null) {
            return;
        }
        localImagePaths.add(filePath);

        //如果所有的图片全部下载完成就开始替换
        if(localImagePaths.size()>=imageUrls.size()) {
            String newContentPath = replaceWithLocalPaths(this.planContent, localImagePaths);
            mRTContent.setRichTextEditing(true, newContentPath);
        }
    }

    @Override
    public void onFuncChanged(int progress) {

    }

    @Override
    public void onUploaded(String imageUrl) {
        // Appended in callback order; submitPlan relies on this order matching tag order.
        uploadedUrls.add(imageUrl);
    }

    @Override
    public void onUploadFailed() {
        // The dialog is closed but nothing is submitted. Addresses gathered so far stay until the
        // next add clears them.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAllUploaded() {
        submitPlan();
    }

    @Override
    public void onKeyBoardClosed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the keyboard bar whenever the screen leaves the foreground.
        emoticonsKeyBoard.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRTManager != null) {
            mRTManager.onDestroy(true);
        }

        if(mRTContent != null) {
            // Nulling the editor makes onImageSaved drop pictures that arrive after this point.
            mRTContent = null;
        }

        if (imageDownloader != null) {
            imageDownloader = null;
        }

        if (emoticonsKeyBoard != null) {
            emoticonsKeyBoard.release();
            emoticonsKeyBoard = null;
        }

        planUploader = null;

        if(imageStrip != null) {
            imageStrip.release();
            imageStrip = null;
        }

        // Runs last, after this screen's views and helpers have been released.
        clearTextLineCache();
    }

    /**
     * 清空 TextLine 的静态缓存，避免持有已销毁的 Activity
     */
    public static void clearTextLineCache() {
        // If the class or field cannot be found through reflection, f stays null and nothing is
        // cleared. A failing read leaves cached null with the same result.
        Field f = null;
        try {
            Class<?> cls = Class.forName("android.text.TextLine");
            f = cls.getDeclaredField("sCached");
            f.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (f != null) {
            Object cached = null;
            try {
                cached = f.get(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cached != null) {
                // sCached is handled as an array of any element type, and each slot is set to null
                // in place while the array itself is kept.
                final int N = Array.getLength(cached);
                for (int i = 0; i < N; i++) {
                    Array.set(cached, i, null);
                }
            }
        }
    }
}
