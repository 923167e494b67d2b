/*
 * Maps Grade objects to kd_grade rows through the shared KdevDbHelper. save writes through update
 * when isExist finds the id, and inserts only when it does not. Paging uses getScrollData with an
 * offset and page size, and getCount gives the total used to tell when the last page has been
 * read.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.Grade;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GradeDbService {


    private KdevDbHelper dbHelper;

    public GradeDbService(Context context){
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true); // 开启 wal 模式
    }


    /**
     * Takes a Grade despite the parameter name; the insert runs only after update has reported the
     * id missing.
     */
    public void save(Grade role){
        if(!update(role)) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            String INSERT_GRADE_SQL = "insert into kd_grade(id,name,description) values (?,?,?)";

            sqLiteDatabase.execSQL(INSERT_GRADE_SQL, new Object[]{role.getId(),role.getName(),role.getDescription()});
        }
    }


    /**
     * 检测是否存在，如果存在就更新。否则就添加
     * @param role
     * @return
     */
    public boolean update(Grade role){
        // The warning and false result hand control back to save for the insert.
        if(!isExist(role.getId())){
            Log.w("GradeDbService",role.getId()+" grade is not exist!!!");
            return false;
        }
        String UPDATE_GRADE_SQL = "update kd_grade set name=?,description=? where id=?";

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Parameters match placeholder order, with the id last for the where clause.
        sqLiteDatabase.execSQL(UPDATE_GRADE_SQL,new Object[]{
                role.getName(),
                role.getDescription(),
                role.getId()
        });
        return true;
    }

    public void delete(Integer id){
        String DELETE_GRADE_SQL = "delete from kd_grade where id=?";
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // The id is sent as text and matched against the integer id under SQLite's comparison
        // rules.
        sqLiteDatabase.execSQL(DELETE_GRADE_SQL,new Object[]{id.toString()});
    }

    /**
     * Returns true only if the query finds a row with this id; a null id fails when converted to
     * text.
     */
    public boolean isExist(Integer id){

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String findSql = "select * from kd_grade where id=?";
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
    public List<Grade> getScrollData(Integer offset, Integer maxResult) {
        // Skips offset rows and returns up to maxResult more, e.g. offset 0 and maxResult 15 gives
        // the first fifteen grades in scan order. A page past the end comes back as an empty list.
        List<Grade> list  = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from kd_grade limit ?,?";
        Cursor cursor = db.rawQuery(sql, new String[]{offset.toString(),maxResult.toString()});
        if (cursor.getCount() >= 0){
            list = new ArrayList<Grade>();
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String description = cursor.getString(cursor.getColumnIndex("description"));

            Grade grade = new Grade();
            grade.setId(id);
            grade.setName(name);
            grade.setDescription(description);

            list.add(grade);
        }
        cursor.close();
        return list;
    }

    /**
     * Always one result row, so an empty table yields 0; the count is read as a long and cast to
     * int.
     */
    public int getCount(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select count(*) from kd_grade";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = (int)cursor.getLong(0);
        cursor.close();
        return count;
    }



}
