/*
 * Collects a child's name, gender, birthday, join date and ID card number, lets the user take or
 * pick an avatar and a portrait, crops and uploads them, and returns every value to the caller.
 * When the launching intent carries a "student" bundle, the form is prefilled and the stored image
 * URLs are kept unless a new image replaces them. The create button checks the text fields, parses
 * both dates to milliseconds, shows a progress dialog and starts the upload. The upload callbacks
 * route each returned URL by whether it contains "big", and onAllUploaded packs the result intent
 * and finishes. imageType and tempImagePath are shared state set when an image view is tapped and
 * read through the camera or gallery, crop and result steps, so only one image can be in progress
 * at a time.
 */
package com.sydafen.app.main.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.jayfang.dropdownmenu.DropDownMenu;
import com.jayfang.dropdownmenu.OnMenuSelectedListener;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ImageLoader2;
import com.sydafen.app.main.image.ImageSaver;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.main.widget.BottomDialog;
import com.sydafen.app.utils.SstTokenManager;
import com.kevin.crop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the uploader, saver and token manager callbacks, so each of those helpers reports
 * back to this activity.
 */
public class CreateKidActivity extends KDevBaseActivity implements OssUploader.UploadCallback, ImageSaver.SaveListener, SstTokenManager.TokenCallback {

    private ImageLoader2 imageLoader;
    private SstTokenManager sstTokenManager;
    private ImageSaver imageSaver;
    private OssUploader imageUploader;
    /**
     * Ends with "/headImage/" under the app's external files directory; generated file names are
     * appended directly, so the trailing slash is required.
     */
    private String headImageDir;

    private EditText userNameEdit;
    private TextView joinTimeText;
    private TextView birthdayText;
    private EditText cardIdEdit;
    private Button joinTimeButton;
    private Button birthdayButton;

    private Button createButton;

    private TimePickerView birthdayPicker;
    private TimePickerView joinTimePicker;

