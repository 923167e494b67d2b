/*
 * Plays one video in a full-window activity with the Aliyun VOD player, from either a local path
 * or a video id plus temporary credentials read from shared preferences. onCreate builds the
 * player and its surface, then asks SstTokenManager to refresh credentials, and its onTokenReady
 * callback triggers loadSource, which builds the source and prepares it. Player events reach the
 * activity through static listener classes that forward to private handlers, which update shared
 * flags such as preparing, isStarting and completed. A one-second Handler tick runs from the first
 * frame until completion or destruction, and onStop and onResume save and restore play or pause.
 */
package com.sydafen.app.main.moments;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.sydafen.app.R;
import com.sydafen.app.utils.DialogUtils;
import com.sydafen.app.utils.SstTokenManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

public class VedioPlaySSTActivity extends AppCompatActivity implements SstTokenManager.TokenCallback {
    private static final String TAG = VedioPlaySSTActivity.class.getSimpleName();
    private RelativeLayout rootLayout; private SurfaceView surfaceView; private AliyunVodPlayer player;

    private Dialog loadingDialog; private SstTokenManager tokenFetcher;  private SharedPreferences prefs; private SharedPreferences.Editor editor;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SS");

    // State
    public boolean preparing = false;        private boolean muted = false;
    /**
     * Snapshot taken in pausePlayback during onStop; it is null until the first stop, so the first
     * resumePlayback does nothing.
     */
    private IAliyunVodPlayer.PlayerState playerState;
    private boolean pendingPrepare = false;  private boolean isStarting = false;  private boolean completed = false;

    // Media
    private String vid = null;
    private AliyunPlayAuth playAuth = null;  private AliyunVidSource vidSource = null;  private AliyunLocalSource localSource = null;  private AliyunVidSts stsSource = null;

