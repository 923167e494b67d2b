/*
 * Drives the story list and the story player screens against the inherited server. Before each
 * test, the stored stories lose their covers and the list activity is set up and awaited until it
 * shows three rows. play() then registers fake media for the three tracks, binds a freshly created
 * PlayService and clicks a row. It builds MusicDetailActivity from the intent that click started.
 * Tests read playback state back through MusicManager.getPlayService(), so they rely on play()
 * having bound that service first.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.music.MusicManager;
import com.sydafen.app.music.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class StoryScreensTest extends ScreenTest {

    /**
     * The list screen set up before each test; play() clicks its rows and takes the player intent
     * from its shadow.
     */
    private StoryActivity stories;
    /**
     * Kept so a test can close the player through pause, stop and destroy after play() has
     * returned it.
     */
    private org.robolectric.android.controller.ActivityController<MusicDetailActivity> playerScreen;
    /** How long the tracks take to prepare, in ms. */
    private int preparationDelay;

    @Before
    public void openStories() throws Exception {
        // The list's covers load on threads of their own, which here would race the player's prepared call.
        for (com.google.gson.JsonObject story : server.store.find("stories", java.util.Map.of())) {
            // The change is made in the store before the activity is created, so the very first
            // list load already sees it.
            story.addProperty("coverId", "");
        }
        stories = Robolectric.setupActivity(StoryActivity.class);
        // The list fills asynchronously; tests address rows 0 to 2 only after all three stories
        // are in.
        Backend.await(() -> list().getCount() == 3);
    }

    private ListView list() {
        return (ListView) stories.findViewById(R.id.story_list);
    }

    /** Opens the player screen of the row, bound to the play service as the device binds it. */
    private MusicDetailActivity play(int row) {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the player exists, so they are in place for
        // the download test that writes under external files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : new String[]{"little_rabbit", "three_pigs", "tortoise_hare"}) {
            // Every track gets a 4000 ms duration, so the seek to 3000 stays inside it.
            // preparationDelay stays 0 unless a test sets it before calling play(), since it is
            // read only here.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MusicManager.trackUrl(name)), new ShadowMediaPlayer.MediaInfo(4000, preparationDelay));
        }
        // The cover turns without end; frames run only when the clock moves.
        ShadowChoreographer.setPaused(true);
        // The service is created directly, and its binder is registered below, so a bindService
        // for the PlayService component is answered with this very instance.
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.onBind(null));
        // No view is passed; the row index serves as both position and id.
        list().performItemClick(null, row, row);
        // Consuming the started intent hands the player the same extras the list click put in.
        Intent started = shadowOf(stories).getNextStartedActivity();
        playerScreen = Robolectric.buildActivity(MusicDetailActivity.class, started).setup();
        MusicDetailActivity player = playerScreen.get();
        // Advancing 100 ms runs posted work such as the bind callback and, with no preparation
        // delay, the track's preparation, so playback has begun when play() returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return player;
    }

    private static String title(MusicDetailActivity player) {
        return ((TextView) player.findViewById(R.id.music_name)).getText().toString();
    }

    @Test
    public void storiesAreListed() {
        // getView with no convert view builds a fresh row for position 1 straight from the
        // adapter.
        TextView title = (TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.tv_story_title);
        assertEquals("三只小猪", title.getText().toString());

        // a row recycled for a story without a cover shows the placeholder, not the last cover
        View row = list().getAdapter().getView(0, null, list());
        ImageView cover = (ImageView) row.findViewById(R.id.story_iv_cover);
        // A 1×1 bitmap stands as the stale cover left in the row for position 0 before it is
        // reused for position 1.
        cover.setImageBitmap(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        list().getAdapter().getView(1, row, list());
        assertEquals(R.drawable.music_placeholder, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStoryIsPlayedPausedAndSkipped() {
        MusicDetailActivity player = play(0);
        assertEquals("小兔子乖乖", title(player));
        // Selected means playing here, and the cover must be animating while it plays.
        assertTrue(player.findViewById(R.id.playing_play).isSelected());
        assertTrue(player.findViewById(R.id.musicImage).getAnimation() != null);
        player.findViewById(R.id.playing_play).performClick();
        assertFalse(player.findViewById(R.id.playing_play).isSelected());
        // Next from row 0 moves to row 1.
        player.findViewById(R.id.playing_next).performClick();
        assertEquals("三只小猪", title(player));
        player.findViewById(R.id.playing_pre).performClick();
        // With three stories, previous from row 1 goes to row 0 and then wraps to row 2.
        player.findViewById(R.id.playing_pre).performClick();
        assertEquals("龟兔赛跑", title(player));
    }

    @Test
    public void theSeekBarSeeksAndClosingLeavesAPausedStoryPausedAndTheServiceFree() {
        MusicDetailActivity player = play(0);
        android.widget.SeekBar bar = (android.widget.SeekBar) player.findViewById(R.id.play_seek);
        // The listener is driven as a finger drag would drive it: start tracking, set the
        // progress, stop tracking.
        android.widget.SeekBar.OnSeekBarChangeListener dragging = shadowOf(bar).getOnSeekBarChangeListener();
        dragging.onStartTrackingTouch(bar);
        bar.setProgress(3000);
        dragging.onStopTrackingTouch(bar);
        // The seek is applied only once the main looper runs; the assertion message carries the
        // actual position if it falls short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(String.valueOf(MusicManager.getPlayService().getCurrentPosition()), MusicManager.getPlayService().getCurrentPosition() >= 3000);

        // Pausing before closing checks that destroying the screen does not resume playback, and
        // that exactly one service connection is released.
        player.findViewById(R.id.playing_play).performClick();
        playerScreen.pause().stop().destroy();
        assertTrue(MusicManager.getPlayService().isPausing());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void closingWhileAStoryLoadsStopsTheLoading() {
        // 400 ms exceeds the 100 ms play() idles for, so the track is still preparing when the
        // screen is destroyed.
        preparationDelay = 400;
        play(2);
        assertTrue(MusicManager.getPlayService().isPreparing());
        playerScreen.pause().stop().destroy();
        // Idling 500 ms carries the clock past the 400 ms mark at which preparation would have
        // completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(MusicManager.getPlayService().isPlaying());
    }

    @Test
    public void thePlayModeCyclesAndSingleRepeats() {
        MusicDetailActivity player = play(1);
        // Two taps on the mode button cycle it to single repeat, shown both by the toast and by
        // drawable level 2.
        player.findViewById(R.id.playing_mode).performClick();
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.playing_mode).performClick();
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ImageView) player.findViewById(R.id.playing_mode)).getDrawable().getLevel());
        // In single repeat, next keeps the story at row 1 instead of advancing.
        player.findViewById(R.id.playing_next).performClick();
        assertEquals("三只小猪", title(player));
    }

    @Test
    public void thePlayingStoryIsDownloaded() throws Exception {
        MusicDetailActivity player = play(2);
        player.findViewById(R.id.playing_download).performClick();
        // The file goes to storyMusic under the app's external files directory and is named after
        // the track.
        File track = new File(player.getExternalFilesDir(null), "storyMusic/tortoise_hare.mp3");
        Backend.await(track::exists);
        // The expected length works out to 44 + 5000 × 8 = 40044 bytes, checked right after the
        // file appears.
        assertEquals(44 + 5000 * 8, track.length());
    }
}
