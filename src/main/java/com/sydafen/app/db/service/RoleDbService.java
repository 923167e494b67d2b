/*
 * Stores Role records in kd_role keyed by id, with the permission list flattened to one string by
 * the model's transferPermissArrToString. save tries update, which checks exists before rewriting
 * name, description and permissions, and inserts only when that reports false. findById splits the
 * stored permissions on commas to rebuild the list.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.Role;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class RoleDbService {

    private KdevDbHelper dbHelper;

    public RoleDbService(Context context) {
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * 保存角色
     */
    public void save(Role role) {
        // update returns false for an unknown id after logging a warning, which sends new roles
        // into the insert branch.
        if (!update(role)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "insert into kd_role(id,name,description,permissions) values (?,?,?,?)",
                    new Object[]{role.getId(), role.getName(), role.getDescription(), role.transferPermissArrToString()});
        }
    }

    /**
     * 根据主键尝试更新角色，如果主键不存在，则不更新
     */
    public boolean update(Role role) {
        boolean updated = false;
        if (!exists(role.getId())) {
            Log.w("RoleDbService", role.getId() + " role is not exist!!!");
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "update kd_role set name=?,description=?,permissions=?  where id=?",
                    new Object[]{role.getName(), role.getDescription(), role.transferPermissArrToString(), role.getId()});
            updated = true;
        }
        return updated;
    }

    /**
     * 根据主键删除角色
     */
    public void delete(Integer id) {
        // The id is bound as its string form; a null id throws NullPointerException before the
        // statement runs.
        dbHelper.getWritableDatabase().execSQL("delete from kd_role where id=?",
                new Object[]{id.toString()});
    }

    /**
     * 根据主键查找角色
     */
    public Role findById(Integer id) {
        // Stays null when no row matches.
        Role role = null;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_role where id=?",
                new String[]{id.toString()});
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String permissions = cursor.getString(cursor.getColumnIndex("permissions"));
            role = new Role();
            role.setId(id);
            role.setName(name);
            role.setDescription(description);
            // The permissions column must be non-null. Empty pieces are kept here: "read,write"
            // gives two entries, while an empty string gives a list holding one empty string.
            // Trailing empty pieces, as in "read,", are dropped by split.
            String[] permissionArray = permissions.split(",");
            ArrayList<String> permissionList = new ArrayList<String>();
            for (String permission : permissionArray) {
                permissionList.add(permission);
            }
            role.setPermissions(permissionList);
        }
        cursor.close();
        return role;
    }

    /**
     * 根据主键检查角色是否存在
     */
    public boolean exists(Integer id) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from kd_role where id=?",
                new String[]{id.toString()});
        // The cursor is closed on both branches before the result is returned.
        if (cursor.moveToFirst()) {
            Integer tmpId = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
            return tmpId.equals(id);
        }
        cursor.close();
        return false;
    }

}
