/*
 * Shows the playback screen for one track of the shared music list, picked by the "musicInd" int
 * extra. onCreate binds PlayService, and once the connection comes up the service is stored in
 * MusicManager, this activity becomes its play-event listener and the chosen track starts, so the
 * button handlers, which all fetch the service from MusicManager, depend on that connection.
 * Service callbacks drive the play button state, the cover rotation, the seek bar and the time
 * labels, while isTracking and lastProgress are shared between the user's seek-bar drags and the
 * service's progress updates. The download button saves the current track as an mp3 under the
 * app's external files folder, and onDestroy pauses playback, detaches the listener and unbinds.
 */
package com.sydafen.app.main.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.music.DownloadMusicTask;
import com.sydafen.app.music.Music;
import com.sydafen.app.music.MusicManager;
import com.sydafen.app.music.OnPlayEventListener;
import com.sydafen.app.music.PlayModeEnum;
import com.sydafen.app.music.PlayService;
import com.sydafen.app.music.Preferences;
import com.sydafen.app.music.ToastUtils;
import com.sydafen.app.utils.PermissionRequester;

import java.io.File;
import java.util.Locale;

public class MusicDetailActivity extends KDevBaseActivity implements OnSeekBarChangeListener,OnPlayEventListener {

    private String TAG = MusicDetailActivity.class.getSimpleName();
    /**
     * Position in MusicManager.getMusicList(), read from the intent; it is used only after the
     * service connects, in playMusicAt.
     */
    private int musicIndex;
    private TextView titleText;
    private TextView playedTimeText;
    private TextView durationText;
    private ImageView playModeButton;
    private ImageView playButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView downloadButton;
    private ImageView coverImage;
    private SeekBar playSeekBar;
    private ServiceConnection serviceConnection;
    /**
     * Progress value, in the milliseconds that formatTime expects, last written to the played-time
     * label; the label is redrawn only when progress moves at least 1000 away from it.
     */
    private int lastProgress;
    /**
     * True while the user drags the seek bar, so onProgressUpdated leaves the thumb and label
     * alone instead of pulling them back under the finger.
     */
    private boolean isTracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_detail);
        initViews();
        // Read after the views exist but before binding, because onServiceConnected passes it to
        // playMusicAt.
        musicIndex = this.getIntent().getExtras().getInt("musicInd");

        initPlayService();
    }

    public void initViews() {
        playModeButton = (ImageView) findViewById(R.id.playing_mode);
        playButton = (ImageView) findViewById(R.id.playing_play);
        nextButton = (ImageView) findViewById(R.id.playing_next);
        prevButton = (ImageView) findViewById(R.id.playing_pre);
        downloadButton = (ImageView) findViewById(R.id.playing_download);
        playedTimeText = (TextView) findViewById(R.id.music_duration_played);
        durationText = (TextView) findViewById(R.id.music_duration);
        playSeekBar = (SeekBar) findViewById(R.id.play_seek);
        playSeekBar.setOnSeekBarChangeListener(this);
        titleText = (TextView) findViewById(R.id.music_name);
        coverImage = (ImageView) findViewById(R.id.musicImage);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicManager.getPlayService().playPause();
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicManager.getPlayService().prev();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicManager.getPlayService().next();
            }
        });
        playModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPlayMode();
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Music e = MusicManager.getPlayService().getPlayingMusic();
                    // The target is the canonical path of getExternalFilesDir(null) plus
                    // "/storyMusic/", and the file is that folder plus the track name plus ".mp3";
                    // a download starts only when that file is missing, so a second tap after it
                    // is saved does nothing, and any exception ends the click silently.
                    String filePath = createDirectory(MusicManager.getContext().getExternalFilesDir((String)null).getCanonicalPath() + "/storyMusic" + "/");
                    if(!fileExists(filePath + e.getName() + ".mp3")) {
                        MusicDetailActivity.this.downloadMusic(e.getTitle(), e.getName(), filePath);
                    }
                } catch (Exception ignored) {
                }

            }
        });
    }


    /**
     * Creates the folder with any missing parents and hands back the same path so it can be used
     * inline.
     */
    private static String createDirectory(String path) {
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    /**
     * Returns false both when the file is absent and when the check throws.
     */
    public boolean fileExists(String filePath) {
        boolean exists = false;

        try {
            File e = new File(filePath);
            exists = e.exists();
        } catch (Exception ignored) {
        }

        return exists;
    }
    private void initPlayService() {
        this.bindPlayService();
    }

    private void bindPlayService() {
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        // Kept in a field so onDestroy can unbind the same connection.
        this.serviceConnection = new MusicDetailActivity.PlayServiceConnection();
        // BIND_AUTO_CREATE starts the service if needed; the result arrives later in
        // PlayServiceConnection.onServiceConnected.
        this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Sets the playing position, then refreshes title, seek bar range and labels through
     * onMusicChanged before asking the service to playPause.
     */
    public void playMusicAt(int index) {
        Music music = (Music) MusicManager.getMusicList().get(index);
        PlayService playService = MusicManager.getPlayService();
        playService.setPlayingPosition(index);
        onMusicChanged(music);
        playService.playPause();
    }

    private void switchPlayMode() {
        // The stored mode is an int turned back into the enum; each tap moves LOOP to SHUFFLE to
        // SINGLE and back to LOOP, with a toast naming the new mode, while any other value is
        // saved unchanged.
        PlayModeEnum playMode = PlayModeEnum.valueOf(Preferences.getPlayMode());
        switch (playMode) {
            case LOOP:
                playMode = PlayModeEnum.SHUFFLE;
                ToastUtils.show("随机播放");
                break;
            case SHUFFLE:
                playMode = PlayModeEnum.SINGLE;
                ToastUtils.show("单曲循环");
                break;
            case SINGLE:
                playMode = PlayModeEnum.LOOP;
                ToastUtils.show("列表循环");
                break;
            default:
                break;
        }

        Preferences.savePlayMode(playMode.value());
        updatePlayModeIcon();
    }

    private void updatePlayModeIcon() {
        int modeValue = Preferences.getPlayMode();
        // The stored mode value is used directly as the image level of the mode button.
        playModeButton.setImageLevel(modeValue);
    }

    private String formatDuration(long duration) {
        return formatTime("mm:ss", duration);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(seekBar == this.playSeekBar) {
            // Throttles label updates: with lastProgress 4200, progress 4900 differs by 700 and is
            // skipped, while 5300 differs by 1100 and shows "00:05".
            if(Math.abs(progress - this.lastProgress) >= 1000L) {
                this.playedTimeText.setText(this.formatDuration((long)progress));
                this.lastProgress = progress;
            }


        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(seekBar == this.playSeekBar) {
            this.isTracking = true;
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar == this.playSeekBar) {
            this.isTracking = false;
            // A drag seeks only when a track is playing or paused; otherwise the thumb snaps back
            // to 0.
            if(MusicManager.getPlayService().isPlaying() || MusicManager.getPlayService().isPausing()) {
                int progress = seekBar.getProgress();
                MusicManager.getPlayService().seekTo(progress);
            } else {
                seekBar.setProgress(0);
            }
        }

    }

    /**
     * 当歌切换
     * @param  music
     */
    @Override
    public void onMusicChanged(Music music) {
        showMusic(music);
    }

    private void showMusic(Music music) {
        if(music != null) {
            titleText.setText(music.getTitle());
            playSeekBar.setProgress((int) MusicManager.getPlayService().getCurrentPosition());
            playSeekBar.setSecondaryProgress(0);
            playSeekBar.setMax((int) music.getDuration());
            // Resetting lastProgress and the label to zero lets the next update of at least 1000
            // redraw the played time for the new track.
            lastProgress = 0;
            playedTimeText.setText("00:00");
            durationText.setText(this.formatDuration(music.getDuration()));
            // The cover URL is the API base URL plus "/img/" plus the track name plus "_cd.png".
            this.loadCover(coverImage, ApiClient.getBaseUrl() + "/img/" + music.getName() + "_cd.png");
            // Preparing counts as playing, so the button and spinning cover show as soon as
            // loading begins.
            if (MusicManager.getPlayService().isPlaying() || MusicManager.getPlayService().isPreparing()) {
                this.playButton.setSelected(true);
                this.startCoverAnimation();
            } else {
                this.playButton.setSelected(false);
                this.stopCoverAnimation();
            }

        }
    }

    private void downloadMusic(final String title, final String fileName, String filePath) {
        (new DownloadMusicTask(this, fileName, filePath) {
            @Override
            public void onPrepare() {
                ToastUtils.show("正在下载:" + title);
            }
        }).execute();
    }

    @Override
    public void onPlayPaused() {
        this.playButton.setSelected(false);
        this.stopCoverAnimation();
    }

    @Override
    public void onPlayStarted() {
        this.playButton.setSelected(true);
        this.startCoverAnimation();
    }

    @Override
    public void onProgressUpdated(int progress) {
        if(!this.isTracking) {
            this.playSeekBar.setProgress(progress);
            if(Math.abs(progress - this.lastProgress) >= 1000L) {
                this.playedTimeText.setText(this.formatDuration((long)progress));
                this.lastProgress = progress;
            }


        }
    }

    @Override
    public void onBufferUpdated(int percent) {
        // Buffer percent is scaled to the seek bar range; with max 200000 and 30 percent the
        // secondary progress is 60000, multiplying first so integer division keeps precision.
        this.playSeekBar.setSecondaryProgress(this.playSeekBar.getMax() * percent / 100);
    }

    @Override
    public void onPositionChanged(long progress) {
    }

    public void startCoverAnimation() {
        startRotateAnimation();
    }

    public void stopCoverAnimation() {
        clearCoverAnimation();
    }

    public void startRotateAnimation() {
        // The linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if(operatingAnim != null) {
            this.coverImage.startAnimation(operatingAnim);
        }

    }

    public void clearCoverAnimation() {
        this.coverImage.clearAnimation();
    }

    /**
     * minutes is the total and does not wrap at 60. For example, 3725000 ms gives 62 minutes and
     * 5 seconds, so "mm:ss" becomes "62:05".
     */
    public static String formatTime(String pattern, long milli) {
        int minutes = (int)(milli / 60000L);
        int seconds = (int)(milli / 1000L % 60L);
        String minuteText = String.format(Locale.getDefault(), "%02d", minutes);
        String secondText = String.format(Locale.getDefault(), "%02d", seconds);
        return pattern.replace("mm", minuteText).replace("ss", secondText);
    }

    private void loadCover(ImageView view, String url) {
        // The placeholder shows while Glide fetches the cover; the application context means the
        // request is not tied to this activity's lifecycle.
        view.setImageResource(R.drawable.music_placeholder);
        Glide.with(this.getApplicationContext())
                .load(url)
                .asBitmap().dontAnimate().fitCenter().centerCrop()

                .into(view);
    }

    private class PlayServiceConnection implements ServiceConnection {
        private PlayServiceConnection() {
        }
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to PlayService.PlayBinder to reach the service object directly,
            // which works for a service in the same process.
            final PlayService playService = ((PlayService.PlayBinder)iBinder).getService();
            playService.setOnPlayEventListener(MusicDetailActivity.this);

            // Stored before playMusicAt, which reads the service back from MusicManager.
            MusicManager.setPlayService(playService);
            playMusicAt(musicIndex);
            updatePlayModeIcon();
            // Storage permissions are asked for after playback has started; on denial the screen
            // shows a toast, finishes and calls quit on the service.
            PermissionRequester.create(MusicDetailActivity.this)
                    .setPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
                    .setCallback(new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted() {


                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.show("没有存储空间权限，无法扫描本地歌曲！");
                            MusicDetailActivity.this.finish();
                            playService.quit();
                        }
                    }).requestPermissions2();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCoverAnimation();
        // Uses the service stored in MusicManager by onServiceConnected: playback pauses with the
        // screen (a paused track stays paused, a loading one stops loading), and the screen lets go
        // of the service.
        PlayService playService = MusicManager.getPlayService();
        if (playService != null) {
            if (playService.isPlaying() || playService.isPreparing()) {
                playService.playPause();
            }
            playService.setOnPlayEventListener(null);
        }
        unbindService(serviceConnection);
    }
}
