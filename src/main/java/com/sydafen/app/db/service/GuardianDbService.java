/*
 * Maps Guardian objects to kd_guardian rows through the shared KdevDbHelper. Writes store the
 * linked user's id and the guardian's roles as text. find reverses this, rebuilding a Guardian
 * whose User carries only its id, with full Role objects looked up in RoleCache. save inserts only
 * after update has found, through isExist, that no row has that id.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.Guardian;
import com.sydafen.app.main.model.Role;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.session.RoleCache;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GuardianDbService {


    private KdevDbHelper dbHelper;

    public GuardianDbService(Context context){
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true); // 开启 wal 模式
    }


    /**
     * getUser() must be non-null, because its id fills the userId column in both the update and
     * the insert.
     */
    public void save(Guardian guardian){
        if(!update(guardian)) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            String INSERT_GUARDIAN_SQL = "insert into kd_guardian(id,userId,relationType,roles) values (?,?,?,?)";

            sqLiteDatabase.execSQL(INSERT_GUARDIAN_SQL, new Object[]{
                    guardian.getId(),
                    guardian.getUser().getId(),
                    guardian.getRelationType(),
                    guardian.transferRolesArrToString()
            });
        }
    }


    /**
     * 检测是否存在，如果存在就更新。否则就添加
     * @param guardian
     * @return
     */
    public boolean update(Guardian guardian){
        // Logs and returns false when no guardian has this id, so save goes on to insert.
        if(!isExist(guardian.getId())){
            Log.w("GuardianDbService",guardian.getId()+" is not exist!!!");
            return false;
        }
        String UPDATE_GUARDIAN_SQL = "update kd_guardian set userId=?, relationType=?, roles=? where id=?";

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(UPDATE_GUARDIAN_SQL,new Object[]{
                guardian.getUser().getId(),
                guardian.getRelationType(),
                guardian.transferRolesArrToString(),
                guardian.getId()
        });
        return true;
    }

    /**
     * Despite the parameter name, the value is matched against the guardian's own id column, not
     * userId.
     */
    public void delete(Integer userId){
        String DELETE_GUARDIAN_SQL = "delete from kd_guardian where id=?";
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(DELETE_GUARDIAN_SQL,new Object[]{userId.toString()});
    }

    /**
     * 根据id 进行 家长的查询
     * @param id
     * @return
     */
    public Guardian find(Integer id){
        // Returns null when no row matches; otherwise returns a Guardian whose user has only its
        // id set.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Guardian guardian = null;
        String findSql = "select * from kd_guardian where id=?";
        Cursor cursor = database.rawQuery(findSql, new String[]{id.toString()});

        String rolesText = null;
        if(cursor.moveToFirst()){
            String relationType = cursor.getString(cursor.getColumnIndex("relationType"));
            int userId = cursor.getInt(cursor.getColumnIndex("userId"));
            rolesText =  cursor.getString(cursor.getColumnIndex("roles"));


            guardian = new Guardian();
            guardian.setId(id);
            guardian.setRelationType(relationType);

            User user = new User();
            user.setId(userId);
            guardian.setUser(user);

            // The roles column must be non-null here. Empty pieces are skipped, so "2,,5" gives
            // role ids 2 and 5, and ids that RoleCache cannot load are dropped rather than added
            // as null.
            String[] roleIds = rolesText.split(",");
            ArrayList<Role> roles = new ArrayList<Role>();
            for (String roleId :
                    roleIds) {
                if(roleId != null && roleId.length() > 0) {
                    Role role = RoleCache.getInstance().loadRole(Integer.parseInt(roleId));
                    if (role != null) {
                        roles.add(role);
                    }
                }
            }
            guardian.setRoles(roles);
        }
        cursor.close();
        return guardian;
    }

    /**
     * True only when a row with this id is found; the cursor is closed on both paths.
     */
    public boolean isExist(Integer id){

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String findSql = "select * from kd_guardian where id=?";
        Cursor cursor = database.rawQuery(findSql, new String[]{id.toString()});
        //如果存在就更新，不存在就进行保持
        if(cursor.moveToFirst() && Integer.valueOf(cursor.getInt(cursor.getColumnIndex("id"))).equals(id)){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


}
