/*
 * Stores KClassFeedComment objects in kd_class_feed_comment, keyed by id, and rebuilds them with
 * findById. Only user ids are persisted for the committer and the reply target: save and update
 * flatten each User to its userId, writing 0 when there is no reply target, and findById turns the
 * stored ids back into bare User objects. save depends on update, which depends on exists, so an
 * insert happens only after a lookup finds no row with that id. deleteAll empties the table.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.KClassFeedComment;
import com.sydafen.app.main.model.User;
import com.tencent.wcdb.database.SQLiteDatabase;

public class FeedCommentDbService {
    private KdevDbHelper dbHelper;

    public FeedCommentDbService(Context context) {
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * 保存KClassFeedComment
     */
    public void save(KClassFeedComment kClassFeedComment) {
        // update returns true only when the row already exists, so the insert branch runs only for
        // new ids.
        if (!update(kClassFeedComment)) {
            // 0 stands for no reply target; findById reads it back as a User with id 0, not as
            // null.
            int replyToId = 0;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            User replyTo = kClassFeedComment.getReplyTo();
            if (replyTo != null) {
                replyToId = replyTo.getUserId();
            }
            // getCommitter must be non-null here and in update, since its userId is read without a
            // check.
            db.execSQL(
                    "insert into kd_class_feed_comment(id,content,feedId,committerId,replyToId,createdAt) values (?,?,?,?,?,?)",
                    new Object[]{kClassFeedComment.getId(), kClassFeedComment.getContent(), kClassFeedComment.getFeedId(), kClassFeedComment.getCommitter().getUserId(), replyToId, kClassFeedComment.getCreatedAt()});
        }
    }

    /**
     * 根据主键尝试更新KClassFeedComment，如果主键不存在，则不更新
     */
    public boolean update(KClassFeedComment kClassFeedComment) {
        // Rewrites every non-key column in place for a known id; a missing id is only logged and
        // reported as false, which is what sends save into its insert branch.
        boolean updated = false;
        if (!exists(kClassFeedComment.getId())) {
            Log.w("FeedCommentDbService", kClassFeedComment.getId() + " is not exist!!!");
        } else {
            int replyToId = 0;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            User replyTo = kClassFeedComment.getReplyTo();
            if (replyTo != null) {
                replyToId = replyTo.getUserId();
            }
            db.execSQL(
                    "update kd_class_feed_comment set content=?, feedId=?,committerId=?, replyToId=?,createdAt=? where id=?",
                    new Object[]{kClassFeedComment.getContent(), kClassFeedComment.getFeedId(), kClassFeedComment.getCommitter().getUserId(), replyToId, kClassFeedComment.getCreatedAt(), kClassFeedComment.getId()});
            updated = true;
        }
        return updated;
    }

    /**
     * 根据主键删除KClassFeedComment
     */
    public void delete(Integer id) {
        // The id is bound as its string form; a null id throws NullPointerException before any SQL
        // runs.
        dbHelper.getWritableDatabase().execSQL("delete from kd_class_feed_comment where id=?",
                new Object[]{id.toString()});
    }

    /**
     * 根据主键查找KClassFeedComment
     */
    public KClassFeedComment findById(Integer id) {
        // Stays null when no row matches, so callers must check the result before use.
        KClassFeedComment kClassFeedComment = null;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_class_feed_comment where id=?",
                new String[]{id.toString()});
        if (cursor.moveToFirst()) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            int feedId = cursor.getInt(cursor.getColumnIndex("feedId"));
            int commiterId = cursor.getInt(cursor.getColumnIndex("committerId"));
            int replyToId = cursor.getInt(cursor.getColumnIndex("replyToId"));
            String createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
            kClassFeedComment = new KClassFeedComment();
            kClassFeedComment.setId(id);
            kClassFeedComment.setContent(content);
            kClassFeedComment.setFeedId(feedId);
            // Only the id is known from this table, so it fills both id and userId; the
            // committer's name and other fields stay at their defaults.
            User committer = new User();
            committer.setId(commiterId);
            committer.setUserId(commiterId);
            kClassFeedComment.setCommitter(committer);
            // replyTo is always set, even when the stored replyToId is 0. For a comment with no
            // reply target, callers get a User with id 0 rather than null. As for the committer,
            // the stored value fills both id and userId, which save writes back.
            User replyTo = new User();
            replyTo.setId(replyToId);
            replyTo.setUserId(replyToId);
            kClassFeedComment.setReplyTo(replyTo);
            kClassFeedComment.setCreatedAt(createdAt);
        }
        cursor.close();
        return kClassFeedComment;
    }

    /**
     * 根据主键检查KClassFeedComment是否存在
     */
    public boolean exists(Integer id) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_class_feed_comment where id=?",
                new String[]{id.toString()});
        // The cursor is closed on both branches; the comparison checks the matched row's key
        // against the argument.
        if (cursor.moveToFirst()) {
            Integer tmpId = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
            return tmpId.equals(id);
        }
        cursor.close();
        return false;
    }

    /**
     * 删除所有的班级圈评论
     */
    public void deleteAll() {
        // No WHERE clause: removes every comment row, across all feeds.
        dbHelper.getWritableDatabase().execSQL("delete from kd_class_feed_comment");
    }

}
