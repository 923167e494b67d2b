/*
 * Shows a short toast with the given text, using MusicManager's context.
 */
package com.sydafen.app.music;

import android.widget.Toast;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(MusicManager.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
