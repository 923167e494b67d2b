/*
 * Stores KdActvy activities in kd_kdActvy keyed by kdActvyId, together with a per-row readed flag.
 * save is an upsert: update checks exists and rewrites the row for a known id, otherwise save
 * inserts. The readed flag is written only by markReaded, as 1 or 0, and findBySchool reads it
 * back as a boolean while returning one offset-based page of a school's activities. schoolId is
 * set only on insert.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.KdActvy;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class KdActvyDbService {
    private KdevDbHelper dbHelper;

    public KdActvyDbService(Context context) {
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * 保存活动
     */
    public void save(KdActvy kdActvy) {
        if (!update(kdActvy)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // readed is not set here, so a new row starts with whatever value the table defines
            // for that column.
            db.execSQL(
                    "insert into kd_kdActvy(kdActvyId,title,content,createdTime,updatedTime,schoolId,writerName) values (?,?,?,?,?,?,?)",
                    new Object[]{kdActvy.getId(), kdActvy.getTitle(), kdActvy.getContent(), kdActvy.getCreatedAt(), kdActvy.getUpdatedAt(), kdActvy.getSchoolId(),
                            kdActvy.getWriterName()});
        }
    }

    /**
     * 根据主键尝试更新活动，如果主键不存在，则不更新
     */
    public boolean update(KdActvy kdActvy) {
        boolean updated = false;
        // For an existing row, title, content, both times and writerName are rewritten; schoolId
        // is not in the update, so a changed school on the object is not stored.
        if (!exists(kdActvy.getId())) {
            Log.w("KdActvyDbService", kdActvy.getId()
                    + " plan is not exist!!!");
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "update kd_kdActvy set title=?,content=?,createdTime=?,updatedTime=?,writerName=? where kdActvyId=?",
                    new Object[]{kdActvy.getTitle(), kdActvy.getContent(), kdActvy.getCreatedAt(), kdActvy.getUpdatedAt(), kdActvy.getWriterName(), kdActvy.getId()});
            updated = true;
        }
        return updated;
    }

    /**
     * 根据主键更新活动为已读，或未读
     */
    public boolean markReaded(int kdActvyId, boolean markAsReaded) {
        // No existence check: an unknown id updates no rows, yet the method still returns true, so
        // the result does not tell whether a row changed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update kd_kdActvy set readed=? where kdActvyId=?",
                new Object[]{markAsReaded ? 1 : 0, kdActvyId});

        return true;
    }

    /**
     * 根据主键删除活动
     */
    public void delete(Integer id) {
        // The id is bound as its string form; a null id throws NullPointerException before the
        // statement runs.
        dbHelper.getWritableDatabase().execSQL("delete from kd_kdActvy where kdActvyId=?",
                new Object[]{id.toString()});
    }


    /**
     * 根据主键检查活动是否存在
     */
    public boolean exists(Integer id) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_kdActvy where kdActvyId=?",
                new String[]{id.toString()});
        if (cursor.moveToFirst()) {
            Integer tmpId = cursor.getInt(cursor.getColumnIndex("kdActvyId"));
            cursor.close();
            return tmpId.equals(id);
        }
        cursor.close();
        return false;
    }

    /**
     * 查找学校的活动
     *
     * @param page     偏移量
     * @param pageSize 页面大小
     */
    public List<KdActvy> findBySchool(Integer page, Integer pageSize, int schoolId) {
        List<KdActvy> kdActvies = null;
        // The first bind value is a row offset: page=0, pageSize=20 returns up to the first 20
        // matching rows. There is no ORDER BY, so page contents follow whatever order SQLite
        // returns.
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery("select * from kd_kdActvy where schoolId=?  limit ?,?",
                        new String[]{String.valueOf(schoolId), page.toString(), pageSize.toString()});
        // For an empty result getCount is 0, so an empty list is returned rather than null.
        if (cursor.getCount() >= 0) {
            kdActvies = new ArrayList<KdActvy>();
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("kdActvyId"));
            int schoolIdInDb = cursor.getInt(cursor.getColumnIndex("schoolId"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String createdTime = cursor.getString(cursor.getColumnIndex("createdTime"));
            String updatedTime = cursor.getString(cursor.getColumnIndex("updatedTime"));
            String writerName = cursor.getString(cursor.getColumnIndex("writerName"));
            boolean readed = false;
            // Any positive stored value counts as read and 0 as unread, matching the 1 or 0
            // written by markReaded.
            int tmpReaded = cursor.getInt(cursor.getColumnIndex("readed"));
            if (tmpReaded > 0) {
                readed = true;
            }
            KdActvy kdActvy = new KdActvy();
            kdActvy.setId(id);
            kdActvy.setSchoolId(schoolIdInDb);
            kdActvy.setTitle(title);
            kdActvy.setContent(content);
            kdActvy.setCreatedAt(createdTime);
            kdActvy.setUpdatedAt(updatedTime);
            kdActvy.setWriterName(writerName);
            kdActvy.setReaded(readed);
            kdActvies.add(kdActvy);
        }
        cursor.close();
        return kdActvies;
    }
}
