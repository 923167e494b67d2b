/*
 * Stores class feed posts in kd_class_feed and reads them back a page at a time, newest first.
 * Lists attached to a post are kept as strings: pictures, comment ids and like ids are written
 * through the model's string getters and split back on commas in findPage, which rebuilds only
 * id-level stubs for comments and likes. save inserts a full row only when update, guarded by
 * exists, finds no existing row, and update rewrites just the comments and likes columns.
 * createdAt is parsed to a long on insert, so findPage sorts posts by that number.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.KClassFeed;
import com.sydafen.app.main.model.KClassFeedComment;
import com.sydafen.app.main.model.KClassFeedLike;
import com.sydafen.app.main.model.User;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class KClassFeedDbService {
    private KdevDbHelper dbHelper;

    public KClassFeedDbService(Context context) {
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * 保存班级圈
     */
    public void save(KClassFeed kClassFeed) {
        if (!update(kClassFeed)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // createdAt must hold a decimal integer string, or Long.parseLong throws
            // NumberFormatException before the insert; getCreator must be non-null because its id
            // is read directly.
            db.execSQL(
                    "insert into kd_class_feed(id,content,klassId,pictures,creatorId,createdAt,createUserName,comments,likes) values (?,?,?,?,?,?,?,?,?)",
                    new Object[]{kClassFeed.getId(), kClassFeed.getContent(), kClassFeed.getKlassId(), kClassFeed.getPictureStr(), kClassFeed.getCreator().getId(), Long.parseLong(kClassFeed.getCreatedAt()), kClassFeed.getCreateUserName(), kClassFeed.getCommiterIdStr(), kClassFeed.getLikeIdStr()});
        }
    }

    /**
     * 根据主键尝试更新KClassFeed，如果主键不存在，则不更新
     */
    public boolean update(KClassFeed kClassFeed) {
        boolean updated = false;
        // For an existing post only comments and likes change; content, pictures, creator, author
        // name and createdAt keep the values written by the first insert.
        if (!exists(kClassFeed.getId())) {
            Log.w("KClassFeedDbService", kClassFeed.getId() + " is not exist!!!");
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "update kd_class_feed set comments=?,likes=? where id=?",
                    new Object[]{kClassFeed.getCommiterIdStr(), kClassFeed.getLikeIdStr(), kClassFeed.getId()});
            updated = true;
        }
        return updated;
    }

    /**
     * 根据主键删除KClassFeed
     */
    public void delete(Integer id) {
        dbHelper.getWritableDatabase().execSQL("delete from kd_class_feed where id=?",
                new Object[]{id.toString()});
    }

    /**
     * 分页根据显示KClassFeed信息
     *
     * @param page     偏移量
     * @param pageSize 页面大小
     */
    public List<KClassFeed> findPage(Integer page, Integer pageSize) {
        // For an empty result getCount is 0, so the list is still created and an empty page yields
        // an empty list rather than null.
        List<KClassFeed> kClassFeeds = null;
        // The first bind value is a row offset, not a page number: page=20, pageSize=10 skips 20
        // rows and returns at most 10, the 21st to 30th newest.
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery("select * from kd_class_feed order by createdAt desc limit ?,?",
                        new String[]{page.toString(), pageSize.toString()});
        if(cursor.getCount() >= 0){
            kClassFeeds = new ArrayList<KClassFeed>();
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            int klassId = cursor.getInt(cursor.getColumnIndex("klassId"));
            String pictures = cursor.getString(cursor.getColumnIndex("pictures"));
            int creatorId = cursor.getInt(cursor.getColumnIndex("creatorId"));
            String comments = cursor.getString(cursor.getColumnIndex("comments"));
            String likes = cursor.getString(cursor.getColumnIndex("likes"));
            long createdAt = cursor.getLong(cursor.getColumnIndex("createdAt"));
            String createUserName = cursor.getString(cursor.getColumnIndex("createUserName"));
            KClassFeed kClassFeed = new KClassFeed();
            kClassFeed.setId(id);
            kClassFeed.setContent(content);
            kClassFeed.setKlassId(klassId);
            kClassFeed.setCreateUserName(createUserName);
            // pictures, comments and likes must be non-null in the row, since split is called on
            // them directly. Empty pieces are skipped: "a.jpg,,b.jpg" gives two pictures.
            String[] picArray = pictures.split(",");
            ArrayList<String> picList = new ArrayList<String>();
            for (String picture : picArray) {
                if (picture != null && picture.length() > 0) {
                    picList.add(picture);
                }
            }
            kClassFeed.setPictures(picList);
            User creator = new User();
            creator.setId(creatorId);
            creator.setUsername(createUserName);
            kClassFeed.setCreator(creator);
            // Comment ids are parsed to ints and those of 0 or below are dropped; for "5,0,7" the
            // post gets stub comments 5 and 7 carrying only id and feedId. A non-numeric piece
            // throws NumberFormatException.
            String[] cmtArray = comments.split(",");
            ArrayList<KClassFeedComment> feedCommentList = new ArrayList<KClassFeedComment>();
            for (String commentIdText : cmtArray) {
                if (commentIdText != null && commentIdText.length() > 0) {
                    int commentId = Integer.parseInt(commentIdText);
                    if (commentId > 0) {
                        KClassFeedComment kClassFeedComment = new KClassFeedComment();
                        kClassFeedComment.setId(Integer.parseInt(commentIdText));
                        kClassFeedComment.setFeedId(id);
                        feedCommentList.add(kClassFeedComment);
                    }
                }
            }
            kClassFeed.setComments(feedCommentList);
            String[] likeArray = likes.split(",");
            ArrayList<KClassFeedLike> feedLikeList = new ArrayList<KClassFeedLike>();
            // Unlike comments, like ids are not filtered by sign, so a stored "0" yields a like
            // with id 0.
            for (String likeId : likeArray) {
                if (likeId != null && likeId.length() > 0) {
                    KClassFeedLike feedLike = new KClassFeedLike();
                    feedLike.setId(Integer.parseInt(likeId));
                    feedLike.setFeedId(id);
                    feedLikeList.add(feedLike);
                }
            }
            kClassFeed.setLikes(feedLikeList);
            // The numeric createdAt is returned as its decimal string, the same form save parses.
            kClassFeed.setCreatedAt(String.valueOf(createdAt));
            kClassFeeds.add(kClassFeed);
        }
        cursor.close();
        return kClassFeeds;
    }

    /**
     * 根据主键检查KClassFeed是否存在
     */
    public boolean exists(Integer id) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_class_feed where id=?",
                new String[]{id.toString()});
        if (cursor.moveToFirst()) {
            Integer tmpId = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
            return tmpId.equals(id);
        }
        cursor.close();
        return false;
    }

    /**
     * 获取KClassFeed个数
     */
    public int getCount() {
        int count = 0;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // count(*) always returns exactly one row, so moveToFirst needs no check; the long result
        // is narrowed to int.
        Cursor cursor = db.rawQuery("select count(*) from kd_class_feed", null);
        cursor.moveToFirst();
        count = (int) cursor.getLong(0);
        cursor.close();
        return count;
    }

    /**
     * 删除所有的班级圈信息
     */
    public void deleteAll() {
        // Removes every post row; the comment and like tables are not touched here.
        dbHelper.getWritableDatabase().execSQL("delete from kd_class_feed");
    }

}
