/*
 * Exercises the class moments screen against the test server: the feed sync, liking, commenting,
 * copying and deleting comments, deleting posts, opening links, full-screen pictures, video
 * playback, and publishing video and picture posts. Row 0 of the list is not a post, so the
 * helpers expect feeds plus one rows and scan from index 1. Server state is checked through
 * server.store. Screens started by a tap are built from the intent the previous activity started.
 * Publishing tests hand the publish screen's result back to the moments screen so that it syncs
 * again.
 */
package com.sydafen.app.main.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;
import com.sydafen.app.main.activity.WebViewActivity;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.widget.imgpreview.GPreviewActivity;
import com.aliyun.demo.recorder.AliyunVideoRecorder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MomentsScreensTest extends ScreenTest {

    private SocialMainActivity moments;

    @Before
    public void signInAsTeacher() throws Exception {
        Backend.signInAs(server, "13800000002", "TEACHER");
    }

    /** Opens the class moments as the class home's tile does and waits for the sync. */
    private void open(int feeds) throws Exception {
        // Opens the screen with classId 1 in the intent and waits until the list holds one row per
        // feed plus the leading row; with two feeds that is three rows.
        moments = Robolectric.buildActivity(SocialMainActivity.class, new Intent().putExtra("classId", 1)).setup().get();
        Backend.await(() -> list().getCount() == feeds + 1);
    }

    private ListView list() {
        return (ListView) moments.findViewById(R.id.moments_list);
    }

    /** The row of the post with the given text. */
    private View post(String content) {
        // Starts at 1 to skip the leading row and matches by prefix, so a short opening word finds
        // the post; text that matches no post fails the test.
        for (int i = 1; i < list().getCount(); i++) {
            View row = Screens.row(list(), i);
            if (((TextView) row.findViewById(R.id.tv_content)).getText().toString().startsWith(content)) {
                return row;
            }
        }
        throw new AssertionError("no post " + content);
    }

    /** Opens the like/comment popup of the post and taps one of its rows. */
    private void popup(View post, int row) {
        post.findViewById(R.id.iv_pop).performClick();
        // The like/comment popup is a PopupWindow, so it is reached through the application
        // shadow's latest popup rather than through the activity's views.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(row).performClick();
    }

    private static void clickSpan(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Only the first clickable span is tapped, so in a text with several spans the first one
        // is always the one hit.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void theClassFeedIsSynced() throws Exception {
        open(2);
        // The comment line is built as the commenter's name, a colon and a space, then the comment
        // text.
        assertEquals("李爸爸", ((TextView) post("宝宝").findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("王老师: 谢谢分享", ((TextView) post("宝宝").findViewById(R.id.tv_commentmembers)).getText().toString());
        // Only the first post offers delete; the second hides it.
        assertEquals(View.VISIBLE, post("今天").findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, post("宝宝").findViewById(R.id.tv_delete).getVisibility());
    }

    @Test
    public void aPostIsLikedThenUnliked() throws Exception {
        open(2);
        popup(post("宝宝"), R.id.ll_zan);
        // The second post is feed 2 on the server. Liking it writes one feedLikes row, the popup
        // icon's tag then switches to the cancel label, and liking again removes the row.
        Backend.await(() -> server.store.find("feedLikes", Map.of("feedId", "2")).size() == 1);
        Backend.await(() -> "取消".equals(post("宝宝").findViewById(R.id.iv_pop).getTag()));
        popup(post("宝宝"), R.id.ll_zan);
        Backend.await(() -> server.store.find("feedLikes", Map.of("feedId", "2")).isEmpty());
    }

    @Test
    public void aPostIsCommentedButNotWithNothing() throws Exception {
        open(2);
        // the bar opened for one post, then for another, sends to the other
        popup(post("宝宝"), R.id.ll_pl);
        popup(post("今天"), R.id.ll_pl);
        EditText comment = (EditText) moments.findViewById(R.id.et_comment);
        moments.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        comment.setText("真漂亮");
        moments.findViewById(R.id.btn_send).performClick();
        Backend.await(() -> server.store.findOne("feedComments", Map.of("content", "真漂亮")) != null);
        assertEquals("1", server.store.findOne("feedComments", Map.of("content", "真漂亮")).get("feedId").getAsString());
        // After a successful send the input bar is hidden again.
        assertEquals(View.GONE, moments.findViewById(R.id.re_edittext).getVisibility());
    }

    @Test
    public void myCommentIsCopiedThenDeleted() throws Exception {
        open(2);
        TextView comments = (TextView) post("宝宝").findViewById(R.id.tv_commentmembers);
        clickSpan(comments);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The comment's menu offers copy as its first item and delete as its second. Copying puts
        // only the comment text on the clipboard, without the commenter prefix shown in the list.
        menu.findViewById(R.id.tv_content1).performClick();
        ClipboardManager clipboard = (ClipboardManager) moments.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("谢谢分享", clipboard.getText().toString());
        clickSpan(comments);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        Backend.await(() -> server.store.get("feedComments", 1) == null);
        Backend.await(() -> ((TextView) post("宝宝").findViewById(R.id.tv_commentmembers)).getText().length() == 0);
        // After a later sync (as after publishing) and reopening from the local copies, it stays gone.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(moments);
        // The stored last event id marks how far the local copy is synced. Returning from the
        // publish screen with result code 2 triggers a sync, and waiting for the id to grow proves
        // it ran before the screen is reopened. The reopened screen must not bring the deleted
        // comment back.
        int synced = prefs.getInt("class_feed_1_lastupdate_eventId", 0);
        moments.publishPictures(null);
        shadowOf(moments).receiveResult(shadowOf(moments).getNextStartedActivity(), 2, null);
        Backend.await(() -> prefs.getInt("class_feed_1_lastupdate_eventId", 0) > synced);
        open(2);
        assertEquals("", ((TextView) post("宝宝").findViewById(R.id.tv_commentmembers)).getText().toString());
    }

    @Test
    public void myPostIsDeleted() throws Exception {
        open(2);
        post("今天").findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Confirming with ok removes the post, leaving one post plus the leading row; the server
        // drops the feed together with its likes.
        Backend.await(() -> list().getCount() == 2);
        assertNull(server.store.get("feeds", 1));
        assertTrue(server.store.find("feedLikes", Map.of("feedId", "1")).isEmpty());
    }

    @Test
    public void aLinkInAPostOpensInTheWebScreen() throws Exception {
        open(2);
        clickSpan((TextView) post("今天").findViewById(R.id.tv_content));
        // Tapping the link starts the web screen and passes the address in the schoolUrl extra.
        Intent started = shadowOf(moments).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://school.example/art", started.getStringExtra("schoolUrl"));
    }

    /** Puts a picture into the object store with fresh upload credentials; answers its address without http://. */
    private String uploadPicture(String name) throws Exception {
        OkHttpClient http = new OkHttpClient();
        Request sts = new Request.Builder().url(server.baseUrl() + "/api/sts")
                .header("Authorization", TokenManager.getInstance().getToken()).build();
        String token;
        try (Response response = http.newCall(sts).execute()) {
            token = JsonParser.parseString(response.body().string()).getAsJsonObject().get("token").getAsString();
        }
        String address = "demoapp." + server.ossEndpoint().substring(7) + "/" + name;
        HttpURLConnection put = (HttpURLConnection) new URL("http://" + address).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("x-oss-security-token", token);
        try (OutputStream out = put.getOutputStream()) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(200, put.getResponseCode());
        return address;
    }

    private void postWithPicture(String picture) {
        // Appends an address to feed 2's pictures in the server store; the screen picks it up the
        // next time it opens.
        JsonObject feed = server.store.get("feeds", 2);
        feed.getAsJsonArray("pictures").add(picture);
        server.store.update("feeds", 2, feed);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes real picture data
    public void aPictureIsViewedFullScreenAndSaved() throws Exception {
        postWithPicture(uploadPicture("garden.jpg"));
        // a "picture" whose data is no picture (the update package)
        postWithPicture(server.baseUrl().substring(7) + "/downloads/sydafen-1.1.0.apk");
        open(2);
        // image_1 opens the preview of the post's two pictures, starting at the first.
        post("宝宝").findViewById(R.id.image_1).performClick();
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, shadowOf(moments).getNextStartedActivity()).setup().get();
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.ltAddDot)).getText().toString());
        preview.showSaveDialog();
        Screens.chooseOption(preview, 0);
        File saved = new File(Environment.getExternalStorageDirectory(), "preview");
        // Saving writes one file into the preview folder on external storage and then shows the
        // success toast.
        Backend.await(() -> saved.list() != null && saved.list().length == 1);
        Backend.await(() -> "照片已成功保存".equals(ShadowToast.getTextOfLatestToast()));

        ((android.support.v4.view.ViewPager) preview.findViewById(R.id.viewPager)).setCurrentItem(1);
        preview.showSaveDialog();
        Screens.chooseOption(preview, 0);
        Backend.await(() -> "照片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // The second page holds the package data rather than a picture; saving it shows the
        // failure toast and adds no file, so the count stays 1.
        assertEquals(1, saved.list().length);
    }

    @Test
    public void aPostsVideoIsPlayed() throws Exception {
        // A picture address ending in _VFID and an id marks a video cover. Tapping it starts the
        // player with that id, 42 here, as vid.
        postWithPicture(uploadPicture("vedio_42.jpg") + "_VFID42");
        open(2);
        post("宝宝").findViewById(R.id.image_1).performClick();
        Intent started = shadowOf(moments).getNextStartedActivity();
        assertEquals("42", started.getStringExtra("vid"));
        Robolectric.buildActivity(VedioPlaySSTActivity.class, started).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The player shows a loading dialog when it starts, and the test passes once that dialog
        // is dismissed.
        Backend.await(() -> !loading.isShowing());
    }

    @Test
    public void aVideoPostIsPublished() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File video = new File(movies, "outing.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file holds 2048 zero bytes. Its 5000 ms duration and a 320x240 frame at
            // 1,000,000 µs come from the shadow retriever, so no real video is read.
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        open(2);
        moments.publishVideo(null);
        Intent publishing = shadowOf(moments).getNextStartedActivity();
        VedioPublishActivity publish = Robolectric.buildActivity(VedioPublishActivity.class, publishing).setup().get();
        GridView grid = (GridView) publish.findViewById(R.id.gridview);
        ((EditText) publish.findViewById(R.id.et_content)).setText("春游");
        for (int attempt = 0; attempt < 2; attempt++) {
            // Grid item 0 starts the recorder, whose result is handed straight back to the publish
            // screen.
            grid.performItemClick(null, 0, 0);
            Intent recording = shadowOf(publish).getNextStartedActivity();
            AliyunVideoRecorder recorder = Robolectric.buildActivity(AliyunVideoRecorder.class, recording).setup().get();
            shadowOf(publish).receiveResult(recording, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
            if (attempt == 0) {
                // a deleted recording is not published: there is nothing to publish
                grid.performItemClick(null, 0, 0);
                ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2).performClick();
                publish.findViewById(R.id.btn_send).performClick();
                assertEquals("请先录制视频", ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
        // a refused post, then publishing again, posts the video once
        Runnable refusing = server.fail("POST", "/api/klass-feeds", 500);
        publish.findViewById(R.id.btn_send).performClick();
        Backend.await(() -> "创建失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        refusing.run();
        publish.findViewById(R.id.btn_send).performClick();
        Backend.await(publish::isFinishing);
        JsonObject feed = server.store.findOne("feeds", Map.of("content", "春游"));
        assertEquals(1, feed.getAsJsonArray("pictures").size());
        String picture = feed.getAsJsonArray("pictures").get(0).getAsString();
        // The backreference \1 requires the id in the cover name to equal the id after _VFID.
        assertTrue(picture, picture.matches("demoapp\\.oss\\.test:\\d+/vedio_(\\w+)\\.jpg_VFID\\1"));
        shadowOf(moments).receiveResult(publishing, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        // Handing the publish result back makes the list show three posts plus the leading row.
        Backend.await(() -> list().getCount() == 4);
    }

    @Test
    public void aPicturePostIsPublished() throws Exception {
        Screens.pictureInGallery("swing.jpg");
        open(2);
        moments.publishPictures(null);
        Intent publishing = shadowOf(moments).getNextStartedActivity();
        MomentsPublishActivity publish = Robolectric.buildActivity(MomentsPublishActivity.class, publishing).setup().get();
        publish.findViewById(R.id.moments_add_picture).performClick();
        Screens.pickPicture(publish);
        ((EditText) publish.findViewById(R.id.et_content)).setText("荡秋千");
        publish.findViewById(R.id.btn_send).performClick();
        Backend.await(publish::isFinishing);
        JsonObject feed = server.store.findOne("feeds", Map.of("content", "荡秋千"));
        assertNotNull(feed);
        String picture = feed.getAsJsonArray("pictures").get(0).getAsString();
        // Everything after the first slash is the object key, and the server must have seen a PUT
        // for it in the bucket. The stored address carries no scheme.
        assertTrue(server.awaitRequest("PUT /demoapp/" + picture.substring(picture.indexOf('/') + 1), 1000));
        assertFalse(picture.startsWith("http://"));
        shadowOf(moments).receiveResult(publishing, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        Backend.await(() -> list().getCount() == 4);
    }
}
