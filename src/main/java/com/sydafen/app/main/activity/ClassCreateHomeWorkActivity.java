/*
 * Screen for writing a class homework item in a rich-text editor and saving it to the server,
 * either as a new item or as a change to an existing one. onCreate reads either a "plan" bundle,
 * which opens an existing item read-only, or a "create" bundle. For an existing item, the pictures
 * named in its HTML are fetched to local files through ImageSaver, and onImageSaved renders the
 * content once all of them have reported. A save runs in a fixed order: add snapshots the editor's
 * HTML and OssUploader uploads each picture, reporting through onUploaded and onAllUploaded. Then
 * uploadHomework swaps each img tag for its uploaded address, and createHomework or editHomework
 * sends the JSON and closes the screen on success. One progress dialog is shared by these steps
 * and closed by whichever step ends the save.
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
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.main.image.ImageSaver;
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

/**
 * Serves as the callback target for uploads, image saves, keyboard panel events and token refresh,
 * so results from those helpers arrive as calls on this instance.
 */
public class ClassCreateHomeWorkActivity extends KDevBaseActivity implements OssUploader.UploadCallback, ImageSaver.SaveListener,FuncLayout.OnFuncKeyBoardListener,SstTokenManager.TokenCallback {
    /**
     * Created anew on each save in add; the upload failure callback, the request callbacks and
     * onPause each dismiss it only after checking that it is showing.
     */
    private ProgressDialog progressDialog;
    private TextView titleView;
    private EditText titleEdit;
    /**
     * Built in onCreate on the main thread, so runnables posted to it from OkHttp's callback
     * thread run on the UI thread.
     */
    private Handler handler;
    private OssUploader uploader;
    private ImageSaver imageDownloader;
    /**
     * HTML snapshot taken in add; uploadHomework rewrites this snapshot after the uploads end, so
     * typing done after pressing save is not sent.
     */
    private String contentHtml;
    /**
     * Filled in the order the uploader reports; entry i stands for the i-th img tag of
     * contentHtml.
     */
    private ArrayList<String> uploadedUrls=new ArrayList<>();
    /**
     * Remote picture addresses of an existing item, used only for the full-screen preview; stays
     * empty in create mode.
     */
    private ArrayList<String> imageSrcs=new ArrayList<>();

    /**
     * True when opened with a "plan" bundle; together with isEditing it decides the read-only
     * view, the preview on tap and the two-step behaviour of add.
     */
    private boolean isPlanMode;
    /**
     * src values of the existing item's HTML; its size is the count onImageSaved waits for before
     * rendering.
     */
    private List<String> imageUrls;
    /**
     * A positive value makes uploadHomework send an update; create mode sets -1 so a new item is
     * posted. A plan bundle without "planId" gives 0, which also posts a new item.
     */
    private int planId;
    private int classId;
    private String planContent;
    /**
     * Saved file paths in arrival order; created only when the item has pictures, which is when
     * downloadImages asks ImageSaver for files.
     */
    private ArrayList<String> localImagePaths;
    private QqEmoticonsKeyBoard keyBoard;
    private ScrollHorImageAlignView imageAlignView=null;
    private SstTokenManager sstTokenManager;
    private Button submitButton;
    /**
     * Set by the first press of the submit button in plan mode and never cleared.
     */
    private boolean isEditing;

