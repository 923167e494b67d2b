/*
 * Stand-in for the video cloud player (it decodes natively and plays from the paid video cloud, neither of which
 * can run here): a plain state machine that answers its listeners on the main thread — prepared (then the first
 * frame when playing automatically), stopped.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.Idle;
    private boolean autoPlay;
    private OnPreparedListener preparedListener;
    private OnFirstFrameStartListener firstFrameListener;
    private OnStoppedListener stoppedListener;

    public AliyunVodPlayer(Context context) {
    }

    public void setPlayingCache(boolean enable, String dir, int maxSeconds, long maxMegabytes) {
    }

    public void setCirclePlay(boolean circle) {
    }

    public void setOnCircleStartListener(OnCircleStartListener listener) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        firstFrameListener = listener;
    }

    /**
     * This stub drops the error and completion listeners, so neither ever fires, unlike the real
     * player, which reports failures and the end of playback through them.
     */
    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setOnStoppedListner(OnStoppedListener listener) {
        stoppedListener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getCurrentQuality() {
        return "SD";
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void surfaceChanged() {
    }

    public void setMuteMode(boolean mute) {
    }

    public void prepareAsync(AliyunLocalSource source) {
        prepare();
    }

    public void prepareAsync(AliyunVidSts source) {
        prepare();
    }

    /**
     * Prepared always follows on the main thread without reading the source, unlike the real
     * player, which loads the source first.
     */
    private void prepare() {
        main.post(() -> {
            state = PlayerState.Prepared;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            if (autoPlay) {
                start();
                if (firstFrameListener != null) {
                    firstFrameListener.onFirstFrameStart();
                }
            }
        });
    }

    public void start() {
        state = PlayerState.Started;
    }

    public void pause() {
        state = PlayerState.Paused;
    }

    public void stop() {
        state = PlayerState.Stopped;
        if (stoppedListener != null) {
            stoppedListener.onStopped();
        }
    }

    public void release() {
        state = PlayerState.Idle;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }
}
