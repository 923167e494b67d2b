/*
 * Callbacks through which PlayService reports track changes, play and pause, progress and
 * buffering.
 */
package com.sydafen.app.music;

/**
 * 播放事件，progress 为毫秒，percent 为已缓冲的百分比
 */
public interface OnPlayEventListener {
    void onMusicChanged(Music music);

    void onPlayPaused();

    void onPlayStarted();

    void onProgressUpdated(int progress);

    void onBufferUpdated(int percent);

    void onPositionChanged(long position);
}
