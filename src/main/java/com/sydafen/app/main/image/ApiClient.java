package com.sydafen.app.main.image;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.sydafen.app.main.session.TokenManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 服务端接口：所有请求都发往同一个地址（设置项 sydafen.api.baseUrl），带上登录令牌。
 * 回调在后台线程里执行，界面更新请用 runOnUiThread 或 Handler。
 */
public class ApiClient {

    /** 设置项：服务端地址 */
    public static final String BASE_URL_SETTING = "sydafen.api.baseUrl";
    private static final String DEFAULT_BASE_URL = "https://school-api.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static ApiClient instance;

    private final OkHttpClient client = new OkHttpClient();

    public interface ResponseCallback {
        void onResponse(String body);

        void onFailure(String error);
    }

    public interface JsonCallback {
        void onSuccess(JSONObject result);

        void onError(String msg);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 服务端地址，例如 https://school-api.example（末尾不带 /）
     */
    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
    }

    /**
     * 获取上传文件用的临时凭证（STS）
     */
    public void init(Context context, ResponseCallback callback) {
        send(request("/api/sts").get(), callback);
    }

    /**
     * 获取当前用户在该学校的身份（园长、老师、家长）
     */
    public void createSchoolToken(Context context, int kindergartenId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        json.put("kindergartenId", kindergartenId);
        send(request("/api/school-tokens").post(RequestBody.create(JSON, json.toString())), callback);
    }

    private Request.Builder request(String path) {
        Request.Builder builder = new Request.Builder()
                .url(getBaseUrl() + path)
                .header("Content-Type", "application/json");
        String token = TokenManager.getInstance().getToken();
        if (token != null) {
            builder.addHeader("Authorization", token);
        }
        return builder;
    }

    private void send(Request.Builder builder, final ResponseCallback callback) {
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ApiClient", "request failed", e);
                callback.onFailure(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.onResponse(body);
                } else {
                    callback.onFailure(response.code() + " " + body);
                }
            }
        });
    }
}
