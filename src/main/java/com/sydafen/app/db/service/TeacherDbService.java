/*
 * Stores Teacher records in kd_teacher keyed by teacherId and lists them a page at a time. Only
 * ids are stored for linked data: the user as userId and the roles as one string from
 * transferRolesArrToString. findPage reads back a User stub and resolves each comma-separated role
 * id through RoleCache, so role objects come from that cache rather than from this table. save
 * inserts only when update, guarded by exists, reports that no row has the id.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.Role;
import com.sydafen.app.main.model.Teacher;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.session.RoleCache;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TeacherDbService {
    private KdevDbHelper dbHelper;

    public TeacherDbService(Context context) {
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * 保存老师
     */
    public void save(Teacher teacher) {
        if (!update(teacher)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // getUser must be non-null here and in update; the user's id, not its userId, goes
            // into the userId column.
            db.execSQL(
                    "insert into kd_teacher(teacherId,joinTime,userId,kindergartenId,roles) values (?,?,?,?,?)",
                    new Object[]{teacher.getId(), teacher.getJoinTime(), teacher.getUser().getId(), teacher.getKindergartenId(), teacher.transferRolesArrToString()});
        }
    }

    /**
     * 根据主键尝试更新Teacher，如果主键不存在，则不更新
     */
    public boolean update(Teacher teacher) {
        boolean updated = false;
        // A missing id is logged and reported as false, which is what makes save insert instead.
        if (!exists(teacher.getId())) {
            Log.w("TeacherDbService", teacher.getId() + " teacher is not exist!!!");
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "update kd_teacher set joinTime=?,userId=?,kindergartenId=?,roles=? where teacherId=?",
                    new Object[]{teacher.getJoinTime(), teacher.getUser().getId(), teacher.getKindergartenId(), teacher.transferRolesArrToString(), teacher.getId()});
            updated = true;
        }
        return updated;
    }

    /**
     * 根据主键删除Teacher
     */
    public void delete(Integer id) {
        // The id is bound as its string form; a null id throws NullPointerException before the
        // statement runs.
        dbHelper.getWritableDatabase().execSQL("delete from kd_teacher where teacherId=?",
                new Object[]{id.toString()});
    }

    /**
     * 根据主键检查Teacher是否存在
     */
    public boolean exists(Integer id) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_teacher where teacherId=?",
                new String[]{id.toString()});
        if (cursor.moveToFirst()) {
            Integer tmpId = cursor.getInt(cursor.getColumnIndex("teacherId"));
            cursor.close();
            return tmpId.equals(id);
        }
        cursor.close();
        return false;
    }

    /**
     * 分页显示Teacher信息
     *
     * @param page     偏移量
     * @param pageSize 页面大小
     */
    public List<Teacher> findPage(Integer page, Integer pageSize) {
        List<Teacher> teachers = null;
        // The first bind value is a row offset: page=10, pageSize=5 skips 10 rows and returns at
        // most 5. There is no ORDER BY, so page contents follow whatever order SQLite returns.
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery("select * from kd_teacher limit ?,?",
                        new String[]{page.toString(), pageSize.toString()});
        // For an empty result getCount is 0, so an empty list is returned rather than null.
        if(cursor.getCount() >= 0){
            teachers = new ArrayList<Teacher>();
        }
        while (cursor.moveToNext()) {
            int teacherId = cursor.getInt(cursor.getColumnIndex("teacherId"));
            int userId = cursor.getInt(cursor.getColumnIndex("userId"));
            int kindergartenId = cursor.getInt(cursor.getColumnIndex("kindergartenId"));
            String joinTime = cursor.getString(cursor.getColumnIndex("joinTime"));
            String roleIds = cursor.getString(cursor.getColumnIndex("roles"));
            Teacher teacher = new Teacher();
            teacher.setId(teacherId);
            teacher.setJoinTime(joinTime);
            // Only the user's id is restored; other User fields stay at their defaults.
            User user = new User();
            user.setId(userId);
            teacher.setUser(user);
            // The roles column must be non-null. Empty pieces are skipped and each id is looked up
            // through RoleCache, keeping only non-null results in their stored order: for "1,,3",
            // when loadRole returns null for 3, the teacher gets only role 1. A non-numeric piece
            // throws NumberFormatException.
            String[] roleIdTexts = roleIds.split(",");
            ArrayList<Role> roles = new ArrayList<Role>();
            for (String roleId : roleIdTexts) {
                if(roleId != null && roleId.length() > 0){
                    Role role = RoleCache.getInstance().loadRole(Integer.parseInt(roleId));
                    if(role != null){
                        roles.add(role);
                    }
                }
            }
            teacher.setRoles(roles);
            teacher.setKindergartenId(kindergartenId);
            teachers.add(teacher);
        }
        cursor.close();
        return teachers;
    }

    /**
     * 获取老师个数
     */
    public int getCount() {
        int count = 0;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // count(*) always returns exactly one row, so moveToFirst needs no check; the long result
        // is narrowed to int.
        Cursor cursor = db.rawQuery("select count(*) from kd_teacher", null);
        cursor.moveToFirst();
        count = (int) cursor.getLong(0);
        cursor.close();
        return count;
    }

}
