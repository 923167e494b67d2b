/*
 * Stand-in for the camera cloud SDK (EZVIZ open platform, not served by any registry; it talks to the vendor's
 * device cloud). It keeps the access token the app hands it and asks the camera cloud for the cameras of that
 * token; here the replacement server at the app's base URL plays the camera cloud.
 */
package com.videogo.openapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydafen.app.main.image.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EZOpenSDK {

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    private String accessToken;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The cameras the cloud gives for the access token (serial, channel, name, class, role), none without a token.
     * It blocks: call it off the main thread, as the SDK's own calls.
     */
    public List<JsonObject> getCameraList() throws IOException {
        List<JsonObject> cameras = new ArrayList<>();
        if (accessToken == null) {
            return cameras;
        }
        HttpUrl url = HttpUrl.get(ApiClient.getBaseUrl() + "/camera-cloud/cameras").newBuilder()
                .addQueryParameter("accessToken", accessToken).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("camera cloud: " + response.code());
            }
            for (JsonElement camera : JsonParser.parseString(response.body().string()).getAsJsonArray()) {
                cameras.add(camera.getAsJsonObject());
            }
        }
        return cameras;
    }
}
