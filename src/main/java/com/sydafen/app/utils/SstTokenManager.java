/*
 * Keeps upload STS credentials in the default shared preferences and hands control to a callback
 * once a valid set is available. refreshIfExpired compares the stored expiry, in epoch seconds,
 * with the current time. Otherwise it fetches a fresh set through ApiClient, parses it with Gson
 * into SSTInfo, stores it and then reports it. Work that needs the keys belongs in onTokenReady.
 */
package com.sydafen.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.model.SSTInfo;

/**
 * 上传文件用的临时凭证（STS）：保存在默认偏好设置里（sstKe、sstSec、sstToken、sstExpUTC、sstExp），
 * 过期时向服务端重新获取。
 */
public class SstTokenManager {

    public interface TokenCallback {
        void onTokenReady();
    }

    private final Context context;
    private final TokenCallback callback;

    public SstTokenManager(Context context, TokenCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 凭证仍有效时直接回调；否则重新获取，保存后回调。获取失败时不回调。
     */
    public void refreshIfExpired() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // sstExp is in seconds, hence the division; a missing value reads as 0 and counts as
        // expired, so the first call fetches.
        if (prefs.getLong("sstExp", 0) > System.currentTimeMillis() / 1000) {
            callback.onTokenReady();
            return;
        }
        ApiClient.getInstance().init(context, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Gson gson = new GsonBuilder().create();
                SSTInfo resultObj = gson.fromJson(response, SSTInfo.class);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sstKe", resultObj.getAccessKeyId());
                editor.putString("sstSec", resultObj.getAccessKeySecret());
                editor.putString("sstToken", resultObj.getToken());
                editor.putString("sstExpUTC", resultObj.getExpiration());
                // The expiry text is converted to seconds by DateUtils.parseUtcTime; text it
                // cannot parse stores 0, so the next call fetches again.
                editor.putLong("sstExp", DateUtils.parseUtcTime(resultObj.getExpiration()));
                // commit writes synchronously, so the new values are saved before onTokenReady
                // runs.
                editor.commit();
                callback.onTokenReady();
            }

            @Override
            public void onFailure(String error) {
                // On failure the callback is not invoked, so the waiting work does not run.
                Log.d("SstTokenManager", "error:" + error);
            }
        });
    }
}
