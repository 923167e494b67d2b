/*
 * Creates a new cookbook entry or edits an existing one, with a title and an HTML body from a
 * rich-text editor that can hold images. When the Intent carries a "cookbook" bundle, the screen
 * opens read-only. Images in the stored HTML are downloaded or found on disk, and the body is
 * shown once every local path has been reported back. Saving is a chain: add validates and starts
 * uploading the editor's images, onUploaded collects the returned URLs in order, and onAllUploaded
 * calls saveShiPu. saveShiPu rewrites each img tag with its uploaded URL and calls either the
 * create or the update API, depending on shiPuId.
 */
package com.sydafen.app.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageSaver;
import com.sydafen.app.main.image.OssUploader;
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

public class CreateShiPuActivity extends KDevBaseActivity implements OssUploader.UploadCallback,
        ImageSaver.SaveListener,
        FuncLayout.OnFuncKeyBoardListener,
        SstTokenManager.TokenCallback {

    /**
     * -1 for a new entry; otherwise taken from the bundle. saveShiPu updates only when this is
     * greater than 0.
     */
    private int shiPuId;
    private int shiPuIndex;

    /**
     * The stored HTML of the entry being edited. Once all downloads have reported, onImageSaved
     * rewrites a copy of it with local paths.
     */
    private String originalContent;

    /**
     * isEditMode means an existing entry was opened. isEditing becomes true after the first press
     * of the add button, which unlocks the fields.
     */
    private boolean isEditMode;
    private boolean isEditing;

    private ImageSaver downloader;
    private OssUploader uploader;
    private SstTokenManager sstTokenManager;

    private QqEmoticonsKeyBoard keyBoard;

    private Button addButton;
    private TextView titleView;
    private EditText titleEdit;
    private ProgressDialog progressDialog;

    private Handler handler;

    private String content;//中间内容
    /**
     * Image sources taken from originalContent. Its size is the number of saved paths onImageSaved
     * waits for.
     */
    private List<String> imageUrls;

    /**
     * Created only when the edited entry has images, in which case it fills one path per
     * onImageSaved call.
     */
    private ArrayList<String> localImagePaths;

    /**
     * Full http URLs of the stored images, shown by the preview opened from a tap on the content
     * while not editing.
     */
    private ArrayList<String> imageSources = new ArrayList<>();

    private ScrollHorImageAlignView imageAlignView = null;

    /**
     * Uploaded image addresses in arrival order. replaceWithUploadedUrls pairs the n-th entry with
     * the n-th img tag in the content.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_shi_pu);

        handler = new Handler();

        uploader = new OssUploader(getApplicationContext(), this);
        downloader = new ImageSaver(getApplicationContext(), this);

        addButton = (Button) this.findViewById(R.id.iv_add);
        // Only managers see the button that starts editing and saving, so other users stay in
        // read-only viewing.
        if (UserCache.getInstance().isManager()) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }

        final RTApi rtApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
        mRTManager = new RTManager(rtApi, savedInstanceState);
        titleView = (TextView) this.findViewById(R.id.class_create_shiPu_tv);
        keyBoard = (QqEmoticonsKeyBoard) findViewById(R.id.class_shiPu_ek_bar);
        titleEdit = (EditText) findViewById(R.id.class_shiPu_title);
        mRTContent = (RTEditText) findViewById(R.id.class_shiPu_editText);
        mRTManager.registerEditor(mRTContent,true);
        mRTContent.setPadding(8,0,0,0);
        mMediaFactory = mRTManager.getMediaFactory();

        mRTContent.requestFocus();
        setupKeyBoard();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;


        Intent intent = getIntent();
        Bundle shiPuBundle = intent.getBundleExtra("cookbook");
        // Turning off focus on both fields keeps taps from opening input until add switches on
        // editing.
        if (shiPuBundle != null) {//有bundle，说明是编辑已有的食谱
            isEditMode = true;

            titleEdit.setFocusable(false);
            titleEdit.setFocusableInTouchMode(false);

            mRTContent.setFocusable(false);
            mRTContent.setFocusableInTouchMode(false);
            keyBoard.setKeyboardVisible(false);

            mRTContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //图片预览
                    if(!isEditMode || !isEditing){
                        ArrayList<ThumbViewInfo> photoList = new ArrayList<>();
                        for(int i = 0; i < imageSources.size(); i++){
                            photoList.add(new ThumbViewInfo(imageSources.get(i)));
                        }
                        if(imageSources.size()>0){
                            GPreviewActivity.launch(CreateShiPuActivity.this, GPreviewActivity.class, photoList, 0);
                        }
                    }
                }
            });

            // The bundle supplies the id for the update call, the title, and the stored HTML body.
            shiPuId = shiPuBundle.getInt("shiPuId");
            titleEdit.setText(shiPuBundle.getString("shiPuTitle"));
            titleView.setText("编辑食谱");
            shiPuIndex = shiPuBundle.getInt("shiPuIndex");

            originalContent = shiPuBundle.getString("shiPuContent");

            imageUrls = extractImageUrls(originalContent);

            // Without images the HTML can be rendered at once. Otherwise rendering waits for
            // onImageSaved to gather every local path.
            if(imageUrls.size() == 0) {
                mRTContent.setRichTextEditing(true, originalContent);
            }else{
                localImagePaths = new ArrayList<>();
                try {
                    // Exceptions from resolving the storage folder or starting downloads are
                    // swallowed, so the screen still opens.
                    downloadImages(originalContent);
                } catch (Exception e) {
                }

                Pattern pattern = Pattern.compile("<img.*?>");
                Matcher m = pattern.matcher(originalContent);
                while (m.find()) {
                    String src = m.group();
                    String imgUrl = src.substring(src.indexOf("http"), src.length()-2);
                    imageSources.add(imgUrl);
                }
            }
        }else{
            // New entries start in editing state, and the button already reads as a save button.
            shiPuId = -1;
            addButton.setText("保 存");
        }

        sstTokenManager = new SstTokenManager(getApplicationContext(), this);
        // Refreshes the upload token only if it has expired. onTokenReady ignores the result, so
        // opening the screen never waits on it.
        sstTokenManager.refreshIfExpired();
    }

    @Override
    public void onTokenReady() {
        // do nothing.
    }

    private void setupKeyBoard() {
        // The keyboard bar drives the rich-text editor. Its function panels are registered under
        // keys 1 (formatting toolbar linked to the RTManager), 2 (image alignment) and 7 (simple
        // grid).
        keyBoard.addOnFuncKeyBoardListener(this);
        keyBoard.setEditorText(mRTContent);
        keyBoardAlignView rtToolbarView = new keyBoardAlignView(this);
        rtToolbarView.setToolbarListener(mRTManager);
        keyBoard.addFuncView(1, rtToolbarView);

        imageAlignView = new ScrollHorImageAlignView(this);
        keyBoard.addFuncView(2, imageAlignView);

        SimpleQqGridView simpleGridView = new SimpleQqGridView(this);
        // 简单的GridView
        keyBoard.addFuncView(7, simpleGridView);
        keyBoard.setBaseActivity(this);
        keyBoard.getEmoticonsToolBarView().addFixedToolItemView(true, R.mipmap.qvip_emoji_tab_more_new_pressed, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //自定义事件
                Toast.makeText(CreateShiPuActivity.this, "ADD", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Takes a View so it can serve as a click handler. For managers it removes focus from the
     * editor and closes the system keyboard, then lets the emoticon keyboard handle the editor
     * click.
     */
    public void clickShiPuContentEditText(View view) {
        if (UserCache.getInstance().isManager()) {
            mRTContent.setFocusable(false);
            KeyBoardUtils.closeSoftKeyboard(mRTContent);
            if (keyBoard != null) {
                keyBoard.onEditorClick();
            }
        }
    }

    public void add(View view) {
        // In edit mode the first press only unlocks the title and body and relabels the button.
        // Saving happens on the next press.
        if(isEditMode && !isEditing){
            isEditing = true;
            titleEdit.setFocusable(true);
            titleEdit.setFocusableInTouchMode(true);

            mRTContent.setFocusable(true);
            mRTContent.setFocusableInTouchMode(true);
            keyBoard.setKeyboardVisible(true);
            addButton.setText("保 存");
            return;
        }

        String title = titleEdit.getText().toString();
        if(title == null || title.length() == 0){
            Toast toast = Toast.makeText(getApplicationContext(), "通知标题不能为空白,请填写标题!!!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // The dialog cannot be dismissed by touching outside it. Only the save callbacks and
        // onUploadFailed close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在上传数据中...");
        progressDialog.show();

        // The body is read as HTML, and its img src values are the files handed to the uploader,
        // in document order.
        content = mRTContent.getText(RTFormat.HTML).toString();
        List<String> images = extractImageUrls(content);

        // URLs of an earlier, failed save must not pair with this save's pictures.
        uploadedUrls.clear();
        uploader.uploadFiles(images, false);
    }

    public void saveShiPu() {
        // Runs after every image has been uploaded, so uploadedUrls holds one address per img tag
        // in the same order.
        String replacedContent = replaceWithUploadedUrls(content);
        String titleTxt = titleEdit.getText().toString();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The kindergarten id comes from default shared preferences under "kindergartenid", with 0
        // when it is not set.
        int userKinderId = sharedPreferences.getInt("kindergartenid", 0);

        if (shiPuId > 0) {
            updateShiPu(userKinderId, titleTxt, replacedContent);
        } else {
            createShiPu(userKinderId, titleTxt, replacedContent);
        }
    }

    public void createShiPu(final int userKinderId, final String titleTxt, final String finalContent) {
        ApiClient.getInstance().createCookbook(userKinderId, titleTxt, finalContent,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Only the dialog dismissal is moved to the UI thread here. Both create
                        // and update finish with result code 2 and an empty Intent.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        Toast toast = Toast.makeText(getApplicationContext(), "增加食谱成功!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent resultIntent = new Intent();
                        CreateShiPuActivity.this.setResult(2, resultIntent);
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        // On failure the dialog closes and a toast is shown, while the screen
                        // stays open with its content so the user can press save again.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast toast = Toast.makeText(getApplicationContext(), "增加食谱失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }
                });
    }

    /**
     * Same flow as createShiPu, except that the existing shiPuId is passed so the server updates
     * that entry.
     */
    public void updateShiPu(final int userKinderId, final String titleTxt, final String finalContent) {
        ApiClient.getInstance().updateCookbook(userKinderId, shiPuId, titleTxt, finalContent,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        Toast toast = Toast.makeText(getApplicationContext(), "编辑食谱成功!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent resultIntent = new Intent();
                        CreateShiPuActivity.this.setResult(2, resultIntent);
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast toast = Toast.makeText(getApplicationContext(), "更新食谱失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }
                });
    }

    /**
     * Finds each <img ...> tag and takes the text after `src="` (five characters past "src=") up
     * to the next double quote. For <img src="a/b.png" /> it yields a/b.png. Tags are returned in
     * document order.
     */
    public List<String> extractImageUrls(String content) {
        List<String> urlList = new ArrayList<String>();
        Pattern pattern = Pattern.compile("<img\\s[^>]+>");
        Matcher m = pattern.matcher(content);
        while (m.find()) {
            String imgTag = m.group();
            String rest = imgTag.substring(imgTag.indexOf("src=") + 5);
            String imgUrl = rest.substring(0, rest.indexOf("\""));
            Log.d("CreateShiPuActivity", imgUrl);
            urlList.add(imgUrl);
        }

        return urlList;
    }

    public String replaceWithUploadedUrls(String content) {
        // <img src="ddddd" />
        Pattern pattern = Pattern.compile("<img\\s[^>]+>");
        Matcher m = pattern.matcher(content);

        int index = 0;

        while (m.find()) {
            String imgTag = m.group();
            String rest = imgTag.substring(imgTag.indexOf("src=") + 5);
            String imgUrl = rest.substring(0, rest.indexOf("\""));
            Log.d("CreateShiPuActivity", imgUrl);

            String newSrc = "<img src=\"" + "http://" + uploadedUrls.get(index) + "\">";

            content = content.replace(imgTag, newSrc);
            index++;
        }

        Log.d("CreateShiPuActivity", "result:" + content);
        return content;
    }

    //***********************图文混排***********************//
    public void downloadImages(String content) throws IOException {
        for (String imageUrl : imageUrls) {
            // The local file is named after the last URL segment. An image already on disk is
            // reported as saved in turn with the downloads instead of being downloaded.
            String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            String imagePathName = getExternalFilesDir(null).getCanonicalPath() + "/image/" + imageName;

            File file = new File(imagePathName);
            if (!file.exists()) {
                downloader.downloadImage(imageName, imageUrl);
            } else {
                downloader.keepImage(imagePathName);
            }
        }
    }

    /**
     * Like replaceWithUploadedUrls, but the n-th tag takes the n-th local path from imagePathList
     * with no scheme added. This lets the editor load images from files on the device.
     */
    public String replaceImageSources(String content, List<String> imagePathList) {
        // <img src="ddddd" />
        Pattern pattern = Pattern.compile("<img\\s[^>]+>");
        Matcher m = pattern.matcher(content);

        int index = 0;

        while (m.find()) {
            String imgTag = m.group();
            String rest = imgTag.substring(imgTag.indexOf("src=") + 5);
            String imgUrl = rest.substring(0, rest.indexOf("\""));
            Log.d("CreateShiPuActivity", imgUrl);

            String newSrc = "<img src=\"" + imagePathList.get(index) + "\">";

            content = content.replace(imgTag, newSrc);
            index++;
        }

        Log.d("CreateShiPuActivity", "result:" + content);
        return content;
    }

    /**
     * Reached from the downloader, in the order of imageUrls. The content is rendered once as many
     * paths as image URLs have arrived.
     */
    @Override
    public void onImageSaved(String path) {
        // A picture that arrives after the screen closed has no editor to go to.
        if (mRTContent == null) {
            return;
        }
        localImagePaths.add(path);

        // The render waits until the number of paths reaches the number of URLs, so it runs once
        // when the last path arrives.
        if (localImagePaths.size() >= imageUrls.size()) {
            String result = replaceImageSources(originalContent, localImagePaths);
            mRTContent.setRichTextEditing(true, result);
        }
    }

    @Override
    public void onFuncChanged(int progress) {

    }

    @Override
    public void onUploaded(String url) {
        // Each uploaded address is appended in the order the uploader reports it, and that order
        // decides which img tag it replaces.
        uploadedUrls.add(url);
    }

    @Override
    public void onKeyBoardClosed() {

    }

    @Override
    public void onUploadFailed() {
        // A failed upload only closes the dialog. Nothing is saved, and the next save press clears
        // uploadedUrls and uploads again.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAllUploaded() {
        // Starts the server save only after the uploader reports that every file is done.
        saveShiPu();
    }

    //***********************图文混排***********************//

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the emoticon keyboard whenever the screen leaves the foreground.
        keyBoard.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRTManager != null) {
            mRTManager.onDestroy(true);
        }

        if (mRTContent != null) {
            // Setting this to null is what makes onImageSaved ignore downloads that finish after
            // the screen is destroyed.
            mRTContent = null;
        }

        if (downloader != null) {
            downloader = null;
        }

        if (keyBoard != null) {
            keyBoard.release();
            keyBoard = null;
        }

        uploader = null;

        if(imageAlignView != null){
            imageAlignView.release();
            imageAlignView = null;
        }

        // Runs last, after the editor and keyboard have been released.
        clearTextLineCache();
    }

    // Clears the static TextLine cache via reflection so it no longer holds text references
    public static void clearTextLineCache() {
        Field field = null;
        try {
            // Looks up a private platform field by reflection. Any failure is printed and the
            // clearing step is skipped.
            field = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            field.setAccessible(true);
        } catch (Exception oops) {
            oops.printStackTrace();
        }
        if (field != null) {
            Object cache = null;
            try {
                cache = field.get(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (cache != null) {
                // Each slot of the cached array is set to null. The array itself stays in place
                // and is left empty.
                for (int i = 0, len = Array.getLength(cache); i < len; i++) {
                    Array.set(cache, i, null);
                }
            }
        }
    }
}
