/*
 * Persists Cookbook objects in the kd_shiPu table, keyed by shiPuId, through the database helper
 * obtained in the constructor. save is an upsert built from two calls: update first probes the key
 * with exists and rewrites the row only when one is found, and save inserts only when update
 * reports false. Each call runs its own statements with no transaction around them, and delete
 * removes by key without an existence check.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.Cookbook;
import com.tencent.wcdb.database.SQLiteDatabase;

public class CookbookDbService {
    /**
     * Helper used by every method; the constructor switches write-ahead logging on for it before
     * any query runs.
     */
    private KdevDbHelper dbHelper;

    public CookbookDbService(Context context) {
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * 保存食谱
     */
    public void save(Cookbook cookbook) {
        // update returns false for an unknown id after logging a warning, so every first-time save
        // writes one warning before the insert.
        if (!update(cookbook)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "insert into kd_shiPu(shiPuId,title,content,createdTime,updatedTime,iconImgRes,writerName) values (?,?,?,?,?,?,?)",
                    new Object[]{cookbook.getId(), cookbook.getTitle(), cookbook.getContent(), cookbook.getCreatedAt(), cookbook.getUpdatedAt(), cookbook.getIconImgRes(),
                            cookbook.getWriterName()});
        }
    }

    /**
     * 根据主键尝试更新食谱，如果主键不存在，则不更新
     */
    public boolean update(Cookbook cookbook) {
        boolean updated = false;
        if (!exists(cookbook.getId())) {
            Log.w("ShiPuDbService", cookbook.getId()
                    + " cookbook is not exist!!!");
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Every column except the key is overwritten, so a field left null on the object
            // becomes null in the row.
            db.execSQL(
                    "update kd_shiPu set title=?,content=?,createdTime=?,updatedTime=?,iconImgRes=?,writerName=? where shiPuId=?",
                    new Object[]{cookbook.getTitle(), cookbook.getContent(), cookbook.getCreatedAt(), cookbook.getUpdatedAt(), cookbook.getIconImgRes(), cookbook.getWriterName(), cookbook.getId()});
            updated = true;
        }
        return updated;
    }

    /**
     * 根据主键删除食谱
     */
    public void delete(Integer id) {
        // The id is bound as its string form; a null id throws NullPointerException before the
        // statement runs.
        dbHelper.getWritableDatabase().execSQL("delete from kd_shiPu where shiPuId=?",
                new Object[]{id.toString()});
    }

    /**
     * 根据主键检查食谱是否存在
     */
    public boolean exists(Integer id) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_shiPu where shiPuId=?",
                new String[]{id.toString()});
        // moveToFirst is false on an empty result; the cursor is closed on both paths before
        // returning.
        if (cursor.moveToFirst()) {
            Integer tmpId = cursor.getInt(cursor.getColumnIndex("shiPuId"));
            cursor.close();
            return tmpId.equals(id);
        }
        cursor.close();
        return false;
    }
}