    /**
     * Builds the editor and keyboard, then branches on the intent: a "plan" bundle shows an
     * existing item read-only and loads its pictures, otherwise the "create" bundle supplies only
     * the class id. The token refresh starts last, after both branches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_class_create_home_work);
        uploader = new OssUploader(getApplicationContext(),this);
        imageDownloader=new ImageSaver(getApplicationContext(), this);


        // The media factory and RTManager must exist before registerEditor and before
        // initKeyBoard, which hands mRTManager to the toolbar view.
        RTApi mRTApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
        mRTManager = new RTManager(mRTApi, savedInstanceState);
        titleView=(TextView) findViewById(R.id.class_create_homeWork_tv);
        keyBoard = (QqEmoticonsKeyBoard) findViewById(R.id.class_homeWork_ek_bar);
        titleEdit=(EditText)findViewById(R.id.class_homeWork_title);
        submitButton=(Button)findViewById(R.id.iv_add);
        // 编辑器
        mRTContent = (RTEditText) findViewById(R.id.class_homeWork_editText);
        mRTManager.registerEditor(mRTContent, true);
        mRTContent.requestFocus();
        mRTContent.setPadding(8,0,0,0);


        // A false result hides the submit button so add cannot be pressed; INVISIBLE keeps the
        // button's space in the layout.
        if (!UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST")) {
            submitButton.setVisibility(View.INVISIBLE);
        }
        mRTContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the editor previews the remote pictures from the first one, except
                // while a plan is being edited, when taps must reach the editor. In create mode
                // imageSrcs is empty and nothing opens.
                if(!(isPlanMode&&isEditing)) {
                    ArrayList<ThumbViewInfo> thumbViewInfoList = new ArrayList<>();
                    for(int i=0;i<imageSrcs.size();i++) {
                        ThumbViewInfo viewInfo = new ThumbViewInfo(imageSrcs.get(i));
                        thumbViewInfoList.add(viewInfo);
                    }
                    if(imageSrcs.size()>0)
                        GPreviewActivity.launch(ClassCreateHomeWorkActivity.this, GPreviewActivity.class, thumbViewInfoList, 0);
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
            isPlanMode = true;
            // Title and body start without focus so the existing item can only be viewed until add
            // switches to editing.
            titleEdit.setFocusable(false);
            titleEdit.setFocusableInTouchMode(false);

            mRTContent.setFocusable(false);
            mRTContent.setFocusableInTouchMode(false);
            keyBoard.setKeyboardVisible(false);

            planId = bundle.getInt("planId", 0);
            classId = bundle.getInt("classId", 0);
            titleEdit.setText(bundle.getString("planTitle"));
            titleView.setText("编辑作业");
            planContent = bundle.getString("planContent");
            imageUrls = extractImageSrcs(planContent);
            // With no pictures the HTML goes straight into the editor; otherwise rendering waits
            // for onImageSaved so the tags can point at local files.
            if(imageUrls.size()==0)
                mRTContent.setRichTextEditing(true, planContent);
            else {
                localImagePaths=new ArrayList<>();
                //whether has downloaded
                try {
                    downloadImages(planContent);
                }catch (Exception e){}
            }

            Pattern p = Pattern.compile("<img.*?>");
            Matcher m = p.matcher(planContent);
            boolean result = m.find();
            while (result) {
                String match = m.group();
                int srcStart = match.indexOf("http");
                int srcEnd = match.length() - 2;
                String path = match.substring(srcStart, srcEnd);
                imageSrcs.add(path);

                result = m.find();
            }

            // The button reads as an edit action until add switches to editing and relabels it.
            submitButton.setText("编 辑");
        } else {

            bundle = intent.getBundleExtra("create");
            classId = bundle.getInt("classId", 0);
            // -1 keeps uploadHomework on the create path.
            planId = -1;

            submitButton.setText("保 存");
        }

        // The refresh is not waited for; onTokenReady does nothing, and each request reads
        // TokenManager's token when it is built.
        sstTokenManager = new SstTokenManager(getApplicationContext(), this);
        sstTokenManager.refreshIfExpired();
    }

    @Override
    public void onTokenReady() {
    }


    //初始化键盘
    private void initKeyBoard() {

        // 绑定
        keyBoard.addOnFuncKeyBoardListener(this);
        // Runs from onCreate after mRTContent is registered, since setEditorText binds the
        // keyboard to that editor and the toolbar view forwards formatting to mRTManager. This
        // activity receives onKeyBoardClosed and onFuncChanged, both empty.
        keyBoard.setEditorText(mRTContent);

        //功能区
        keyBoardAlignView funcView=new keyBoardAlignView(this);
        funcView.setToolbarListener(mRTManager);
        // Function panels are registered under the keys 1, 2 and 7; imageAlignView is kept in a
        // field so onDestroy can release it.
        keyBoard.addFuncView(1,funcView);
        imageAlignView=new ScrollHorImageAlignView(this);
        keyBoard.addFuncView(2,imageAlignView);

        keyBoard.addFuncView(7,new SimpleQqGridView(this));
        // 底部栏
        keyBoard.setBaseActivity(this);
        // The fixed tool item only shows a short toast when tapped.
        keyBoard.getEmoticonsToolBarView().addFixedToolItemView(true, com.sydafen.app.R.mipmap.qvip_emoji_tab_more_new_pressed, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Toast.makeText(ClassCreateHomeWorkActivity.this, "ADD", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * When isNotPatriarch("KLASS_PLAN_POST") returns true, the editor loses focus and both the
     * soft keyboard and the function panel close; otherwise nothing happens.
     */
    public void clickHomworkContentEditText(View v){
        if (UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST"))
        {
            mRTContent.setFocusable(false);
            KeyBoardUtils.closeSoftKeyboard(mRTContent);
            if (keyBoard != null) {
                keyBoard.hideFuncLayout();
            }
        }
    }
    /**
     * Submit handler with two roles. In plan mode the first press only unlocks the title, editor
     * and keyboard and returns. Any later press, and every press in create mode, checks the title,
     * shows the dialog, snapshots the HTML and starts the uploads; the save then continues in
     * onAllUploaded.
     */
    public void add(View v) {
        if(isPlanMode&&!isEditing) {
            isEditing=true;
            titleEdit.setFocusable(true);
            titleEdit.setFocusableInTouchMode(true);

            mRTContent.setFocusable(true);
            mRTContent.setFocusableInTouchMode(true);
            keyBoard.setKeyboardVisible(true);

            submitButton.setText("保 存");
            return;
        }

        String titleString = titleEdit.getText().toString();
        // A blank title stops the save before the dialog opens, so nothing is uploaded; a title of
        // only spaces has length above zero and passes.
        if(titleString==null||titleString.length()==0) {
            Toast toast = Toast.makeText(getApplicationContext(), "通知标题不能为空白,请填写标题!!!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在上传数据中...");

        progressDialog.show();
        contentHtml = mRTContent.getText(RTFormat.HTML).toString();
        // replaceWithUploadedSrcs pairs the i-th tag with the i-th reported address, so the save
        // depends on the uploader reporting in this list's order.
        List<String> srcs = extractImageSrcs(contentHtml);
        // Completion is asynchronous. onUploaded collects each result and onAllUploaded starts the
        // plan request. URLs of an earlier, failed save must not pair with this save's pictures.
        uploadedUrls.clear();
        uploader.uploadFiles(srcs,false);
    }


    /**
     * Called from onAllUploaded. It rewrites the snapshot with uploaded addresses and picks the
     * request by planId: planId 37 gives a PUT to /api/klass-plans/37, and -1 gives a POST.
     */
    public void uploadHomework()
    {
        String content = replaceWithUploadedSrcs(contentHtml);
        String title = titleEdit.getText().toString();
        if (planId > 0) {
            editHomework(title,content);
        } else {
            createHomework(title,content);
        }
    }
    /**
     * POSTs a JSON object with type HOMEWORK, title, content and klassId to /api/klass-plans under
     * the base URL, sending the TokenManager token unchanged as the Authorization value. The call
     * is queued on OkHttp, so both callbacks run off the UI thread and reach views through
     * runOnUiThread or handler.
     */
    public void createHomework(String title,String content){
        OkHttpClient client = new OkHttpClient();
        String sstToken = TokenManager.getInstance().getToken();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        json.put("type", "HOMEWORK");
        json.put("title", title);
        json.put("content", content);
        json.put("klassId", classId);
        RequestBody body = RequestBody.create(mediaType, json.toString());

        Request.Builder builder = new Request.Builder();
        Request request = builder.header("Content-Type", "application/json").addHeader("Authorization",sstToken).url(ApiClient.getBaseUrl() + "/api/klass-plans").post(body).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure closes the dialog and says so, as an error status does.
                Log.e("register exception", String.valueOf(e.getMessage()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "增加班级作业失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // On a 2xx status the dialog closes and the caller gets result code 2 before the
                // screen finishes.
                if(response.isSuccessful()) {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            if(!isFinishing() && progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            // Toasts must be shown on the UI thread
                            Toast toast = Toast.makeText(getApplicationContext(), "增加班级作业成功!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                    Intent intent = new Intent();//返回需要数据
                    setResult(2, intent);
                    finish();
                } else {
                    // A non-2xx status closes the dialog and shows the same network message as a
                    // failed connection. The screen stays open, and a new save uploads every
                    // picture again.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            if(!isFinishing() && progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    });

                    // The toast goes through handler, which runs it on the main thread because
                    // handler was created there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "增加班级作业失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same JSON body as createHomework, sent with PUT to /api/klass-plans/ followed by planId; the
     * outcomes are handled the same way, with edit messages.
     */
    public void editHomework(String title,String content) {
        OkHttpClient client = new OkHttpClient();
        String sstToken = TokenManager.getInstance().getToken();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        json.put("type", "HOMEWORK");
        json.put("title", title);
        json.put("content", content);
        json.put("klassId", classId);
        RequestBody body = RequestBody.create(mediaType, json.toString());

        Request.Builder builder = new Request.Builder();
        Request request = builder.header("Content-Type", "application/json").addHeader("Authorization",sstToken).url(ApiClient.getBaseUrl() + "/api/klass-plans/"+planId).put(body).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure closes the dialog and says so, as an error status does.
                Log.e("register exception", String.valueOf(e.getMessage()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "编辑班级作业失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Toasts must be shown on the UI thread
                            Toast toast = Toast.makeText(getApplicationContext(), "编辑班级作业成功!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                    // Result code 2 matches the one for a new item, so the caller cannot tell the
                    // two apart by the code.
                    Intent intent = new Intent();//返回需要数据
                    setResult(2, intent);
                    finish();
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
                            Toast toast = Toast.makeText(getApplicationContext(), "编辑班级作业失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns each double-quoted src value of tags matching `<img` plus whitespace, in document
     * order, and an empty list when there are none. Both replace methods use the same tag pattern
     * and scan order, so indexes line up across all three.
     */
    public List<String> extractImageSrcs(String planContent) {
        List<String> srcs = new ArrayList<>();
        Pattern p = Pattern.compile("<img\\s[^>]+>");
        Matcher m = p.matcher(planContent);
        while(m.find()) {
            String match = m.group();
            int srcStart = match.indexOf("src=");
            // The offset 5 skips the `src="` text, so only double-quoted src values are read. For
            // `<img src="a/b.png">`, rest is `a/b.png">`, srcEnd is 7 and path is `a/b.png`.
            String rest = match.substring(srcStart +5);
            int srcEnd = rest.indexOf("\"");
            String path = rest.substring(0, srcEnd);
            Log.d("HomeWorkActivity", path);
            srcs.add(path);
        }

        return srcs;
    }


    public String replaceWithUploadedSrcs(String content) {
        Pattern p = Pattern.compile("<img\\s[^>]+>");
        Matcher m = p.matcher(content);
        String result = content;
        int i = 0;
        while(m.find()) {
            String match = m.group();
            int srcStart = match.indexOf("src=");
            String rest = match.substring(srcStart +5);
            int srcEnd = rest.indexOf("\"");
            String path = rest.substring(0, srcEnd);
            Log.d("HomeWorkActivity", path);
            // String.replace swaps every copy of this exact tag text, while the matcher keeps
            // scanning the unchanged content, so i counts tags in the original HTML.
            result = result.replace(match, "<img src=\"http://" + uploadedUrls.get(i)  + "\">");
            i++;
        }
        Log.d("HomeWorkActivity", "result:" + result);
        return result;
    }

    /**
     * For each URL in imageUrls, the local file is named by the text after its last slash and
     * placed under image/ in the app's external files directory. An existing file goes to
     * keepImage; a missing one is downloaded. Two URLs ending in the same name map to one file.
     */
    public void downloadImages(String planContent) throws IOException {
        for(final String src: imageUrls) {
            String filename=src.substring(src.lastIndexOf("/")+1);
            // getCanonicalPath is the source of the IOException this method declares.
            String filePath=getExternalFilesDir(null).getCanonicalPath()+"/image/"+filename;
            File file=new File(filePath);
            if(!file.exists())
                imageDownloader.downloadImage(filename, src);
            else
                imageDownloader.keepImage(filePath);
        }
    }

    public String replaceImageSrcs(String content, List<String> srcs) {
        Pattern p = Pattern.compile("<img\\s[^>]+>");
        Matcher m = p.matcher(content);
        String result = content;
        int i = 0;
        while(m.find()) {
            String match = m.group();
            int srcStart = match.indexOf("src=");
            String rest = match.substring(srcStart +5);
            int srcEnd = rest.indexOf("\"");
            String path = rest.substring(0, srcEnd);
            Log.d("HomeWorkActivity", path);
            result = result.replace(match, "<img src=\"" + srcs.get(i)  + "\">");
            i++;
        }
        Log.d("HomeWorkActivity", "result:" + result);
        return result;
    }

    @Override
    public void onImageSaved(String path) {
        // A picture that arrives after the screen closed has no editor to go to.
        if (mRTContent == null) {
            return;
        }
        localImagePaths.add(path);
        // Fires once per image, whether the file was just downloaded or already on disk. Content
        // is rendered only after every URL in imageUrls has reported. Paths are paired with tags
        // by arrival order, which the ImageSaver keeps to the order of imageUrls.
        if(localImagePaths.size()>= imageUrls.size()){
            // planContent is the HTML from the bundle, so all tags are rewritten in one pass from
            // the original text.
            String content = replaceImageSrcs(planContent, localImagePaths);
            mRTContent.setRichTextEditing(true, content);
        }
    }

    /**
     * Runs once per uploaded picture and appends, keeping the uploader's reporting order.
     */
    @Override
    public void onUploaded(String src) {
        uploadedUrls.add(src);
    }

    /**
     * Only closes the dialog: no request is sent, and the addresses reported so far stay in
     * uploadedUrls.
     */
    @Override
    public void onUploadFailed() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Entry point of the second half of a save, once the uploader has reported every picture.
     */
    @Override
    public void onAllUploaded() {
        uploadHomework();
    }

    @Override
    public void onKeyBoardClosed() {

    }

    @Override
    public void onFuncChanged(int type) {

    }


    /**
     * Because the dialog closes here, a save still in flight keeps running with no dialog shown;
     * its later callbacks find the dialog not showing and skip their dismiss.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (keyBoard != null) {
            keyBoard.reset();
        }
        if(progressDialog!=null&&progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Releases the editor manager, keyboard and image strip and clears the fields, so callbacks
     * that arrive later see null; onImageSaved checks mRTContent for that case. The TextLine cache
     * is cleared last.
     */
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
        if (keyBoard != null) {
            keyBoard.release();
            keyBoard = null;
        }
        uploader=null;
        if(imageAlignView!=null){
            imageAlignView.release();
            imageAlignView=null;
        }
        clearTextLineCache();
    }

    /**
     * 清除TextLine的sCached属性
     */
    public static void clearTextLineCache() {
        // Reads the private static array sCached of android.text.TextLine by reflection and sets
        // each slot to null. If the class or field cannot be found or read, the stack trace is
        // printed and nothing changes; a null array is also left alone.
        Class clazz = null;
        Field declaredField = null;
        try {
            clazz = Class.forName("android.text.TextLine");
            declaredField = clazz.getDeclaredField("sCached");
            declaredField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (declaredField != null) {
            Object cachedLines = null;
            try {
                cachedLines = declaredField.get(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cachedLines != null) {
                // Array.getLength and Array.set work on the array without knowing its element type
                // at compile time.
                int length = Array.getLength(cachedLines);

                for (int i = 0; i < length; i++) {
                    Array.set(cachedLines, i, null);
                }
            }
        }

    }
}
