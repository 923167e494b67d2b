/*
 * Lets the signed-in user edit their username, gender, avatar and portrait, then saves them with a
 * PUT to the users API. Tapping either image sets cropMode (0 avatar, 1 portrait) and opens a
 * camera/gallery picker. The picked image goes through UCrop into tempImagePath, and the crop
 * result stores that path as avatarPath or portraitPath. Submit shows a progress dialog and hands
 * those paths to OssUploader; onUploaded records each returned URL and onAllUploaded sends the
 * profile. On success the cached User is updated, result code 2 is set with the avatar URL, and
 * the activity finishes. cropMode and tempImagePath are shared by the picker, crop and result
 * steps, so they must not change between starting an intent and receiving its result.
 */
package com.sydafen.app.main.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jayfang.dropdownmenu.DropDownMenu;
import com.jayfang.dropdownmenu.OnMenuSelectedListener;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageLoader2;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.widget.BottomDialog;
import com.sydafen.app.utils.SstTokenManager;
import com.kevin.crop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ModifyMyInfo extends KDevBaseActivity implements OssUploader.UploadCallback, SstTokenManager.TokenCallback {
    /**
     * Cached current user; it seeds the form in onCreate and is updated in place after a
     * successful save.
     */
    private User user;
    /**
     * URLs already stored for the user (avatarUrl, portraitUrl) and URLs returned by this
     * session's uploads (the new ones); an empty string means none, and submitUserInfo prefers a
     * new URL when it is set.
     */
    private String avatarUrl = "";
    private String portraitUrl = "";
    private String newAvatarUrl = "";
    private String newPortraitUrl = "";
    private EditText usernameInput, telInput;
    private Button submitButton;
    private OssUploader uploader;
    private ImageLoader2 imageLoader;

    private ImageView photoView;
    private ImageView tempPhotoView;
    private ImageView portraitView;

    /**
     * Directory under the app's external files where captured and cropped images are written; it
     * ends with a slash so file names can be appended directly.
     */
    private String headImageDir;
    /**
     * Full path of the current pick: the camera writes its photo here, and UCrop writes its output
     * here, so the same path serves as crop input and crop output.
     */
    private String tempImagePath = "";
    /**
     * Set only after a crop succeeds and null until then, so uploadSelectedImages skips any image
     * the user did not change.
     */
    private String avatarPath;
    private String portraitPath;

    private ProgressDialog progressDialog;
    private DropDownMenu sexMenu;

    /**
     * Created with the activity on the main thread; network callbacks post their toasts through
     * it.
     */
    private Handler handler = new Handler();
    /**
     * Parallel arrays: the menu row index picks both the shown label and the value sent to the
     * server.
     */
    private final String[] sexLabels = {"男士", "女士"};
    private final String[] sexValues = {"MALE", "FEMALE"};
    private String gender = "MALE";
    /**
     * 0 for the avatar, 1 for the portrait; it decides the file name prefix, crop ratio, maximum
     * size and which view shows the result.
     */
    private int cropMode;

    private SstTokenManager sstTokenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoader2(this.getApplicationContext());

        // The upload callbacks come back to this activity (onUploaded, onUploadFailed,
        // onAllUploaded).
        uploader = new OssUploader(this.getApplicationContext(), this);
        uploader.useHeadBucket();

        // Must be non-null, since its fields are read further down without checks.
        user = UserCache.getInstance().findCurrentUser();
        setContentView(R.layout.activity_modify_my_info);

        usernameInput = (EditText) findViewById(R.id.et_username);
        telInput = (EditText) findViewById(R.id.et_usertel);

        usernameInput.addTextChangedListener(new FormWatcher());

        submitButton = (Button) findViewById(R.id.btn_register);

        photoView = (ImageView) findViewById(R.id.iv_photo);

        tempPhotoView = (ImageView) findViewById(R.id.iv_temp_photo);
        tempPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the picker opens so that generateTempImagePath and the later crop
                // step know which image is being replaced.
                cropMode = 0;
                showPhotoPicker();
            }
        });

        portraitView = (ImageView) findViewById(R.id.p_create_kimage);
        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropMode = 1;
                showPhotoPicker();
            }
        });

        // Any exception is ignored, leaving headImageDir unset; mkdirs runs only when the
        // directory is missing.
        try {
            headImageDir = getExternalFilesDir(null).getCanonicalPath() + "/headImage/";
            File headImageDirFile = new File(headImageDir);
            if (!headImageDirFile.exists()) {
                headImageDirFile.mkdirs();
            }
        } catch (Exception ignored) {
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is made on every tap; it is dismissed by the HTTP callbacks,
                // onUploadFailed or onDestroy.
                progressDialog = new ProgressDialog(ModifyMyInfo.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("正在上传数据，请稍候...");
                progressDialog.show();

                // Images are uploaded first; the profile request is sent only from onAllUploaded.
                uploadSelectedImages();
            }
        });

        // One column of choices, holding just the two gender labels.
        sexMenu = (DropDownMenu) findViewById(R.id.userSexDropDownMenu);
        sexMenu.setmMenuCount(1);
        sexMenu.setmShowCount(6);
        sexMenu.setShowCheck(true);
        sexMenu.setmMenuTitleTextSize(16);
        sexMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        sexMenu.setmMenuListTextSize(16);
        sexMenu.setmMenuListTextColor(Color.BLACK);
        sexMenu.setmMenuPressedBackColor(Color.WHITE);
        sexMenu.setmMenuPressedTitleTextColor(Color.BLACK);
        sexMenu.setmMenuBackColor(Color.alpha(0));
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
                // Row index maps into sexValues, e.g. row 1 gives "FEMALE".
                gender = sexValues[row];
            }
        });

        List<String[]> items = new ArrayList<String[]>();
        items.add(sexLabels);

        sexMenu.setmMenuItems(items);

        usernameInput.setText(user.getUsername());
        telInput.setText(user.getMobile());

        String userSex = user.getGender();
        String sexLabel;

        // Any stored gender other than "MALE" is treated as female for the title and the default
        // images; getGender must not return null.
        if (userSex.equals("MALE")) {
            sexLabel = "男 士";
        } else {
            sexLabel = "女 士";
        }

        // Seeds gender from the stored value so that submitting without touching the menu keeps
        // it.
        gender = userSex;
        sexMenu.setDefaultMenuTitle(new String[]{sexLabel});

        String avatarUrl = user.getAvatar();
        // With a stored avatar, photoView loads it; otherwise the tappable placeholder gets a
        // default drawable chosen by gender.
        if (avatarUrl != null && avatarUrl.length() > 0) {
            this.avatarUrl = avatarUrl;
            loadAvatarImage(photoView, avatarUrl);
        } else {
            if (userSex.equals("MALE")) {
                tempPhotoView.setBackgroundResource(R.drawable.dads);
            } else {
                tempPhotoView.setBackgroundResource(R.drawable.moms);
            }
        }

        String portraitUrl = user.getPortrait();
        if (portraitUrl != null && portraitUrl.length() > 0) {
            this.portraitUrl = portraitUrl;
            loadPortraitImage(portraitView, portraitUrl);
        } else {
            if (userSex.equals("MALE")) {
                portraitView.setBackgroundResource(R.drawable.dad);
            } else {
                portraitView.setBackgroundResource(R.drawable.mom);
            }
        }

        // Refreshes the token if expired; onTokenReady does nothing with the result.
        sstTokenManager = new SstTokenManager(getApplicationContext(), this);
        sstTokenManager.refreshIfExpired();
    }

    @Override
    public void onTokenReady() {

    }

    /**
     * Enables submit only when the username is non-empty and gender is non-empty; the phone
     * field's value does not change the button state, and only the username field has this watcher
     * attached.
     */
    class FormWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean usernameReady = usernameInput.getText().length() > 0;
            boolean telReady = telInput.getText().length() > 0;
            usernameReady = usernameReady & usernameInput.getText().length() > 0;
            usernameReady = usernameReady & gender.length() > 0;

            if (usernameReady) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * On a cache hit the bitmap is shown at once; otherwise a placeholder is shown and a 160x160
     * load runs asynchronously, whose callback hides tempPhotoView and sets photoView.
     */
    private void loadAvatarImage(final ImageView view, String url) {
        Bitmap bitmap = imageLoader.getCachedBitmap(url);

        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.empty_photo);
            imageLoader.loadBitmap(url, 160, 160, new ImageLoader2.ImageLoadCallback() {
                @Override
                public void onImageLoader(Bitmap bitmap) {
                    if (view != null && bitmap != null) {
                        tempPhotoView.setVisibility(View.INVISIBLE);
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Same cache-then-load pattern as the avatar, at 400x300, and the result goes to the passed
     * view.
     */
    private void loadPortraitImage(final ImageView view, String url) {
        Bitmap bitmap = imageLoader.getCachedBitmap(url);

        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.empty_photo);
            imageLoader.loadBitmap(url, 400, 300, new ImageLoader2.ImageLoadCallback() {
                @Override
                public void onImageLoader(Bitmap bitmap) {
                    if (view != null && bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    private void submitUserInfo(final String username, String mobile, final String gender,
                                String nick) {

        // The stored password under "userPwd" (empty if absent) is encoded by TokenManager and
        // sent with the profile.
        SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String userPwd = userInfo.getString("userPwd", "");
        String token = TokenManager.getInstance().getToken();

        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject json = new JSONObject();
        // Example: avatarUrl "a" and newAvatarUrl "" send "a"; a new URL "b" sends "b"; both empty
        // sends "".
        if (newAvatarUrl.length() <= 0 && this.avatarUrl.length() > 0) {
            json.put("avatar", this.avatarUrl);
        } else {
            json.put("avatar", this.newAvatarUrl);
        }
        if (newPortraitUrl.length() <= 0 && this.portraitUrl.length() > 0) {
            json.put("portrait", this.portraitUrl);
        } else {
            json.put("portrait", this.newPortraitUrl);
        }
        json.put("gender", gender);
        json.put("mobile", "");
        json.put("password", TokenManager.getInstance().encodePassword(userPwd));
        json.put("secretCode", 0);
        json.put("username", username);

        RequestBody body = RequestBody.create(JSON, json.toString());

        // PUT to the base URL plus /api/users, with the session token as the Authorization header.
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/api/users")
                .put(body)
                .build();

        // OkHttp runs these callbacks off the main thread, which is why toasts go through
        // handler.post.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Codes 200 to 300 inclusive count as success.
                if (response.code() >= 200 && response.code() <= 300) {

                    // Updating the cached user in place lets other screens read the new values
                    // without fetching them again.
                    User user = UserCache.getInstance().findCurrentUser();

                    if (newAvatarUrl.length() > 0) {
                        user.setAvatar(newAvatarUrl);
                    }

                    if (newPortraitUrl.length() > 0) {
                        user.setPortrait(newPortraitUrl);
                    }

                    user.setUsername(username);
                    user.setGender(gender);

                    Intent data = new Intent();

                    if (newAvatarUrl.length() <= 0 && avatarUrl.length() > 0) {
                        data.putExtra("avatar", avatarUrl);
                    } else {
                        data.putExtra("avatar", newAvatarUrl);
                    }

                    // Result code 2 carries the avatar URL, chosen by the same rule as the request
                    // body.
                    setResult(2, data);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "修改成功！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                    ModifyMyInfo.this.finish();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "修改失败，请检查网络!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Log.e("modify exception", e.getMessage());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "注册失败，请检查网络设置是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * Option 0 opens the camera (request 1) and option 1 the gallery (request 2).
     */
    private void showPhotoPicker() {

        BottomDialog dialog = BottomDialog.newInstance("添加头像", new String[]{"拍照", "照片库"});

        dialog.show(getSupportFragmentManager(), "dialog");

        dialog.setOnOptionSelectedListener(new BottomDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {

                Intent intent;

                switch (position) {
                    case 0:

                        // A fresh path is made before the capture so the camera writes to a new
                        // file.
                        generateTempImagePath();

                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(tempImagePath)));

                        ModifyMyInfo.this.startActivityForResult(intent, 1);
                        break;

                    case 1:

                        // The gallery also needs a path, because the crop writes its output there.
                        generateTempImagePath();

                        intent = new Intent(Intent.ACTION_PICK,
                                null);

                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");

                        ModifyMyInfo.this.startActivityForResult(intent, 2);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds a unique file name from a random number between 0 and Integer.MAX_VALUE and the
     * current millis, e.g. "big_<random>_<millis>.jpg" for the portrait; onUploaded relies on that
     * "big" prefix.
     */
    private void generateTempImagePath() {
        String randomPart = Long.toString(Math.round(Math.random() * Integer.MAX_VALUE));
        long timestamp = Calendar.getInstance().getTimeInMillis();

        if (cropMode == 1) {
            tempImagePath = "big_" + randomPart + "_" + timestamp + ".jpg";
            tempImagePath = headImageDir + tempImagePath;
        } else {
            tempImagePath = randomPart + "_" + timestamp + ".jpg";
            tempImagePath = headImageDir + tempImagePath;
        }
    }

    /**
     * Uploads only the images cropped in this session, avatar first, then portrait.
     */
    public void uploadSelectedImages() {

        List<String> images = new ArrayList<String>();

        if (avatarPath != null && avatarPath.length() > 0) {
            images.add(avatarPath);
        }
        if (portraitPath != null && portraitPath.length() > 0) {
            images.add(portraitPath);
        }

        uploader.uploadFiles(images, true);
    }

    @Override
    public void onUploaded(String imageUrl) {
        // Portrait files are named with a "big_" prefix, avatars are not.
        if (imageUrl.contains("big")) {
            this.newPortraitUrl = imageUrl;
        } else {
            this.newAvatarUrl = imageUrl;
        }
    }

    /**
     * Dismisses the dialog only if the activity is still alive and the dialog is showing; no
     * profile request is sent.
     */
    @Override
    public void onUploadFailed() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends trimmed username, phone and gender, passing the username again as the nick argument.
     */
    @Override
    public void onAllUploaded() {
        submitUserInfo(usernameInput.getText().toString().trim(),
                telInput.getText().toString().trim(),
                gender.trim(), usernameInput.getText()
                        .toString().trim());
    }

    @SuppressLint("SdCardPath")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are dropped before any request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Camera result: crops the photo just written to tempImagePath, at 160x160 for the
            // avatar or 400x300 for the portrait.
            case 1:
                if (cropMode == 0) {
                    startCrop(Uri.fromFile(new File(tempImagePath)), 160, 160);
                } else {
                    startCrop(Uri.fromFile(new File(tempImagePath)), 400, 300);
                }
                break;
            case 2:
                // Gallery result: the chosen image's URI arrives in data.
                if (data != null) {
                    if (cropMode == 0) {
                        startCrop(data.getData(), 160, 160);
                    } else {
                        startCrop(data.getData(), 400, 300);
                    }
                }
                break;
            // Crop errors are routed to handleCropResult.
            case UCrop.RESULT_ERROR:
                handleCropResult(data);
                break;
            // UCrop has written its output to tempImagePath; it is shown in the matching view and
            // its path is kept for upload.
            case UCrop.REQUEST_CROP:
                Bitmap bitmap = BitmapFactory.decodeFile(tempImagePath);

                if (cropMode == 0) {
                    tempPhotoView.setVisibility(View.INVISIBLE);
                    photoView.setImageBitmap(bitmap);
                } else {
                    portraitView.setImageBitmap(bitmap);
                }

                if (cropMode == 0) {
                    avatarPath = tempImagePath;
                } else {
                    portraitPath = tempImagePath;
                }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The aspect ratio is 1:1 for the avatar and 1.3:1 for the portrait, and the output is capped
     * at the given width and height; the destination is always tempImagePath.
     */
    public void startCrop(Uri source, int width, int height) {
        float ratio = 1;

        if (cropMode == 1) {
            ratio = 1.3f;
        }

        UCrop.of(source, Uri.fromFile(new File(tempImagePath)))
                .withAspectRatio(ratio, 1)
                .withMaxResultSize(width, height)
                .withTargetActivity(CropActivity.class)
                .start(this);
    }

    /**
     * Shows the crop error's message if there is one, otherwise a generic failure toast.
     */
    private void handleCropResult(Intent result) {

        final Throwable cropError = UCrop.getError(result);

        if (cropError != null) {
            Log.e("ModifyMyInfo", "handleCropError: ", cropError);
            Toast.makeText(getApplicationContext(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void back(View v) {
        this.finish();
    }

    /**
     * Dismissing here keeps a still-showing dialog from outliving its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
