/*
 * Stores and reads the music play mode as an int in the app's default shared preferences, using
 * the context held by MusicManager.
 */
package com.sydafen.app.music;

import android.preference.PreferenceManager;

/**
 * 音乐播放的设置
 */
public class Preferences {

    private static final String PLAY_MODE = "music_play_mode";

    public static int getPlayMode() {
        // Returns the LOOP mode's value until a mode has been saved.
        return PreferenceManager.getDefaultSharedPreferences(MusicManager.getContext()).getInt(PLAY_MODE, PlayModeEnum.LOOP.value());
    }

    public static void savePlayMode(int mode) {
        PreferenceManager.getDefaultSharedPreferences(MusicManager.getContext()).edit().putInt(PLAY_MODE, mode).apply();
    }
}
