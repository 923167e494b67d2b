/*
 * Persists Student objects in kd_kid through the shared KdevDbHelper, with a student's guardians
 * stored as a comma-separated id string. save upserts on id by calling update, which checks
 * isExistInKid before writing. find rebuilds one Student with guardian objects that carry only
 * ids. getScrollData and getCount serve paging and do not read guardians, so page entries have no
 * guardian list.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.Guardian;
import com.sydafen.app.main.model.Student;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KidDbService implements Serializable{


    /**
     * The same process-wide helper the other services use, under a different field name.
     */
    private KdevDbHelper wcdbOpenHelper;

    public KidDbService(Context context){
        wcdbOpenHelper = KdevDbHelper.getInstance(context);
        wcdbOpenHelper.setWriteAheadLoggingEnabled(true); // 开启 wal 模式
    }


    /**
     * Inserts all seven columns, with guardians taken from getGuardianIdStr; the insert runs only
     * when update found no row with this id.
     */
    public void save(Student student){
        if(!update(student)) {
            SQLiteDatabase sqLiteDatabase = wcdbOpenHelper.getWritableDatabase();
            String INSERT_KID_SQL = "insert into kd_kid(id,name,gender,avatar,birthday,joinTime,guardians) values (?,?,?,?,?,?,?)";

            sqLiteDatabase.execSQL(INSERT_KID_SQL, new Object[]{
                    student.getId(),
                    student.getName(),
                    student.getGender(),
                    student.getAvatar(),
                    student.getBirthday(),
                    student.getJoinTime(),
                    student.getGuardianIdStr()
            });
        }
    }


    /**
     * 检测是否存在，如果存在就更新。否则就添加
     * @param student
     * @return
     */
    public boolean update(Student student){
        // Logs and returns false when no kid row has this id, leaving the insert to save.
        if(!isExistInKid(student.getId())){
            Log.w("KidDbService",student.getId()+" is not exist!!!");
            return false;
        }
        String UPDATE_KID_SQL = "update kd_kid set name=?, gender=?,avatar=?,birthday=?,joinTime=?,guardians=? where id=?";

        SQLiteDatabase sqLiteDatabase = wcdbOpenHelper.getWritableDatabase();
        // Every column except id is overwritten, guardians included, so a Student with a different
        // guardian list replaces the stored one.
        sqLiteDatabase.execSQL(UPDATE_KID_SQL,new Object[]{
                student.getName(),
                student.getGender(),
                student.getAvatar(),
                student.getBirthday(),
                student.getJoinTime(),
                student.getGuardianIdStr(),
                student.getId()
        });
        return true;
    }

    /**
     * Despite the parameter name, the value is compared with kd_kid.id and bound as text.
     */
    public void delete(Integer userId){
        String DELETE_KID_SQL = "delete from kd_kid where id=?";
        SQLiteDatabase sqLiteDatabase = wcdbOpenHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(DELETE_KID_SQL,new Object[]{userId.toString()});
    }

    /**
     * 根据id 进行 学生的查询
     * @param id
     * @return
     */
    public Student find(Integer id){
        // Returns null for an unknown id; otherwise fills every field from the single matching
        // row.
        SQLiteDatabase database = wcdbOpenHelper.getReadableDatabase();
        Student student = null;
        String findSql = "select * from kd_kid where id=?";
        Cursor cursor = database.rawQuery(findSql, new String[]{id.toString()});

        String guardiansText = null;
        if(cursor.moveToFirst()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String gender = cursor.getString(cursor.getColumnIndex("gender"));
            String avatar =  cursor.getString(cursor.getColumnIndex("avatar"));
            String birthday =  cursor.getString(cursor.getColumnIndex("birthday"));
            String joinTime =  cursor.getString(cursor.getColumnIndex("joinTime"));
            guardiansText =  cursor.getString(cursor.getColumnIndex("guardians"));


            student = new Student();
            student.setId(id);
            student.setName(name);
            student.setGender(gender);

            student.setAvatar(avatar);
            student.setBirthday(birthday );
            student.setJoinTime(joinTime);

            // The guardians column must be non-null, and each comma-separated piece must parse as
            // an integer, or parseInt throws. "4,9" gives two Guardian objects with ids 4 and 9
            // and no other fields set.
            String[] guardianIds = guardiansText.split(",");
            List<Guardian> guardians = new ArrayList<Guardian>();
            for (String guardianId :
                    guardianIds) {
                Guardian guardian = new Guardian();
                guardian.setId(Integer.parseInt(guardianId));
                guardians.add(guardian);
            }
            student.setGuardians(guardians);
        }
        cursor.close();
        return student;
    }

    /**
     * True only when a kid row with this id exists; a null id throws when converted to text.
     */
    public boolean isExistInKid(Integer id){

        SQLiteDatabase database = wcdbOpenHelper.getReadableDatabase();
        String findSql = "select * from kd_kid where id=?";
        Cursor cursor = database.rawQuery(findSql, new String[]{id.toString()});
        //如果存在就更新，不存在就进行保持
        if(cursor.moveToFirst() && Integer.valueOf(cursor.getInt(cursor.getColumnIndex("id"))).equals(id)){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }



    /**
     * Pages with limit offset,count, so offset 0 and maxResult 20 returns the first twenty rows in
     * scan order. Unlike find, it leaves the guardians column unread.
     */
    public List<Student> getScrollData(Integer offset, Integer maxResult) {
        List<Student> list  = null;
        SQLiteDatabase db = wcdbOpenHelper.getReadableDatabase();
        String sql = "select * from kd_kid limit ?,?";
        Cursor cursor = db.rawQuery(sql, new String[]{offset.toString(),maxResult.toString()});
        if (cursor.getCount() >= 0){
            list = new ArrayList<Student>();
        }
        while (cursor.moveToNext()) {
            int kidId = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String gender = cursor.getString(cursor.getColumnIndex("gender"));
            String avatar =  cursor.getString(cursor.getColumnIndex("avatar"));
            String birthday =  cursor.getString(cursor.getColumnIndex("birthday"));
            String joinTime =  cursor.getString(cursor.getColumnIndex("joinTime"));

            Student student = new Student();
            student.setId(kidId);
            student.setName(name);
            student.setGender(gender);
            student.setAvatar(avatar);
            student.setBirthday(birthday);
            student.setJoinTime(joinTime);

            list.add(student);
        }
        cursor.close();
        return list;
    }

    /**
     * count(*) always yields one row, so an empty table returns 0; the long result is cast to int.
     */
    public int getCount(){
        SQLiteDatabase db = wcdbOpenHelper.getReadableDatabase();
        String sql = "select count(*) from kd_kid";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = (int)cursor.getLong(0);
        cursor.close();
        return count;
    }

}