    /**
     * Static, so one value is shared by every instance; when true, onPlayerPrepared starts
     * playback even if preparing is false.
     */
    public static boolean startOnPrepare = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_play_sst);
        rootLayout = (RelativeLayout) findViewById(R.id.vedio_play_rl);
        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // Surface callbacks arrive after onCreate returns, and by then initPlayer has assigned
        // player, so setDisplay and surfaceChanged act on a built player.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override public void surfaceCreated(SurfaceHolder holder) { Log.d(TAG, "surfaceCreated"); player.setDisplay(holder); }
            @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { Log.d(TAG, "surfaceChanged"); player.surfaceChanged(); }
            @Override public void surfaceDestroyed(SurfaceHolder holder) { Log.d(TAG, "surfaceDestroyed"); }
        });
        // Any tap on the root layout closes the player screen.
        rootLayout.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); } });
        initPlayer();
        // Nothing is prepared here; loading waits for onTokenReady from the token manager.
        tokenFetcher = new SstTokenManager(this.getApplicationContext(), this);
        tokenFetcher.refreshIfExpired();
    }

    /**
     * Callback from SstTokenManager, and the only caller of loadSource in this class.
     */
    @Override public void onTokenReady() { loadSource(); }

    private void initPlayer() {
        loadingDialog = DialogUtils.createLoadingDialog(this, "加载中...");
        player = new AliyunVodPlayer(this);
        // The playback cache goes in a fixed folder at the root of external storage, the same
        // storage whose write permission onPlayerError checks.
        String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save_cache";
        player.setPlayingCache(true, cachePath, 60 * 60 , 300);
        player.setCirclePlay(true);
        player.setOnCircleStartListener(new CircleStartListener(this));
        player.setOnPreparedListener( new PreparedListener(this));
        player.setOnFirstFrameStartListener( new FirstFrameListener(this));
        player.setOnErrorListener( new ErrorListener(this));
        player.setOnCompletionListener(new CompletionListener(this));
        player.setOnSeekCompleteListener(new SeekCompleteListener(this));
        player.setOnStoppedListner(new StoppedListener(this));
        // Auto-play is enabled here in addition to the explicit start call in onPlayerPrepared.
        player.setAutoPlay(true);
        player.getCurrentQuality();
    }

    private void onCircleStarted() {
    }

    /**
     * Runs on the prepared event: starts playback only when the static startOnPrepare or the
     * preparing flag set by onPlayerStopped is true, re-applies mute in that case, then clears
     * preparing and hides the loading dialog.
     */
    private void onPlayerPrepared() {
        if (startOnPrepare || preparing) { player.start();  if (muted) player.setMuteMode(muted); }
        preparing = false;
        if (loadingDialog != null) { DialogUtils.dismissDialog(loadingDialog); }
    }

    /**
     * Clears isStarting and arms the one-second tick once video is actually rendering.
     */
    private void onFirstFrame() { isStarting = false; scheduleUpdate(); }

    /**
     * Stops the player first, then picks the toast: an invalid-input-file error while
     * write-storage permission is not granted gets its own message, and every other case gets the
     * generic failure text; code and message are not read.
     */
    private void onPlayerError(int errorCode, int code, String message) {
        if (player != null) { player.stop(); }
        if (errorCode == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode() &&
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this.getApplicationContext(), "PERMISSION_GRANTED", Toast.LENGTH_SHORT).show();
        } else { Toast.makeText(this.getApplicationContext(), "FAIL ERROR", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Marks completion and clears isStarting; scheduleUpdate posts a tick and stopUpdateTimer
     * removes it right away, so the timer ends stopped.
     */
    private void onPlaybackCompleted() { Log.d(TAG, "onCompletion--- "); completed = true; isStarting = false; scheduleUpdate(); stopUpdateTimer(); }

    private void onSeekDone() { isStarting = false; }

    /**
     * Runs after a stop; if pendingPrepare is set, prepares the local source when present, else
     * the STS source, and sets preparing so onPlayerPrepared starts it. pendingPrepare is cleared
     * in every case, so one request yields at most one prepare.
     */
    private void onPlayerStopped() { if (pendingPrepare) { if (localSource != null) { player.prepareAsync(localSource); } else if ( stsSource != null) { player.prepareAsync(stsSource); } preparing = true; } pendingPrepare = false; isStarting = false; }

    /**
     * Chooses the source from the intent extra "type": "localSource" builds an AliyunLocalSource
     * from the "url" extra, and "vidsts" builds an AliyunVidSts from the "vid" extra plus key,
     * secret and token from default shared preferences, each defaulting to an empty string.
     */
    private void loadSource() {
        String sourceType = getIntent().getStringExtra("type");
        if ("localSource".equals(sourceType)) { String localPath = getIntent().getStringExtra("url"); AliyunLocalSource.AliyunLocalSourceBuilder builder = new AliyunLocalSource.AliyunLocalSourceBuilder(); builder.setSource(localPath); localSource = builder.build(); }
        else if ("vidsts".equals(sourceType)) { vid = getIntent().getStringExtra("vid").toString();  prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());  editor = prefs.edit(); String ak = prefs.getString("sstKe", ""); String sk = prefs.getString("sstSec", ""); String tk = prefs.getString("sstToken", "");  stsSource = new AliyunVidSts(); stsSource.setVid(vid); stsSource.setAcId(ak); stsSource.setAkSceret(sk); stsSource.setSecurityToken(tk);
        if (localSource != null) { player.prepareAsync(localSource); } else if ( stsSource != null) { player.prepareAsync(stsSource); } } }

    // Repeating update timer
    private android.os.Handler handler = new android.os.Handler() { @Override public void handleMessage(Message msg) { scheduleUpdate(); } };
    /**
     * Entry point for the repeating tick; handleMessage calls it again, so each tick posts the
     * next one a second later.
     */
    private void scheduleUpdate() { startUpdateTimer(); }
    /**
     * Removing queued what-0 messages before posting keeps at most one tick pending, even when
     * called twice in a row.
     */
    private void startUpdateTimer() { Log.d(TAG, "startUpdateTimer--- "); handler.removeMessages(0); handler.sendEmptyMessageDelayed(0, 1000); }
    private void stopUpdateTimer() { handler.removeMessages(0); }

    // Lifecycle
    @Override protected void onResume() { super.onResume(); resumePlayback(); }
    /**
     * Pausing happens in onStop rather than onPause, so the video keeps playing while the activity
     * is only partly hidden; onPause only dismisses the loading dialog.
     */
    @Override protected void onStop() { super.onStop(); pausePlayback(); }
    @Override protected void onPause() { super.onPause(); if (loadingDialog != null) { DialogUtils.dismissDialog(loadingDialog); } }

    /**
     * Restores the state saved in onStop: Paused re-issues pause and Started calls start, while
     * any other state, or null before the first stop, leaves the player alone.
     */
    private void resumePlayback() { if (playerState == IAliyunVodPlayer.PlayerState.Paused) { player.pause(); } else if (playerState == IAliyunVodPlayer.PlayerState.Started) { player.start(); } }
    /**
     * The state is read before pausing, so a playing video is recorded as Started and restarts on
     * resume.
     */
    private void pausePlayback() { playerState = player.getPlayerState(); if (player.isPlaying()) { player.pause(); } }
    /**
     * Stops and releases the player, then removes queued ticks before dropping the handler, so no
     * tick is delivered after destruction.
     */
    @Override protected void onDestroy() { player.stop(); player.release(); stopUpdateTimer();  handler = null; if (loadingDialog != null) { DialogUtils.dismissDialog(loadingDialog); } super.onDestroy(); }

    // Configuration
    @Override public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig);
        // Only portrait is handled: the fullscreen flag is cleared and the surface is sized to a
        // 16:9 box spanning the screen width.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            // Height is width times 9/16, cut down to an int; a 1080-pixel width gives 607.5,
            // stored as 607.
            lp.height = (int) (((float) ScreenUtils.getWidth(this)) * 9.0f / 16.0f);
            lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    // Weak references to outer class
    private static class CircleStartListener implements IAliyunVodPlayer.OnCircleStartListener { private WeakReference<VedioPlaySSTActivity> activityRef;  public CircleStartListener(VedioPlaySSTActivity activity) { activityRef = new WeakReference<VedioPlaySSTActivity>(activity); }  @Override public void onCircleStart() { VedioPlaySSTActivity activity = activityRef.get();  if  (activity != null) { activity.onCircleStarted(); } } }
    /**
     * Each listener class holds the activity through a WeakReference, so the player does not keep
     * a finished activity alive; if the activity has been collected the event is dropped,
     * otherwise it goes to the matching private handler.
     */
    private static class PreparedListener implements IAliyunVodPlayer.OnPreparedListener { private WeakReference<VedioPlaySSTActivity> activityRef;  public PreparedListener(VedioPlaySSTActivity activity) { activityRef = new WeakReference<VedioPlaySSTActivity>(activity); }  @Override public void onPrepared() { VedioPlaySSTActivity activity = activityRef.get();  if  (activity != null) {activity.onPlayerPrepared(); } } }
    private static class FirstFrameListener implements IAliyunVodPlayer.OnFirstFrameStartListener { private WeakReference<VedioPlaySSTActivity> activityRef;  public FirstFrameListener(VedioPlaySSTActivity activity) { activityRef = new WeakReference<VedioPlaySSTActivity>(activity); }  @Override public void onFirstFrameStart() { VedioPlaySSTActivity activity = activityRef.get();  if  (activity != null) { activity.onFirstFrame();} } }
    private static class ErrorListener implements IAliyunVodPlayer.OnErrorListener { private WeakReference<VedioPlaySSTActivity> activityRef;  public ErrorListener(VedioPlaySSTActivity activity) { activityRef = new WeakReference<VedioPlaySSTActivity>(activity); }  @Override public void onError(int errorCode, int code, String message) { VedioPlaySSTActivity activity = activityRef.get();  if  (activity != null) {activity.onPlayerError(errorCode, code, message); } } }
    private static class CompletionListener implements IAliyunVodPlayer.OnCompletionListener { private WeakReference<VedioPlaySSTActivity> activityRef;  public CompletionListener(VedioPlaySSTActivity activity) { activityRef = new WeakReference<VedioPlaySSTActivity>(activity); }  @Override public void onCompletion() { VedioPlaySSTActivity activity = activityRef.get();  if  (activity != null) {activity.onPlaybackCompleted(); } } }
    private static class SeekCompleteListener implements IAliyunVodPlayer.OnSeekCompleteListener { private WeakReference<VedioPlaySSTActivity> activityRef;  public SeekCompleteListener(VedioPlaySSTActivity activity) { activityRef = new WeakReference<VedioPlaySSTActivity>(activity); }  @Override public void onSeekComplete() { VedioPlaySSTActivity activity = activityRef.get();  if  (activity != null) {activity.onSeekDone(); } } }
    /**
     * The stopped event drives the re-prepare path in onPlayerStopped.
     */
    private static class StoppedListener implements IAliyunVodPlayer.OnStoppedListener { private WeakReference<VedioPlaySSTActivity> activityRef;  public StoppedListener(VedioPlaySSTActivity activity) { activityRef = new WeakReference<VedioPlaySSTActivity>(activity); }  @Override public void onStopped() { VedioPlaySSTActivity activity = activityRef.get();  if  (activity != null) { activity.onPlayerStopped();} } }
}
