/*
 * Stores School records (id, name, description) in kd_school. save is an upsert: update checks
 * exists and rewrites name and description for a known id, and save inserts only when update
 * returns false. findById returns a School built from the matched row, or null, and delete removes
 * by id with no existence check.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.School;
import com.tencent.wcdb.database.SQLiteDatabase;

public class SchoolDbService {

    private KdevDbHelper dbHelper;

    public SchoolDbService(Context context) {
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * 保存学校
     */
    public void save(School school) {
        // Every first save of a new id logs the not-exist warning from update before inserting.
        if (!update(school)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "insert into kd_school(id,name,description) values (?,?,?)",
                    new Object[]{school.getId(), school.getName(), school.getDescription()});
        }
    }

    /**
     * 根据主键尝试更新学校，如果主键不存在，则不更新
     */
    public boolean update(School school) {
        boolean updated = false;
        if (!exists(school.getId())) {
            Log.w("SchoolDbService", school.getId() + " school is not exist!!!");
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "update kd_school set name=?, description=? where id=?",
                    new Object[]{school.getName(), school.getDescription(), school.getId()});
            updated = true;
        }
        return updated;
    }

    /**
     * 根据主键删除学校
     */
    public void delete(Integer id) {
        // A null id throws NullPointerException from toString before the statement runs.
        dbHelper.getWritableDatabase().execSQL("delete from kd_school where id=?",
                new Object[]{id.toString()});
    }

    /**
     * 根据主键查找学校
     */
    public School findById(Integer id) {
        // Stays null when no row matches, so callers must check the result.
        School school = null;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_school where id=?",
                new String[]{id.toString()});
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            school = new School();
            school.setId(id);
            school.setName(name);
            school.setDescription(description);
        }
        cursor.close();
        return school;
    }

    /**
     * 根据主键检查学校是否存在
     */
    public boolean exists(Integer id) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_school where id=?",
                new String[]{id.toString()});
        // The cursor is closed on both branches; equals compares the boxed stored id with the
        // argument.
        if (cursor.moveToFirst()) {
            Integer tmpId = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
            return tmpId.equals(id);
        }
        cursor.close();
        return false;
    }

}
