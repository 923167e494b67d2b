/*
 * Stores Course objects in kd_course through the shared KdevDbHelper. save relies on update, which
 * relies on isExist, so a course is rewritten when its id is present and inserted otherwise.
 * getScrollData and getCount together serve paged loading: the count gives the total, and each
 * page is fetched by offset and size.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.Course;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CourseDbService {


    private KdevDbHelper dbHelper;

    public CourseDbService(Context context){
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true); // 开启 wal 模式
    }


    /**
     * The parameter is a Course despite its name; its id goes into the insert as given, so the
     * caller chooses the key.
     */
    public void save(Course role){
        if(!update(role)) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            String INSERT_COURSE_SQL = "insert into kd_course(id,name,description) values (?,?,?)";

            sqLiteDatabase.execSQL(INSERT_COURSE_SQL, new Object[]{role.getId(),role.getName(),role.getDescription()});
        }
    }


    /**
     * 检测是否存在，如果存在就更新。否则就添加
     * @param role
     * @return
     */
    public boolean update(Course role){
        // Returns false with a warning when the id is absent, which makes save insert instead.
        if(!isExist(role.getId())){
            Log.w("CourseDbService",role.getId()+" course is not exist!!!");
            return false;
        }
        String UPDATE_COURSE_SQL = "update kd_course set name=?, description=? where id=?";

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(UPDATE_COURSE_SQL,new Object[]{
                role.getName(),
                role.getDescription(),
                role.getId()
        });
        return true;
    }

    public void delete(Integer id){
        String DELETE_COURSE_SQL = "delete from kd_course where id=?";
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // The id is bound as text; SQLite converts it for the comparison with the integer column.
        sqLiteDatabase.execSQL(DELETE_COURSE_SQL,new Object[]{id.toString()});
    }

    /**
     * True when a row with this id exists; the cursor is closed on both branches, and a null id
     * throws before any query.
     */
    public boolean isExist(Integer id){

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String findSql = "select * from kd_course where id=?";
        Cursor cursor = database.rawQuery(findSql, new String[]{id.toString()});
        //如果存在就更新，不存在就进行保持
        if(cursor.moveToFirst() && Integer.valueOf(cursor.getInt(cursor.getColumnIndex("id"))).equals(id)){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /** 滚动加载， 用于分页加载 */
    public List<Course> getScrollData(Integer offset, Integer maxResult) {
        // At most maxResult rows after skipping offset: offset 10 and maxResult 10 yields rows 11
        // to 20 in scan order, or an empty list past the end.
        List<Course> list  = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from kd_course limit ?,?";
        Cursor cursor = db.rawQuery(sql, new String[]{offset.toString(),maxResult.toString()});
        if (cursor.getCount() >= 0){
            list = new ArrayList<Course>();
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String description = cursor.getString(cursor.getColumnIndex("description"));

            Course course = new Course();
            course.setId(id);
            course.setName(name);
            course.setDescription(description);

            list.add(course);
        }
        cursor.close();
        return list;
    }

    /**
     * count(*) returns one row even for an empty table, so moveToFirst succeeds and 0 comes back
     * when there are no courses. The long result is narrowed to int.
     */
    public int getCount(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select count(*) from kd_course";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = (int)cursor.getLong(0);
        cursor.close();
        return count;
    }


}
