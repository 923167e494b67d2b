/*
 * Holds one track's title, file name without extension and duration; name is used in the track URL
 * and in downloaded file names.
 */
package com.sydafen.app.music;

/**
 * 一首故事音乐：name 是文件名（不带扩展名），duration 为毫秒
 */
public class Music {
    private String title;
    private String name;
    private long duration;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}
