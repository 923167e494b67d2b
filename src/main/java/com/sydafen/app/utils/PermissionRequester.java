/*
 * Requests runtime permissions through a builder: create, then setPermissions and setCallback,
 * then requestPermissions2. When every listed permission is already granted the callback fires at
 * once. Otherwise only the missing ones are requested from a headless ResultFragment added to the
 * activity, which reports the outcome to the same callback and then removes itself.
 */
package com.sydafen.app.utils;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请运行时权限：已全部授予时直接回调 onGranted，否则向用户申请，由一个不显示的 Fragment 收到结果后回调
 */
public class PermissionRequester {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private final FragmentActivity activity;
    /**
     * Defaults to an empty array, so a request without setPermissions goes straight to onGranted.
     */
    private String[] permissions = new String[0];
    private PermissionCallback callback;

    private PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequester create(FragmentActivity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequester setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void requestPermissions2() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        // commitNow attaches the fragment synchronously, so it is attached before
        // requestPermissions is called on it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        // Request code 1 is fixed; the fragment does not check the code in its result handler.
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public static class ResultFragment extends Fragment {
        private PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // counts as denied; otherwise every entry must be granted, so [GRANTED, DENIED] gives
            // onDenied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
            // Removing the fragment after the callback leaves no headless fragment behind for the
            // next request.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
