/*
 * Bound service that plays MusicManager's track list through a single MediaPlayer. playPause moves
 * between idle, preparing, playing and paused. Playback starts once asynchronous preparation ends,
 * and a finished track goes on to the next one by the saved play mode. A self-reposting task on
 * the main thread reports progress while playing. quit releases the player.
 */
package com.sydafen.app.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.Random;

/**
 * 播放 MusicManager 曲目列表的服务（绑定使用）：播放、暂停、上一首、下一首按播放模式切换，进度和缓冲通知监听者
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final long PROGRESS_INTERVAL = 300;

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private OnPlayEventListener listener;
    private int playingPosition;
    private Music playingMusic;
    /**
     * Tracked here because the player's own state is not queried; isPlaying, isPausing and
     * isPreparing read only this field.
     */
    private int state = STATE_IDLE;

    /**
     * Posts itself again every 300 ms for as long as it is not removed; while not playing it skips
     * the report but keeps looping.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && listener != null) {
                listener.onProgressUpdated(player.getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayBinder();
    }

    public void setOnPlayEventListener(OnPlayEventListener listener) {
        this.listener = listener;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public Music getPlayingMusic() {
        return playingMusic;
    }

    /**
     * While preparing, a press cancels: reset stops the preparation and the state goes back to
     * idle. While idle, a press plays the saved position.
     */
    public void playPause() {
        if (isPreparing()) {
            player.reset();
            state = STATE_IDLE;
        } else if (isPlaying()) {
            pause();
        } else if (isPausing()) {
            start();
        } else {
            play(playingPosition);
        }
    }

    private void play(int position) {
        List<Music> musics = MusicManager.getMusicList();
        if (musics.isEmpty()) {
            return;
        }
        // Wraps the index into range: with 5 tracks, -1 gives 4 and 5 gives 0.
        playingPosition = (position + musics.size()) % musics.size();
        playingMusic = musics.get(playingPosition);
        try {
            player.reset();
            player.setDataSource(MusicManager.trackUrl(playingMusic.getName()));
            player.prepareAsync();
            state = STATE_PREPARING;
        } catch (Exception e) {
            state = STATE_IDLE;
            ToastUtils.show("当前歌曲无法播放");
        }
        // The listener hears the track change even when setting the source failed and the state is
        // idle.
        if (listener != null) {
            listener.onMusicChanged(playingMusic);
        }
    }

    public void next() {
        play(nextPosition(1));
    }

    public void prev() {
        play(nextPosition(-1));
    }

    /** The position after the playing one in the given direction, by the saved play mode. */
    private int nextPosition(int step) {
        // SHUFFLE picks any index, possibly the current one; SINGLE repeats the current track;
        // LOOP steps by step and lets play wrap around.
        switch (PlayModeEnum.valueOf(Preferences.getPlayMode())) {
            case SHUFFLE:
                return random.nextInt(MusicManager.getMusicList().size());
            case SINGLE:
                return playingPosition;
            default:
                return playingPosition + step;
        }
    }

    private void start() {
        player.start();
        state = STATE_PLAYING;
        // Removing before posting keeps at most one progress loop running when start is called
        // again.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (listener != null) {
            listener.onPlayStarted();
        }
    }

    private void pause() {
        player.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onPlayPaused();
        }
    }

    public void seekTo(int millis) {
        player.seekTo(millis);
        if (listener != null) {
            listener.onProgressUpdated(millis);
        }
    }

    public long getCurrentPosition() {
        // Reports 0 while idle or preparing, when the player has no position to give.
        return isPlaying() || isPausing() ? player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts only if still preparing, so a preparation cancelled by playPause does not start
        // playback.
        if (isPreparing()) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished track moves on by the play mode, so SINGLE replays it.
        next();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferUpdated(percent);
        }
    }

    public void quit() {
        handler.removeCallbacks(progressTask);
        // reset and release free the player; the service stops itself after that, and the player
        // cannot be used again.
        player.reset();
        player.release();
        state = STATE_IDLE;
        stopSelf();
    }
}