    /**
     * selectedYear, selectedMonth and selectedDay start at today and seed both DatePickerDialogs;
     * the month is zero-based as in Calendar, so the text updaters add one.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private DropDownMenu sexMenu;
    /**
     * Both millisecond values are filled only when the create button passes validation, and each
     * falls back to the current time if its text cannot be parsed.
     */
    private long birthdayMillis;
    private long joinTimeMillis;
    private ProgressDialog progressDialog;
    private ImageView avatarView;
    private ImageView portraitView;
    /**
     * genderLabels and genderValues are parallel arrays: the drop-down row index picks from
     * genderValues, so their order must stay the same.
     */
    private final String [] genderLabels = {"男 孩", "女 孩"};
    private final String [] genderValues = {"MALE", "FEMALE"};
    /**
     * Defaults to "MALE", the value of row 0, so a user who never opens the menu still sends a
     * gender.
     */
    private String gender = "MALE";
    /**
     * avatarPath and portraitPath are set only after a finished crop; while they are null,
     * uploadImages leaves that image out.
     */
    private String avatarPath;
    private String portraitPath;
    /**
     * 0 means the avatar and 1 the portrait; it is set before the source dialog opens and decides
     * the file name, crop size and target view.
     */
    private int imageType;
    private String tempImagePath = "";
    private final int firstOption = 1;
    private final int secondOption = 2;
    /**
     * Stays 0 unless a "student" bundle supplies it, and is returned unchanged in the result
     * intent.
     */
    private int kidId;
    private Handler handler = new Handler();
    /**
     * savedAvatar and savedPortrait hold URLs from the bundle, avatarUrl and portraitUrl hold URLs
     * from this upload; the empty string means none, and onAllUploaded picks between them.
     */
    private String savedAvatar = "";
    private String savedPortrait = "";
    private String avatarUrl = "";
    private String portraitUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_kid);
        imageLoader = new ImageLoader2(getApplicationContext());

        //初始化 picker
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        //初始化oss 上传
        imageUploader = new OssUploader(getApplicationContext(), this);
        // Set up before any upload can run, since uploads start only from the create button.
        imageUploader.useHeadBucket();
        imageSaver = new ImageSaver(getApplicationContext(), this);

        try {
            //初始化保存头像路径
            headImageDir = getExternalFilesDir(null).getCanonicalPath() + "/headImage/";
            File headImageDirFile = new File(headImageDir);
            // The camera and the cropper write into this directory, so it must exist before either
            // runs.
            if(!headImageDirFile.exists())
                headImageDirFile.mkdirs();
        }catch(Exception ex){

        }
        /** 获取 用户 昵称文本框 */
        userNameEdit = (EditText)findViewById(R.id.et_userName);
        /** 获取 入职时间文本 */
        joinTimeText = (TextView)findViewById(R.id.kidJoinTimeTv);

        /** 获取 入职时间 按钮 */
        joinTimeButton = (Button)findViewById(R.id.invite_joinTime_Button);
        joinTimeButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                // The picker receives the text view, and its select callback casts that view to
                // TextView and writes the formatted date into it.
                joinTimePicker.show(joinTimeText);
            }
        });
        /** 获取 生日文本 */
        birthdayText = (TextView)findViewById(R.id.kidBirthdayTv);
        /** 获取 身份证文本框 */
        cardIdEdit = (EditText)findViewById(R.id.et_kid_cardid);
        /** 获取 生日按钮 */
        birthdayButton = (Button)findViewById(R.id.birthday_Button);
        birthdayButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                birthdayPicker.show( birthdayText);
            }
        });

        /** 获取 设置 按钮 */
        createButton = (Button)findViewById(R.id.btn_createKidButton);
        createButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                String userName = userNameEdit.getText().toString();
                String joinTime = joinTimeText.getText().toString();
                String birthday = birthdayText.getText().toString();
                String cardId = cardIdEdit.getText().toString();

                // getText().toString() gives an empty string for an empty field, so the length
                // checks are what reject it; gender is not checked because it always has a value,
                // and images are optional.
                if(userName==null||userName.length()<=0||birthday==null||birthday.length()<=0||
                        joinTime==null||joinTime.length()<=0||cardId==null||cardId.length()<=0){
                    Toast toast = Toast.makeText(getApplicationContext(), "请先补全以上数据!", Toast.LENGTH_SHORT);
                    //设置 Toast.显示位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    //显示
                    toast.show();
                    return;
                }

                Log.d("AddKidActivity", "date is:" + joinTimeText.getText());
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                String joinTimeStr = joinTimeText.getText().toString();
                // Both times default to now; if parsing throws partway, the value already parsed
                // is kept and the other stays at the current time.
                joinTimeMillis = System.currentTimeMillis();
                String birthdayStr = birthdayText.getText().toString();
                birthdayMillis = joinTimeMillis;
                try
                {
                    // A text such as "2019-09-01" parses to midnight of that day in the device's
                    // time zone.
                    Date joinDate  = simpleDate.parse(joinTimeStr);
                    joinTimeMillis = joinDate.getTime();

                    Date birthDate  = simpleDate.parse(birthdayStr);
                    birthdayMillis = birthDate.getTime();

                    Log.d("InviteTeacherActivity","join time:" + joinTimeMillis);
                }catch (Exception ex)
                {

                }
                // Touches outside cannot cancel it; it is dismissed by onUploadFailed,
                // onAllUploaded or onDestroy.
                progressDialog = new ProgressDialog(CreateKidActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("正在上传数据，请稍候...");
                progressDialog.show();

                // Text fields are read again only in onAllUploaded, so edits made while uploading
                // go into the result.
                uploadImages();
                Log.d("add class kid", "add operator");
            }
        });

        /** 获取 性别 下拉菜单 */
        sexMenu = (DropDownMenu) this.findViewById(R.id.kidSexDropDownMenu);

        sexMenu.setmMenuCount(1);
        sexMenu.setmShowCount(6);
        sexMenu.setShowCheck(true);
        sexMenu.setmMenuTitleTextSize(16);
        sexMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        sexMenu.setmMenuListTextSize(16);
        sexMenu.setmMenuListTextColor(Color.BLACK);
        sexMenu.setmMenuBackColor(Color.alpha(0));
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
            public void onSelected(View v, int rowIndex, int columnIndex) {
                Log.i("MainActivity", "select " + columnIndex + " column and " + rowIndex + " row");
                // Row 0 maps to "MALE" and row 1 to "FEMALE"; only one column exists, so
                // columnIndex is only logged.
                gender = genderValues[rowIndex];

            }
        });

        // init menu items
        List<String[]> menuItems = new ArrayList<>();
        // One array gives the single column declared by setmMenuCount(1).
        menuItems.add(genderLabels);

        sexMenu.setmMenuItems(menuItems);

        avatarView = (ImageView)this.findViewById(R.id.kid_create_image);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageType must be set before the dialog, because generateImagePath and the crop
                // step read it.
                imageType =0;
                showImageSourceDialog();
            }
        });
        portraitView = (ImageView)this.findViewById(R.id.kid_create_kimage);
        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageType =1;
                showImageSourceDialog();
            }
        });



