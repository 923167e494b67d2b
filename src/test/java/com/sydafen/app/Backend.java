package com.sydafen.app;

import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.server.ReplacementServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Starts the replacement server and points the app's settings at it, as AppStart does.
 */
public final class Backend {

    private Backend() {
    }

    public static ReplacementServer start() throws Exception {
        ReplacementServer server = new ReplacementServer().start();
        System.setProperty(ApiClient.BASE_URL_SETTING, server.baseUrl());
        System.setProperty(OssUploader.ENDPOINT_SETTING, server.ossEndpoint());
        return server;
    }

    /** Signs in as the sign-in screen does and keeps the token the server hands out. */
    public static void signIn(ReplacementServer server, String mobile, String password) throws Exception {
        String json = "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}";
        Request request = new Request.Builder().url(server.baseUrl() + "/tokens")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            TokenManager.getInstance().setToken(response.header("Authorization"));
        }
    }
}
