/*
 * Shared static state for music: the track list, the application context and the current
 * PlayService. init replaces the list contents, and the service reads the list again on every
 * play. trackUrl builds a track's server address from its name.
 */
package com.sydafen.app.music;

import android.content.Context;

import com.sydafen.app.main.image.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事音乐的全局状态：曲目列表和正在使用的播放服务
 */
public class MusicManager {

    private static Context context;
    private static final List<Music> musicList = new ArrayList<>();
    private static PlayService playService;

    /** 故事列表取到曲目后调用 */
    public static void init(Context appContext, List<Music> musics) {
        // The application context is stored, so no activity is kept alive by this static field.
        context = appContext.getApplicationContext();
        // The list is cleared and refilled rather than replaced, so code already holding it sees
        // the new tracks.
        musicList.clear();
        musicList.addAll(musics);
    }

    public static Context getContext() {
        return context;
    }

    public static List<Music> getMusicList() {
        return musicList;
    }

    public static PlayService getPlayService() {
        return playService;
    }

    public static void setPlayService(PlayService service) {
        playService = service;
    }

    /** 曲目文件在服务端的地址 */
    public static String trackUrl(String name) {
        // For name "abc" this gives the base URL followed by "/music/abc.mp3".
        return ApiClient.getBaseUrl() + "/music/" + name + ".mp3";
    }
}
