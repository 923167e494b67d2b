/*
 * Shows a class's feed. Feeds cached by KClassFeedManager are shown at once, then changes since
 * the last saved event id are fetched from the server and merged. New or changed feeds, comments,
 * likes and deletions are applied to both the on-screen list and the manager. The list is then
 * sorted and the manager's cache is trimmed and saved. Each publish screen is opened for a result,
 * and a successful post (result 2) triggers another sync.
 */
package com.sydafen.app.main.moments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sydafen.app.R;
import com.sydafen.app.main.activity.KDevBaseActivity;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ListSorter;
import com.sydafen.app.main.model.KClassFeed;
import com.sydafen.app.main.model.KClassFeedComment;
import com.sydafen.app.main.model.KClassFeedLike;
import com.sydafen.app.main.model.KClassFeedResult;
import com.sydafen.app.main.session.KClassFeedManager;
import com.sydafen.app.main.session.KClassManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈：本地缓存的动态先显示，再与服务端同步（新的动态、评论、点赞和删除）；右上角发布图片或视频动态。
 */
public class SocialMainActivity extends KDevBaseActivity {

    /**
     * The adapter's backing list; it is changed in place so notifyDataSetChanged shows the merged
     * result.
     */
    private final List<KClassFeed> feeds = new ArrayList<>();
    private MomentsAdapter adapter;
    private int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_main);
        // 没有指定班级（如从"发现"进入）时显示班级主页当前的班级
        classId = getIntent().getIntExtra("classId", KClassManager.getInstance().getClassCount());
        // Cached feeds are shown before the server answers.
        feeds.addAll(KClassFeedManager.getInstance().loadFeeds());
        adapter = new MomentsAdapter(this, feeds);
        ((ListView) findViewById(R.id.moments_list)).setAdapter(adapter);
        syncFeeds();
    }

    public void publishPictures(View view) {
        startActivityForResult(new Intent(this, MomentsPublishActivity.class).putExtra("classId", classId), 1);
    }

    public void publishVideo(View view) {
        startActivityForResult(new Intent(this, VedioPublishActivity.class).putExtra("classId", classId), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is the result MomentsPublishActivity sets after a successful post.
        if (requestCode == 1 && resultCode == 2) {
            syncFeeds();
        }
    }

    private void syncFeeds() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One key per class, so class 3 uses "class_feed_3_lastupdate_eventId". With no saved
        // value the request asks from event 0.
        final String eventKey = "class_feed_" + classId + "_lastupdate_eventId";
        ApiClient.getInstance().getKlassFeeds(this, classId, prefs.getInt(eventKey, 0), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                KClassFeedResult result = new Gson().fromJson(body, KClassFeedResult.class);
                // Each returned feed replaces any shown copy with the same id. The list then holds
                // the manager's own object, so later comment, like and delete edits land in the
                // manager's cache.
                for (KClassFeed feed : result.getFeeds()) {
                    feeds.remove(find(feed.getId()));
                    KClassFeedManager.getInstance().upsertFeed(feed);
                    // 列表显示管理器自己的动态，点赞、评论和删除才会保存到它那里
                    feeds.add(KClassFeedManager.getInstance().getFeedById(feed.getId()));
                }
                // Comments and likes are merged after the feeds so they can attach to feeds that
                // arrived in this same response. Items whose feed is not shown, or whose id is
                // already present, are skipped.
                for (KClassFeedComment comment : result.getComments()) {
                    KClassFeed feed = find(comment.getFeedId());
                    if (feed != null && !feed.isExistKClassFeedComment(comment.getId())) {
                        feed.getComments().add(comment);
                    }
                }
                for (KClassFeedLike like : result.getLikes()) {
                    KClassFeed feed = find(like.getFeedId());
                    if (feed != null && !feed.isExistKClassFeedLike(like.getId())) {
                        feed.getLikes().add(like);
                    }
                }
                // Deleted ids come as strings; each one is removed from the screen and from the
                // manager.
                for (String id : result.getDeletes()) {
                    feeds.remove(find(Integer.parseInt(id)));
                    KClassFeedManager.getInstance().deleteFeed(Integer.parseInt(id));
                }
                // Deleted comment and like ids are also strings, so each item's id is turned into
                // a string before the lookup.
                for (KClassFeed feed : feeds) {
                    feed.getComments().removeIf(comment -> result.getDeletedComments().contains(String.valueOf(comment.getId())));
                    feed.getLikes().removeIf(like -> result.getDeletedLikes().contains(String.valueOf(like.getId())));
                }
                ListSorter.sortClassFeeds(feeds);
                adapter.notifyDataSetChanged();
                KClassFeedManager.getInstance().trimAndPersist();
                // The event id is saved last, so it only advances once the whole response has been
                // merged and saved.
                prefs.edit().putInt(eventKey, Integer.parseInt(result.getEventId())).apply();
            }

            @Override
            public void onFailure(String error) {
                Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Linear search by id; null when the feed is not shown, and remove(null) then leaves real
     * feeds in place.
     */
    private KClassFeed find(int feedId) {
        for (KClassFeed feed : feeds) {
            if (feed.getId() == feedId) {
                return feed;
            }
        }
        return null;
    }
}
