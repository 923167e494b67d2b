package com.sydafen.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.main.model.SchoolResult;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.server.ReplacementServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.function.BooleanSupplier;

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

    /**
     * Signs in as the sign-in screen does: keeps the token the server hands out, the school in the preferences and
     * the role in the user cache.
     */
    public static void signInAs(ReplacementServer server, String mobile, String role) throws Exception {
        User user = new Gson().fromJson(signIn(server, mobile, "123456"), User.class);
        PreferenceManager.getDefaultSharedPreferences(DemoApplication.getInstance()).edit()
                .putInt("kindergartenid", 1).putString("kindergartenname", "阳光幼儿园").commit();
        UserCache.getInstance().updateUser(user);
        UserCache.getInstance().setCurrentUserId(user.getId());
        UserCache.getInstance().setUserRole(role);
        Request request = new Request.Builder().url(server.baseUrl() + "/api/school-tokens")
                .header("Authorization", TokenManager.getInstance().getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"kindergartenId\":1}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            UserCache.getInstance().setSchoolResult(new Gson().fromJson(response.body().string(), SchoolResult.class));
        }
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (IndexOutOfBoundsException e) {
                // the given list screens change their lists on network threads: look again
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", false);
    }

    /** Steps of a test that may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps and fails if another thread crashed meanwhile, as it would stop the app on a device. */
    public static void withoutThreadCrashes(Steps steps) throws Exception {
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** Signs in and keeps the token the server hands out; answers the signed-in user. */
    public static String signIn(ReplacementServer server, String mobile, String password) throws Exception {
        String json = "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}";
        Request request = new Request.Builder().url(server.baseUrl() + "/tokens")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            TokenManager.getInstance().setToken(response.header("Authorization"));
            return response.body().string();
        }
    }
}
