/*
 * Signs a user in with mobile number and password and sends them to a home screen chosen by role.
 * onCreate resets the shared TokenManager, wires the inputs and buttons, refills the fields from
 * default SharedPreferences and asks SstTokenManager to refresh if expired. The login button calls
 * login, which posts the credentials to the tokens endpoint. On a 200–300 reply it keeps the
 * Authorization header, caches the user and the first school's grades, and saves credentials and
 * school to preferences. It then calls loadSchoolInfo, which fetches the school result, sets the
 * user role and starts SchoolMainActivity or MainActivity.
 */
package com.sydafen.app.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydafen.app.R;
import com.sydafen.app.check.util.VersionUtils;
import com.sydafen.app.main.image.UserInfoStore;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.session.GradeManager;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.fragment.MainActivity;
import com.sydafen.app.main.model.Grade;
import com.sydafen.app.main.model.School;
import com.sydafen.app.main.model.SchoolResult;
import com.sydafen.app.main.model.User;
import com.sydafen.app.ui.BaseActivity;
import com.sydafen.app.utils.DeviceUtils;
import com.sydafen.app.utils.SstTokenManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements SstTokenManager.TokenCallback {

    private EditText usernameInput;

    private EditText passwordInput;

    private Button loginButton;

    private Button registerButton;

    /**
     * Created anew for each login attempt; the failure path, the rejected-reply path, a successful
     * school lookup and onPause dismiss it.
     */
    private ProgressDialog loadingDialog;

    private TextView versionText;

    private boolean reloadNeeded = false;

    /**
     * Created in onCreate on the main thread, so runnables posted to it from OkHttp callbacks run
     * on the UI thread.
     */
    private Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else on this screen, so the only token TokenManager can hold
        // afterwards is one set by a login reply here.
        TokenManager.getInstance().reset();
        setContentView(R.layout.fx_activity_login);
        usernameInput = (EditText) findViewById(R.id.et_usertel);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_qtlogin);
        versionText = (TextView) findViewById(R.id.versionTv);
        // One InputWatcher instance listens to both fields.
        InputWatcher watcher = new InputWatcher();
        usernameInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);
        // Any edit to the username empties the password field, so a password filled in for one
        // user name is not submitted with another.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordInput.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(usernameInput.getText().toString(), passwordInput.getText().toString());
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SelRoleActivity.class));
            }
        });
        uiHandler = new Handler();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Values come from the keys the successful login path writes; an empty default means the
        // field stays blank.
        String userName = prefs.getString("userName", "");
        if (userName != null && userName.length() > 0) {
            usernameInput.setText(userName);
        }
        // Restored after the username on purpose: setting the username fires the clearing watcher
        // above, which would wipe a password set earlier.
        String userPwd = prefs.getString("userPwd", "");
        if (userPwd != null && userPwd.length() > 0) {
            // The stored value is TokenManager.encrypt output written on login, so it is decrypted
            // before it is shown.
            passwordInput.setText(TokenManager.getInstance().decrypt(userPwd));
        }
        versionText.setText("版本号:" + VersionUtils.getVersionName(this));
        // onTokenReady is empty here, so login does not wait for this refresh.
        new SstTokenManager(getApplicationContext(), this).refreshIfExpired();
    }

    @Override
    public void onTokenReady() {
    }

    private void login(String userMobile, String password) {
        // Null or empty input in either field stops here with a toast posted to the UI handler; no
        // dialog or request is created.
        if(userMobile == null || userMobile.length() <= 0 || password == null || password.length() <= 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "请输入用户名或密码!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            return;
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getString(R.string.Is_landing));
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is a two-key JSON object, mobile and password, sent as UTF-8 JSON to
        // ApiClient's base URL plus /tokens.
        JSONObject requestJson = new JSONObject();
        requestJson.put("mobile", userMobile);
        requestJson.put("password", password);
        RequestBody body = RequestBody.create(JSON, requestJson.toString());
        Request req = new Request.Builder()
                .url(ApiClient.getBaseUrl() + "/tokens")
                .post(body)
                .build();
        Call call = client.newCall(req);
        // enqueue runs the request off the main thread, and OkHttp calls both callbacks off it
        // too, which is why UI work is posted to uiHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("register exception", String.valueOf(e.getMessage()));
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!LoginActivity.this.isFinishing() && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "登录失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // The header is read before the status check, so TokenManager receives it whenever
                // the server sends one, including on a rejected reply.
                String authorization = response.header("Authorization");
                if (authorization != null) {
                    TokenManager.getInstance().setToken(authorization);
                }
                // Codes from 200 to 300 inclusive count as success; for example 201 parses the
                // user, while 401 goes to the else branch and shows the wrong-credentials toast.
                if (response.code() >= HttpsURLConnection.HTTP_OK && response.code() <= 300) {
                    Gson gson = new GsonBuilder().create();
                    String body = response.body().string();
                    Log.d(" response body" ,body);
                    // Gson maps the whole body onto User; the schools, grades, id, mobile and
                    // avatar used below all come from it.
                    User user = gson.fromJson(body, User.class);
                    ArrayList<School> schools = user.getSchools();
                    // If the schools list is empty these defaults stay, id 0 and a null name, and
                    // are what gets stored and passed to loadSchoolInfo.
                    int kindergartenId = 0;
                    String kindergartenName = null;
                    // only the first school is used
                    for(School school : schools) {
                        kindergartenId = school.getId();
                        kindergartenName = school.getName();
                        List<Grade> grades = school.getGrades();
                        for(Grade grade : grades) {
                            // Each grade of the first school is upserted into the GradeManager
                            // singleton.
                            GradeManager.getInstance().upsertGrade(grade);
                        }
                        break;
                    }
                    // The user is cached, marked current and saved; the userId preference below is
                    // read back from this cache.
                    UserCache.getInstance().updateUser(user);
                    UserCache.getInstance().setCurrentUserId(user.getId());
                    UserCache.getInstance().saveUser(user);
                    // 我的二维码、扫一扫和班级圈读取的用户信息
                    JSONObject userInfo = new JSONObject();
                    userInfo.put("mobile", user.getMobile());
                    userInfo.put("avatar", user.getAvatar());
                    UserInfoStore.getInstance().saveUserInfo(userInfo);
                    Log.d("loginActivity token is", TokenManager.getInstance().getToken() != null ? "set" : "null");
                    long currentTime = System.currentTimeMillis();
                    // 将用户名，密码和token保存到本地
                    editor.putString("userName", userMobile);
                    // Stored encrypted with TokenManager; onCreate decrypts it to refill the field
                    // on the next launch.
                    editor.putString("userPwd", TokenManager.getInstance().encrypt(password));
                    editor.putString("authToken", authorization);
                    // Expiry is now plus 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, seven days; the
                    // int product fits because it is below 2,147,483,647.
                    editor.putLong("authTokExp", currentTime + 7 * 24 * 60 * 60 * 1000);
                    editor.putString("uniqueCode", DeviceUtils.toUniqueCode(DeviceUtils.getDeviceId()));
                    editor.putInt("userId", UserCache.getInstance().getCurrentUserId());
                    // kindergartenid is the key MarqueeActivity reads as its school id.
                    editor.putInt("kindergartenid", kindergartenId);
                    editor.putString("kindergartenname", kindergartenName);
                    // commit writes synchronously, so the preferences are stored before the school
                    // lookup starts.
                    editor.commit();
                    loadSchoolInfo(kindergartenId, kindergartenName);
                } else {
                    if (!LoginActivity.this.isFinishing() && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "用户名或密码不正确，请重新输入!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取当前学校信息
     */
    public void loadSchoolInfo(final int kindergartenid, final String kindergartenname) {
        // Exchanges the school id for a SchoolResult through ApiClient.createSchoolToken and
        // caches it in UserCache for later screens.
        ApiClient.getInstance().createSchoolToken(this, kindergartenid, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                Gson gson = new GsonBuilder().create();
                SchoolResult result = gson.fromJson(body, SchoolResult.class);
                UserCache.getInstance().setSchoolResult(result);
                // Roles are checked in order: a manager entry wins over a teacher entry, and a
                // result with neither becomes PATRIARCH. Managers go to SchoolMainActivity, the
                // other two roles to MainActivity.
                if (result.getManager() != null) {
                    UserCache.getInstance().setUserRole("MANAGER");
                    Intent intent = new Intent(LoginActivity.this, SchoolMainActivity.class);
                    startActivity(intent);
                } else if (result.getTeacher() != null) {
                    UserCache.getInstance().setUserRole("TEACHER");
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    UserCache.getInstance().setUserRole("PATRIARCH");
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }

                // Dismissed after the next activity is started; onPause may already have closed
                // it, which the isShowing check covers.
                if (!LoginActivity.this.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String error) {
                uiHandler.post(new Runnable() {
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

    class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean canLogin = usernameInput.getText().length() > 0 & passwordInput.getText().length() > 0;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the login progress dialog when another activity, such as the one started after
        // login, covers this screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void modifyPwd(View view) {
        // Opens the password reset screen; the View argument is not read.
        Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (reloadNeeded) {
        }
    }

}
