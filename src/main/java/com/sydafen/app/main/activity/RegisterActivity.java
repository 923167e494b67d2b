/*
 * Runs a sign-up screen that collects account fields, an avatar and a birthday, then posts them as
 * JSON to the users endpoint. The register button first compares the two password fields, then
 * hands the cropped avatar file to OssUploader. Its onUploaded callback stores the returned URL in
 * avatarUrl, and onAllUploaded reads the form and calls register. The avatar comes from a camera
 * or gallery intent whose result goes through a square crop intent; all three steps share the file
 * named by tempPhotoPath and are told apart by request codes 1, 2 and 3. FormWatcher enables the
 * button only while the required text fields are non-empty, and network replies are shown as
 * toasts posted through handler.
 */
package com.sydafen.app.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.jayfang.dropdownmenu.DropDownMenu;
import com.jayfang.dropdownmenu.OnMenuSelectedListener;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.main.widget.BottomDialog;
import com.sydafen.app.ui.BaseActivity;
import com.sydafen.app.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements OssUploader.UploadCallback so the uploader created in onCreate reports back to this
 * activity, which is what turns a finished upload into a registration request.
 */
public class RegisterActivity extends BaseActivity implements OssUploader.UploadCallback{
    private EditText usernameInput;
    private EditText phoneInput;
    private EditText inviteCodeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView birthdayView;
    private Button registerButton;
    private TextView agreementView;
    private ImageView hidePasswordIcon;
    private ImageView hidePassword2Icon;
    private ImageView showPasswordIcon;
    private ImageView showPassword2Icon;
    private ImageView photoView;
    private ImageView tempPhotoView;
    /**
     * Starts empty and is replaced by onUploaded; register sends whatever it holds, so an empty
     * string is posted if no URL was reported before onAllUploaded.
     */
    private String avatarUrl = "";
    /**
     * Names the file that the camera writes and the crop intent then overwrites;
     * createTempPhotoPath sets it again each time an avatar option is picked.
     */
    private String tempPhotoPath = "";
    /**
     * Set only after a successful crop (request code 3); until then it is null, and
     * uploadHeadImage passes that null to the uploader.
     */
    private String photoPath;
    /**
     * Ends in a slash so a file name can be appended directly; stays null if the setup in onCreate
     * throws.
     */
    private String headImageDir;
    private DropDownMenu sexMenu;
    /**
     * sexLabels and sexValues are parallel arrays: the menu shows the labels, and the selected row
     * picks the value at the same index, so row 1 gives FEMALE.
     */
    private final String[] sexLabels = {"男士", "女士"};
    private final String[] sexValues = {"MALE", "FEMALE"};
    /**
     * Defaults to MALE so a user who never opens the menu still sends a gender; it is otherwise
     * set only from sexValues, so the FormWatcher gender check never fails.
     */
    private String gender = "MALE";
    private OssUploader uploader;
    /**
     * Created on the thread that constructs the activity, which is the main thread, so runnables
     * posted from OkHttp's background callbacks run where toasts can be shown.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The uploader is given this activity as its callback and initialised here, before the
        // register button can start an upload.
        uploader = new OssUploader(getApplicationContext(), this);
        uploader.initClient(getApplicationContext());

        setContentView(R.layout.fx_activity_register);
        // 用户名
        usernameInput = (EditText) findViewById(R.id.et_username);
        // 手机
        phoneInput = (EditText) findViewById(R.id.et_usertel);
        // 用户邀请码
        inviteCodeInput = (EditText) findViewById(R.id.et_use_invite_code);
        // 密码
        passwordInput = (EditText) findViewById(R.id.et_password);
        // 确认密码
        confirmPasswordInput = (EditText) findViewById(R.id.et_password2);
        // 生日
        birthdayView = (TextView) findViewById(R.id.et_birthday);
        // datePicker is built at the end of onCreate by initDatePicker; this listener can only
        // fire after onCreate returns, so the picker exists by then. The view passed to show comes
        // back as v in onTimeSelect, which writes the date into it.
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              datePicker.show(birthdayView);
            }
        });

        // Each field gets its own watcher, but every watcher re-checks all fields, so any edit
        // refreshes the button state.
        usernameInput.addTextChangedListener(new FormWatcher());
        phoneInput.addTextChangedListener(new FormWatcher());
        inviteCodeInput.addTextChangedListener(new FormWatcher());
        passwordInput.addTextChangedListener(new FormWatcher());
        confirmPasswordInput.addTextChangedListener(new FormWatcher());

        registerButton = (Button) findViewById(R.id.btn_register);
        agreementView = (TextView) findViewById(R.id.tv_xieyi);
        hidePasswordIcon = (ImageView) findViewById(R.id.iv_hide);
        hidePassword2Icon = (ImageView) findViewById(R.id.iv_hide2);
        showPasswordIcon = (ImageView) findViewById(R.id.iv_show);
        showPassword2Icon = (ImageView) findViewById(R.id.iv_show2);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        tempPhotoView = (ImageView) findViewById(R.id.iv_temp_photo);
        tempPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });

        // Any exception here, for example when getExternalFilesDir returns null, is swallowed and
        // leaves headImageDir null.
        try {
            headImageDir = getExternalFilesDir(null).getCanonicalPath() + "/headImage/";
            File file = new File(headImageDir);
            // mkdirs is attempted only when nothing exists at the path, and its return value is
            // not checked.
            if  (!file .exists()  && !file .isDirectory())
            {
                file.mkdirs();
            }
        }
        catch (Exception e) {
        }

        // <font>定义字体属性</font> <u>定义下划线属性</u>
        String linkString = "<font color=\"#AAAAAA\">点击上面的\"注册\"按钮,即表示你同意</font>"
                + "<u><font color=\"#576B95\">《示例软件许可及服务协议》</font></u>";
        // Html.fromHtml turns the font and underline tags into styled spans; no click handling is
        // attached to this text here.
        agreementView.setText(Html.fromHtml(linkString));

        // 点击后显示密码
        hidePasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed icon is hidden and its partner shown, and the partner's listener
                // undoes this step, so each icon pair works as a toggle for one password field.
                hidePasswordIcon.setVisibility(View.GONE);
                showPasswordIcon.setVisibility(View.VISIBLE);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // 光标移动到末尾
                CharSequence text = passwordInput.getText();
                // The check guards the cast before the selection is set at text.length(); if the
                // text is not Spannable, the cursor is left where it was.
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        hidePassword2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as for the first password field, applied to the confirm field with
                // its own icon pair.
                hidePassword2Icon.setVisibility(View.GONE);
                showPassword2Icon.setVisibility(View.VISIBLE);
                confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // 光标移动到末尾
                CharSequence text = confirmPasswordInput.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        // 点击后隐藏密码
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverse of the toggle: the text is masked again with
                // PasswordTransformationMethod, and the hide icon comes back.
                showPasswordIcon.setVisibility(View.GONE);
                hidePasswordIcon.setVisibility(View.VISIBLE);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // 光标移动到末尾
                CharSequence text = passwordInput.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        showPassword2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword2Icon.setVisibility(View.GONE);
                hidePassword2Icon.setVisibility(View.VISIBLE);
                confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // 光标移动到末尾
                CharSequence text = confirmPasswordInput.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        // The photo view and the placeholder tempPhotoView both open the same dialog; the
        // placeholder is made invisible once a cropped photo is shown.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarDialog();
            }
        });

        //点击注册按钮
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the password match is checked here, because FormWatcher already disables
                // the button while required fields are empty. Values are trimmed, so "abc " and
                // "abc" count as equal. On a match, registration waits for the avatar upload
                // instead of posting directly.
                if(!passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())){
                    Toast toast = Toast.makeText(getApplicationContext(), "密码输入不一致！", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    uploadHeadImage();
                }
            }
        });

        // 性别
        sexMenu = (DropDownMenu) findViewById(R.id.userSexDropDownMenu);
        // A single menu column holds the two sex labels; the setters that follow only style the
        // menu, its check icon and its arrows.
        sexMenu.setmMenuCount(1);
        sexMenu.setmShowCount(6);
        sexMenu.setShowCheck(true);
        sexMenu.setmMenuTitleTextSize(16);
        sexMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        sexMenu.setmMenuListTextSize(16);
        sexMenu.setmMenuListTextColor(Color.BLACK);
        sexMenu.setmMenuBackColor(Color.WHITE);
        sexMenu.setmMenuPressedBackColor(Color.WHITE);
        sexMenu.setmMenuPressedTitleTextColor(Color.BLACK);
        sexMenu.setmCheckIcon(R.drawable.ico_make);
        sexMenu.setmUpArrow(R.drawable.arrow_up);
        sexMenu.setmDownArrow(R.drawable.arrow_down);
        sexMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
        sexMenu.setmMenuListSelectorRes(R.color.white);
        sexMenu.setmArrowMarginTitle(20);
        sexMenu.setShowDivider(true);

        sexMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
            @Override
            public void onSelected(View view, int row, int column) {
                Log.i("MainActivity", "select " + column + " column and " + row + " row");
                // row indexes the single column's list, so it maps straight into sexValues.
                gender = sexValues[row];
            }
        });

        // The list holds one array per menu column; sexLabels is its only entry, matching
        // setmMenuCount(1).
        List<String[]> items = new ArrayList<>();
        items.add(sexLabels);

        sexMenu.setmMenuItems(items);

        // 出生日期
        initDatePicker();
    }

    // 注册
    private void register(String username, String password, String mobile, String gender, String lastName, String secretCode, long millSeconds) {
        // A new OkHttpClient is created for each call, and enqueue is asynchronous, so this method
        // returns before the server answers.
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestJson = new JSONObject();

        // firstName is always sent empty. lastName carries what onAllUploaded passes in, which is
        // the username text. birthday is sent as the long millisecond value.
        requestJson.put("avatar", avatarUrl);
        requestJson.put("firstName", "");
        requestJson.put("gender", gender);
        requestJson.put("lastName", lastName);
        requestJson.put("mobile", mobile);
        requestJson.put("password", password);
        requestJson.put("secretCode", secretCode);
        requestJson.put("username", username);
        requestJson.put("birthday", millSeconds);

        RequestBody requestBody = RequestBody.create(JSON, requestJson.toString());

        // The endpoint is the ApiClient base URL plus /users, posted with the JSON body as UTF-8
        // application/json.
        String url = ApiClient.getBaseUrl() + "/users";

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // Both callbacks run off the main thread, so every toast is posted through handler.
        client.newCall(request).enqueue(new Callback() {

            //请求失败执行的方法
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("register exception", e.getMessage());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "注册失败，请检查网络设置是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }

            //请求成功执行的方法
            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful is true for HTTP 2xx codes; any other status, such as 409 or 500,
                // takes the else branch and shows a generic failure toast.
                if (response.isSuccessful()) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast=Toast.makeText(getApplicationContext(), "注册成功！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                    // The toast uses the application context, so it can still appear after finish
                    // closes this screen.
                    finish();
                }
                else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast=Toast.makeText(getApplicationContext(), "注册失败，请稍候再试!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Built once by initDatePicker and reused for every birthday click.
     */
    private TimePickerView datePicker;
    private void initDatePicker()
    {
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        Calendar selectedDate = Calendar.getInstance();
        // The selected date starts at the current time, and the start and end calendars bound the
        // dates the wheels allow.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1940, 11, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2019, 11, 28);
        //时间选择器
        datePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
           @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The picker hands back the view given to show(), which here is always
                // birthdayView, so the cast to TextView holds.
                TextView tv = (TextView)v;
                tv.setText(formatDate(date));
            }
        })
        .setType(new boolean[]{true, true, true, false, false, false})//只显示年月日
                .setLabel("年","月","日","","","")
                .setTitleText("日期选择")
                .isCenterLabel(false)
                .setDividerColor(0xFF444444)
                .setContentSize(18)
                .setDate(selectedDate)
                .setRangDate(startDate,endDate)//起始终止年月日设定
                .setBackgroundId(0x00FFFFFF)
                .setDecorView(null)
                .build();

    }

    /**
     * Produces zero-padded yyyy-MM-dd text, for example 03 for March and 05 for the fifth day.
     * onAllUploaded passes this same text to DateUtils.dateToMillis.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Options are chosen by position. Option 0 opens the camera (request 1), and option 1 opens
     * the image gallery (request 2). Both create a fresh temp path first, because the crop step
     * writes its output there.
     */
    private void showAvatarDialog(){
        BottomDialog bottomDialog = BottomDialog.newInstance("添加头像", new String[]{"拍照", "照片库"});
        bottomDialog.show(getSupportFragmentManager(),"dialog");
        bottomDialog.setOnOptionSelectedListener(new BottomDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                switch (position)
                {
                    case 0:
                        createTempPhotoPath();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image to tempPhotoPath, and onActivityResult
                        // then crops that same file.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        createTempPhotoPath();
                        // The gallery returns the chosen image as a URI in the result intent, so
                        // no output path is passed here.
                        Intent pickIntent =new Intent(Intent.ACTION_PICK,null);
                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                        startActivityForResult(pickIntent, 2);
                        break;
                }
            }
        });

    }

    private void createTempPhotoPath()
    {
        // Builds <random>_<millis>.jpg under headImageDir. The random part is Math.random scaled
        // to 0..Integer.MAX_VALUE and rounded, and together with the timestamp it makes reuse of
        // an old file name unlikely.
        tempPhotoPath = Long.toString(Math.round(Math.random()*Integer.MAX_VALUE))
                +"_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        tempPhotoPath = headImageDir + tempPhotoPath;
    }

    /**
     * Asks an external crop activity for a 1:1 JPEG of outputSize by outputSize pixels. Because
     * return-data is false, the image is written to tempPhotoPath instead of coming back in the
     * intent. The result arrives with request code 3.
     */
    private void cropImage(Uri uri, int outputSize){
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", outputSize);
        cropIntent.putExtra("outputY",outputSize);
        cropIntent.putExtra("return-data", false);

        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));//输出路径

        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//输出格式
        //去除人脸识别
        cropIntent.putExtra("noFaceDetection", true);
        startActivityForResult(cropIntent, 3);
    }

    /**
     * Wraps the single cropped photo path in a list and starts the upload. The uploader's
     * callbacks, not this method, go on to registration.
     */
    public void uploadHeadImage(){
        List<String> photoPaths = new ArrayList<String>();
        photoPaths.add(photoPath);
        uploader.uploadFiles(photoPaths, true);
    }

    @Override
    public void onUploaded(String ossUrl) {
        // Each report overwrites avatarUrl, so if several arrive, the last one is sent.
        avatarUrl = ossUrl;
    }

    /**
     * Runs when the uploader reports that all files are done, and is the only caller of register.
     * It reads the form at that moment, so edits made during the upload are included.
     */
    @Override
    public void onAllUploaded() {
        // 用户名
        String username = usernameInput.getText().toString().trim();
        // 手机
        String mobile = phoneInput.getText().toString().trim();
        // 性别
        String sex = gender.trim();
        // 昵称
        String lastName = usernameInput.getText().toString().trim();
        // 用户邀请码
        String inviteCode = inviteCodeInput.getText().toString().trim();
        // 密码
        String password = passwordInput.getText().toString().trim();
        // 出生日期
        long millSeconds = DateUtils.dateToMillis(birthdayView.getText().toString());

        register(username, password, mobile, sex, lastName, inviteCode, millSeconds);
    }

    @Override
    @SuppressLint("SdCardPath")
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Cancelled or failed results are ignored, including the super call.
        if (resultCode == RESULT_OK)
        {
            // Request codes chain together: 1 (camera) and 2 (gallery) both lead to cropImage, and
            // 3 (crop) loads the cropped result.
            Bitmap bmp = null;
            switch(requestCode)
            {
                case 1:
                    // The crop reads, then overwrites, the same temp file the camera wrote. 80 dp
                    // becomes device pixels, for example 160 px at density 2.0.
                    cropImage(Uri.fromFile(new File(tempPhotoPath)), dpToPx(80));
                    break;
                case 2:
                    // A gallery pick delivers the chosen image URI in data; if the intent is null,
                    // no crop starts.
                    if(data != null){
                        cropImage(data.getData(), dpToPx(80));
                    }
                    break;
                case 3:
                    // Decodes the cropped file for display and records its path as photoPath,
                    // which uploadHeadImage later sends. The placeholder is hidden so the photo
                    // shows.
                    bmp = BitmapFactory.decodeFile(tempPhotoPath);
                    tempPhotoView.setVisibility(View.INVISIBLE);
                    photoView.setImageBitmap(bmp);
                    photoPath = tempPhotoPath;
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private int dpToPx(int dp)
    {
        // applyDimension multiplies dp by the display density, and the cast truncates, so 80 dp at
        // density 1.5 gives 120 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public  void back(View view) {
        this.finish();
    }

    // 表单输入变化时更新注册按钮状态
    class FormWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 用户名
            boolean usernameLengthOk = usernameInput.getText().length() > 0;
            // 手机
            boolean mobileLengthOk = phoneInput.getText().length() > 0;

            // 密码
            boolean passwordLengthOk = passwordInput.getText().length() > 0;

            // 昵称
            boolean lastNameLengthOk = usernameInput.getText().length() > 0;

            // 用户邀请码
            boolean inviteCodeOk = inviteCodeInput.getText().length() > 0;

            // 性别
            boolean genderOk = gender.length() > 0;

            // 确认密码
            boolean confirmPasswordOk = confirmPasswordInput.getText().length() > 0;

            // 出生日期
            boolean birthdayOk = birthdayView.getText().length() > 0;


            // Non-short-circuit & evaluates every flag. The button is enabled only when all of
            // these checks pass, so an empty invite code keeps it disabled.
            boolean result = usernameLengthOk & mobileLengthOk & passwordLengthOk
                    & lastNameLengthOk & inviteCodeOk & genderOk
                    & birthdayOk;


            if(result) {
                registerButton.setEnabled(true);
            } else {
                registerButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
