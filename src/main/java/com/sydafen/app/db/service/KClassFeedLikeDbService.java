/*
 * Stores KClassFeedLike rows in kd_class_feed_like keyed by id, with the liking user flattened to
 * its userId. save tries update first, which checks exists and rewrites feedId, likedBy and
 * likedAt for a known id; only when that returns false does save insert a new row. findById
 * rebuilds a like with a User stub holding the stored id, and deleteAll clears the table.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.KClassFeedLike;
import com.sydafen.app.main.model.User;
import com.tencent.wcdb.database.SQLiteDatabase;

public class KClassFeedLikeDbService {
    private KdevDbHelper dbHelper;

    public KClassFeedLikeDbService(Context context) {
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * 保存KClassFeedLike
     */
    public void save(KClassFeedLike kClassFeedLike) {
        if (!update(kClassFeedLike)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // getLikedBy must be non-null here and in update, because its userId is stored in
            // likedBy without a check.
            db.execSQL(
                    "insert into kd_class_feed_like(id,feedId,likedBy,likedAt) values (?,?,?,?)",
                    new Object[]{kClassFeedLike.getId(), kClassFeedLike.getFeedId(), kClassFeedLike.getLikedBy().getUserId(), kClassFeedLike.getLikedAt()});
        }
    }

    /**
     * 根据主键尝试更新KClassFeedLike，如果主键不存在，则不更新
     */
    public boolean update(KClassFeedLike kClassFeedLike) {
        boolean updated = false;
        // A missing id is logged and reported as false, which is the signal save uses to insert.
        if (!exists(kClassFeedLike.getId())) {
            Log.w("KClassFeedLikeDbService", kClassFeedLike.getId() + " is not exist!!!");
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "update kd_class_feed_like set feedId=?, likedBy=?,likedAt=? where id=?",
                    new Object[]{kClassFeedLike.getFeedId(), kClassFeedLike.getLikedBy().getUserId(), kClassFeedLike.getLikedAt(), kClassFeedLike.getId()});
            updated = true;
        }
        return updated;
    }

    /**
     * 根据主键删除KClassFeedLike
     */
    public void delete(Integer id) {
        dbHelper.getWritableDatabase().execSQL("delete from kd_class_feed_like where id=?",
                new Object[]{id.toString()});
    }

    /**
     * 根据主键查找KClassFeedLike
     */
    public KClassFeedLike findById(Integer id) {
        // Stays null when no row has this id.
        KClassFeedLike kClassFeedLike = null;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_class_feed_like where id=?",
                new String[]{id.toString()});
        if (cursor.moveToFirst()) {
            int feedId = cursor.getInt(cursor.getColumnIndex("feedId"));
            int likedBy = cursor.getInt(cursor.getColumnIndex("likedBy"));
            String likedAt = cursor.getString(cursor.getColumnIndex("likedAt"));
            kClassFeedLike = new KClassFeedLike();
            kClassFeedLike.setId(id);
            kClassFeedLike.setFeedId(feedId);
            // Only the id is known from this table, so it fills both id and userId and other User
            // fields stay at their defaults.
            User likeBy = new User();
            likeBy.setId(likedBy);
            likeBy.setUserId(likedBy);
            kClassFeedLike.setLikedBy(likeBy);
            kClassFeedLike.setLikedAt(likedAt);
        }
        cursor.close();
        return kClassFeedLike;
    }

    /**
     * 根据主键检查KClassFeedLike是否存在
     */
    public boolean exists(Integer id) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_class_feed_like where id=?",
                new String[]{id.toString()});
        // The cursor is closed on both paths before the result is returned.
        if (cursor.moveToFirst()) {
            Integer tmpId = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
            return tmpId.equals(id);
        }
        cursor.close();
        return false;
    }

    /**
     * 删除所有的班级点赞信息
     */
    public void deleteAll() {
        // No WHERE clause: removes every like row.
        dbHelper.getWritableDatabase().execSQL("delete from kd_class_feed_like");
    }

}
