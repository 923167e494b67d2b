/*
 * Checks for updates. It fetches the latest version JSON through ApiClient and compares its
 * version with the installed versionName. When the server's version is newer, it stores the
 * download URL and starts DownloadService2.
 */
package com.sydafen.app.check.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.sydafen.app.check.service.DownloadService2;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.model.VersionInfo;

public class VersionUtils {
    public static int compareVersions(String serverVersion, String localVersion) {
        if (serverVersion.equals(localVersion)) {
            return 0;
        }
        // A server version containing "debug" that differs from the local one is treated as equal,
        // so no update follows.
        if (!serverVersion.contains("debug")) {
            String[] v1Tokens = serverVersion.split("\\.");
            String[] v2Tokens = localVersion.split("\\.");
            // Tokens are compared numerically, so "1.2.10" against "1.2.9" stops at index 2 with
            // 10 - 9 > 0 and returns 1. A non-numeric token throws NumberFormatException.
            int n = Math.min(v1Tokens.length, v2Tokens.length);
            int i = 0;
            for ( ; i < n ; i++) {
                int d1 = Integer.parseInt(v1Tokens[i]) - Integer.parseInt(v2Tokens[i]);
                if (d1 != 0) {
                    break;
                }
            }
            // All shared tokens were equal, so only extra non-zero tokens decide: "1.2" against
            // "1.2.0" returns 0, and "1.2.1" against "1.2" returns 1.
            if (i == n) {
                for (int q = i; q < v1Tokens.length; q++) {
                    if (Integer.parseInt(v1Tokens[q]) > 0) {
                        return 1;
                    }
                }

                for (int q = i; q < v2Tokens.length; q++) {
                    if (Integer.parseInt(v2Tokens[q]) > 0) {
                        return -1;
                    }
                }
                return 0;
            }
            // Recomputes the difference at the first unequal index, because d1 is scoped to the
            // loop.
            int diff = Integer.parseInt(v1Tokens[i]) - Integer.parseInt(v2Tokens[i]);
            return diff > 0 ? 1 : -1;
        }
        return 0;
    }

    /**
     * Asks the server for the latest version; a newer one is downloaded by DownloadService2 from the URL it gives.
     */
    public static void checkForUpdate(final Context context) {
        ApiClient.getInstance().getLatestVersion(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                VersionInfo latest = new Gson().fromJson(body, VersionInfo.class);
                if (compareVersions(latest.getVersion(), getVersionName(context)) > 0) {
                    // The URL must be stored before the service starts, because
                    // DownloadService2.onCreate reads it from preferences.
                    SpUtils.put(context, "download_url", latest.getUrl());
                    context.startService(new Intent(context, DownloadService2.class));
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    public static String getVersionName(Context context) {
        // If the lookup failed, packageInfo2 is null and reading versionName throws
        // NullPointerException.
        PackageInfo packageInfo2 = getPackageInfo2(context);
        return packageInfo2.versionName;
    }

    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