//初始化控件
        Bundle bundle = getIntent().getBundleExtra("student");
        // A present bundle means an existing child is being edited; without one, every field
        // starts empty and kidId stays 0.
        if (bundle!=null){
             kidId = bundle.getInt("kidId");
            String gender = bundle.getString("gender");
            // The bundle must contain "gender", since equals is called on it; any value other than
            // "MALE" shows the girl label.
            String genderLabel = (gender.equals("MALE"))?"男 孩":"女 孩";
            this.gender = gender;
            sexMenu.setDefaultMenuTitle(new String[]{genderLabel});
            String avatar =  bundle.getString("avatar");

            // The literal string "false" counts as no avatar here; a kept savedAvatar is returned
            // when no new avatar is uploaded.
            if(avatar!=null && avatar.length()>0 && !avatar.equals("false")){
                savedAvatar = avatar;
                loadImage(avatarView, avatar);
            }

            userNameEdit.setText(bundle.getString("name"));
            birthdayText.setText(bundle.getString("birthday"));
             joinTimeText.setText(bundle.getString("joinTime"));
            cardIdEdit.setText(bundle.getString("cardNo"));
            String portrait =   bundle.getString("portrait");
            // Only a null or empty portrait is skipped here; there is no "false" check.
            if(portrait!=null && portrait.length()>0){
                savedPortrait = portrait;
                loadPortrait(portraitView, portrait);
            }
        }
        sstTokenManager = new SstTokenManager(getApplicationContext(), this);

        // The token callback, onTokenReady, takes no action, so nothing in this activity waits for
        // the refresh.
        sstTokenManager.refreshIfExpired();
        //初始化picker
        initBirthdayPicker();
        initJoinTimePicker();
    }

    @Override
    public void onTokenReady() {

    }

    /**
     * Uses the cached bitmap when there is one; otherwise loads at 160 by 160, the avatar crop
     * size, and sets it from the callback only if the bitmap is non-null.
     */
    private void loadImage(final ImageView view, String avatar) {
        final Bitmap thumbBitmap = imageLoader.getCachedBitmap(avatar);
        if(thumbBitmap==null){
            imageLoader.loadBitmap(avatar,  160,  160, new ImageLoader2.ImageLoadCallback() {
                @Override
                public void onImageLoader(final Bitmap bitmap) {
                    if(view!=null && bitmap!=null)
                        view.setImageBitmap(bitmap);
                }
            });
        }else{
            view.setImageBitmap(thumbBitmap);
        }
    }

    /**
     * Same flow as loadImage, but at 300 by 400, the size the portrait crop produces.
     */
    private void loadPortrait(final ImageView view, String avatar) {
        final Bitmap thumbBitmap = imageLoader.getCachedBitmap(avatar);
        if(thumbBitmap==null){
            imageLoader.loadBitmap(avatar, 300, 400, new ImageLoader2.ImageLoadCallback() {
                @Override
                public void onImageLoader(final Bitmap bitmap) {
                    if(view!=null && bitmap!=null)
                        view.setImageBitmap(bitmap);
                }
            });
        }else{
            view.setImageBitmap(thumbBitmap);
        }
    }

    /**
     * Decodes the saved file and always shows it in the avatar view, whatever imageType is.
     */
    @Override
    public void onImageSaved(final String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        avatarView.setImageBitmap(bitmap);
    }

    private void  showImageSourceDialog(){
        final BottomDialog dialog =
              BottomDialog.newInstance("添加头像", new String[] { "拍照", "照片库" });
        dialog.show(getSupportFragmentManager(), "dialog");
        // Index 0 opens the camera with request code 1 and index 1 the gallery with request code
        // 2; any other index does nothing.
        dialog.setOnOptionSelectedListener((index) -> {

            switch(index){
                case 0:
                    //获取系统时间初始化为缓存头像名称
                    generateImagePath();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to tempImagePath, which
                    // request code 1 then crops in place.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempImagePath)));
                    startActivityForResult(intent, 1);
                    break;
                case 1:
                    //初始化路径
                    generateImagePath();
                    // The gallery returns its own Uri, but generateImagePath still runs first
                    // because the crop writes its output to tempImagePath.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pickIntent, 2);
                    break;
                default:
            }
        });
    }

    /**
     * With a random part of 12345 and a time of 1000, a portrait gets headImageDir +
     * "big_12345_1000.jpg" and an avatar headImageDir + "12345_1000.jpg"; the "big" marker is what
     * onUploaded looks for in a returned URL.
     */
    private void generateImagePath() {
        //获取随机数
        final String randomValue = Long.toString( Math.round(Math.random() * Integer.MAX_VALUE));
        long time = Calendar.getInstance().getTimeInMillis();
        if(imageType==1){
            tempImagePath = "big_" + randomValue +"_"+ time +".jpg";
            tempImagePath =  headImageDir + tempImagePath;
        }else {
            tempImagePath = randomValue + "_" + time + ".jpg";
            tempImagePath = headImageDir + tempImagePath;
        }
    }

    @Override
    @SuppressLint("SdCardPath")
    public void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
        // A cancelled camera, gallery or crop result returns here, leaving the previous image and
        // path unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // The camera wrote to tempImagePath, so that file is the crop source; avatars crop
                // to 160 by 160 and portraits to 300 by 400.
                if(imageType==0)
                    cropImage(Uri.fromFile(new File(tempImagePath)),160,160);
                else
                    cropImage(Uri.fromFile(new File(tempImagePath)),300,400);
                break;
            case 2:
                // The gallery result carries the chosen image's Uri in its data.
                if (imageReturnedIntent != null) {
                    if(imageType==0)
                        cropImage(imageReturnedIntent.getData(),160,160);
                    else
                        cropImage(imageReturnedIntent.getData(),300,400);
                }
                break;
            case UCrop.RESULT_ERROR:
                handleCropError(imageReturnedIntent);
                break;
            case UCrop.REQUEST_CROP:
                // The cropped file sits at tempImagePath; this is the only place avatarPath and
                // portraitPath are set, so an image is uploaded only after a finished crop.
                Bitmap bitmap = BitmapFactory.decodeFile(tempImagePath);
                if(imageType==0)
                    avatarView.setImageBitmap(bitmap);
                else
                    portraitView.setImageBitmap(bitmap);
                if (imageType==0)
                    avatarPath = tempImagePath;
                else
                    portraitPath =  tempImagePath;
                break;
            default:
                break;
        }
        // Forwarded after handling so the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }



    private void handleCropError(Intent result) {
        // With a throwable, its message is shown long; otherwise a generic short message is shown.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("ModifyMyInfo", "handleCropError: ", cropError);
            Toast.makeText(getApplicationContext(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The aspect ratio is 1 to 1 for the avatar and 0.75 to 1 for the portrait, matching 300 by
     * 400, and the maximum result size caps the output at the requested width and height.
     */
    public void cropImage(Uri srcUri, int width, int height)
    {
        float currentWidthRatio = 1f;
        if(imageType==1)
            currentWidthRatio = 300f/400f;
        // The crop destination is tempImagePath itself, so a camera shot is overwritten in place
        // by its cropped version. The UCrop.REQUEST_CROP case in onActivityResult reads that same path.
        UCrop
                .of(srcUri, Uri.fromFile(new File(tempImagePath)))
                .withAspectRatio(currentWidthRatio,1 )
                .withMaxResultSize(width,height)
                .withTargetActivity(CropActivity.class)
                .start(this);
    }

    public void uploadImages()
    {
        // Paths go in avatar first, then portrait; a missing image is left out, so the list can
        // hold zero, one or two paths.
        List<String> imagePaths = new ArrayList<>();
        if(avatarPath != null && avatarPath.length()>0)
        {
            imagePaths.add(avatarPath);
        }
        if(portraitPath != null && portraitPath.length()>0)
        {
            imagePaths.add(portraitPath);
        }
        imageUploader.uploadFiles(imagePaths, true);
    }

    @Override
    public void onUploaded(String imageUrl) {
        // Called once per uploaded file; a URL containing "big" goes to portraitUrl and any other
        // to avatarUrl.
        if(imageUrl.contains("big"))
            this.portraitUrl = imageUrl;
        else
            this.avatarUrl = imageUrl;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onUploadFailed() {
        // Only closes the dialog, leaving the form open so the user can press create again; it
        // checks isFinishing and isShowing first.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAllUploaded() {
        final Intent intent = new Intent();
        // A new URL wins; if there is none but a saved URL exists, the saved one is returned.
        // Editing with savedAvatar "a" and no new avatar returns "a"; with neither, an empty
        // string is returned.
        if(avatarUrl.length()>0 || savedAvatar.length()<=0)
            intent.putExtra("avatar", avatarUrl);
        else
            intent.putExtra("avatar", savedAvatar);

        if(portraitUrl.length()>0 || savedPortrait.length()<=0)
            intent.putExtra("portrait", portraitUrl);
        else
            intent.putExtra("portrait", savedPortrait);

        intent.putExtra("kidId",kidId);
            // Both dates are sent as decimal strings of epoch milliseconds, not as the displayed
            // text.
            intent.putExtra("birthday", birthdayMillis + "");
        intent.putExtra("joinTime",joinTimeMillis + "");
        intent.putExtra("name", userNameEdit.getText().toString());
        intent.putExtra("gender", gender);
        intent.putExtra("cardNo",cardIdEdit.getText().toString());
        // The result code is 2, not RESULT_OK, so the caller must compare against 2.
        this.setResult(2,intent);

        if(progressDialog!=null)
            progressDialog.dismiss();

        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Id 1 builds the dialog with birthdayDateListener and id 2 with joinTimeDateListener,
        // both starting at the selected date; any other id returns null.
        switch(id) {
            case 1:
                dialog = new DatePickerDialog(this,
                        birthdayDateListener,
                        selectedYear, selectedMonth, selectedDay);
                break;
            case 2:
                dialog = new DatePickerDialog(this,
                        joinTimeDateListener,
                        selectedYear, selectedMonth, selectedDay);
                break;
        }
        return dialog;
    }

    /** 点击确定时的回调函数 */
    private DatePickerDialog.OnDateSetListener birthdayDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view,
                                      int year,
                                      int month,
                                      int day) {
                    // Stores the chosen date and then renders it through updateJoinTimeText.
                    selectedYear = year;
                    selectedMonth = month;
                    selectedDay = day;
                    updateJoinTimeText();
                }
            };

    /** 点击确定时的回调函数 */
    private DatePickerDialog.OnDateSetListener joinTimeDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view,
                                      int year,
                                      int month,
                                      int day) {
                    // Stores the chosen date and then renders it through updateBirthdayText.
                    selectedYear = year;
                    selectedMonth = month;
                    selectedDay = day;
                    updateBirthdayText();
                }
            };

    /** 将日期呈现给用户 */
    public void updateJoinTimeText() {
        // Month 2, day 5 of year 2000 becomes "2000-3-5 ": no zero padding and a trailing space.
        joinTimeText.setText(new StringBuffer()
                .append(selectedYear).append("-")
                .append(selectedMonth+1).append("-")
                .append(selectedDay).append(" "));
    }

    /** 将日期呈现给用户 */
    public void updateBirthdayText() {
        // Uses the same format as updateJoinTimeText, but writes to the birthday text.
        birthdayText.setText(new StringBuffer()
                .append(selectedYear).append("-")
                .append(selectedMonth+1).append("-")
                .append(selectedDay).append(" "));
    }

    /**
     * The range runs from the fixed start calendar to the last day of next year, and the picker
     * opens on the current date.
     */
    private void initBirthdayPicker() {
        //时间选择器
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        Calendar selectTime = Calendar.getInstance();

        // Month index 11 is December, because Calendar months count from 0. The range ends with
        // next year.
        startCalendar.set(1940, 11, 23);
        endCalendar.set(endCalendar.get(Calendar.YEAR) + 1, 11, 31);
        //时间选择器
        birthdayPicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                ((TextView)v).setText(formatDate(date));
            }
        })
                //年月日时分秒 的显示与否
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .setTitleText("日期选择").isCenterLabel(false).setDividerColor(0xFF444444)
                .setContentSize(18)
                .setDate(selectTime)
                .setRangDate(startCalendar, endCalendar)
                .setBackgroundId(0xffffff)
                .setDecorView(null)
                .build();
    }
    /**
     * Always zero-padded, so the 5th of March 2000 becomes "2000-03-05", the same pattern the
     * create button parses.
     */
    private String formatDate(Date date)
    {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDate.format(date);
    }
    /**
     * Built the same way as the birthday picker, with the same range and format.
     */
    private void initJoinTimePicker() {
        //时间选择器
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        Calendar selectTime = Calendar.getInstance();

        startCalendar.set(1940, 11, 23);
        endCalendar.set(endCalendar.get(Calendar.YEAR) + 1, 11, 31);
        //时间选择器
        joinTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                ((TextView)v).setText(formatDate(date));
            }
        })
                //年月日时分秒 的显示与否
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .setTitleText("日期选择").isCenterLabel(false).setDividerColor(0xFF444444)
                .setContentSize(18)
                .setDate(selectTime)
                .setRangDate(startCalendar, endCalendar)
                .setBackgroundId(0xffffff)
                .setDecorView(null)
                .build();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog left open by an unfinished upload so it is not kept on the destroyed
        // window.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }
}
