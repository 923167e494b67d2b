/*
 * Persists User records in kd_user and rebuilds them, joining user types and school ids into
 * comma-separated text on write and splitting it on read. save calls update, which calls exists
 * and returns false without writing when no row has the user's id; save then inserts. findById
 * resolves each stored school id through SchoolCache and keeps only the schools the cache returns.
 * Every query closes its cursor before its method returns.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.School;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.session.SchoolCache;

import java.util.ArrayList;

public class UserDbService {

  private KdevDbHelper dbHelper;

  /**
   * Enables write-ahead logging on the helper so SQLite allows reads during a write.
   */
  public UserDbService(Context context) {
    this.dbHelper = KdevDbHelper.getInstance(context);
    dbHelper.setWriteAheadLoggingEnabled(true);
  }

  /**
   * 新增一个用户，代码清理时，请检查
   *
   * @param user
   */
  public void save(User user) {
    // The insert stores user.getId() as userId, so a later save of the same user finds the row and
    // updates it. The order of the column list must match the argument array.
    if (!update(user)) {
      dbHelper.getWritableDatabase().execSQL(
          "insert into kd_user(userId,mobile,username,passwordHash,userType,avatar,gender,state,createdTime,schools) values (?,?,?,?,?,?,?,?,?,?)",
          new Object[] { user.getId(), user.getMobile(), user.getUsername(),
              user.getPasswordHash(), user.transferUserTypeArrToString(), user.getAvatar(), user.getGender(),
              user.getState(), user.getCreatedTime(), user.transferSchoolsArrToString() });
    }
  }


  /**
   * 修改用户基本信息
   *
   * @param user
   */
  public boolean update(User user) {
    // Returning false here without writing is what tells save to insert.
    if(!exists(user.getId())){
      Log.w("UserDbService", user.getId() + " user is not exist!!!");
      return false;
    }

    // Every column but userId is overwritten, including passwordHash and createdTime, so a partly
    // filled User replaces stored values with whatever its getters return.
    dbHelper
        .getWritableDatabase()
        .execSQL("update kd_user set mobile=?,username=?,passwordHash=?,userType=?,avatar=?,gender=?,state=?,createdTime=?,schools=?"+
                        "  where userId=?",
            new Object[] { user.getMobile(), user.getUsername(), user.getPasswordHash(),
                user.transferUserTypeArrToString(), user.getAvatar(), user.getGender(), user.getState(),
                user.getCreatedTime(), user.transferSchoolsArrToString(), user.getId() });
    return true;
  }

  /**
   * 删除用户，如果本地有用户与其它实体的关系数据，请删除关系，并处理好由此产生的影响
   *
   * @param userId
   */
  public void delete(Integer userId) {
    dbHelper.getWritableDatabase().execSQL("delete from kd_user where userId=?", new Object[] { userId.toString() });
  }

  /**
   * 查找一个用户
   *
   * @param userId
   * @return
   */
  public User findById(Integer userId) {
    Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from kd_user where userId=?",
        new String[] { userId.toString() });

    // user stays null when no row matches, so callers get null for an unknown id.
    User user = null;

    if (cursor.moveToFirst()) {
      String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
      String username = cursor.getString(cursor.getColumnIndex("username"));
      String passwordHash = cursor.getString(cursor.getColumnIndex("passwordHash"));

      String userTypeTxt = cursor.getString(cursor.getColumnIndex("userType"));
      String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
      String gender = cursor.getString(cursor.getColumnIndex("gender"));
      String state = cursor.getString(cursor.getColumnIndex("state"));
      String createdTime = cursor.getString(cursor.getColumnIndex("createdTime"));
      String schoolsTxt = cursor.getString(cursor.getColumnIndex("schools"));

      user = new User();
      user.setId(userId);
      user.setMobile(mobile);
      user.setUsername(username);
      user.setPasswordHash(passwordHash);

      // The stored type text is split on commas back into an array, e.g. "1,2" becomes ["1","2"].
      user.setSchoolTypes(userTypeTxt.split(","));
      user.setAvatar(avatar);
      user.setGender(gender);
      user.setState(state);
      user.setCreatedTime(createdTime);
      // "3,,7" splits into "3", "" and "7"; the empty piece is skipped below. An empty column
      // gives one empty piece, which leaves an empty school list.
      String[] schoolIdArr = schoolsTxt.split(",");
      ArrayList<School> schools = new ArrayList<School>();
      for (String schoolId : schoolIdArr) {
        if(schoolId == null || schoolId.length() <= 0){
          continue;
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric piece; ids the cache
        // cannot resolve are left out of the list.
        School school = SchoolCache.getInstance().loadSchool(Integer.parseInt(schoolId));
        if(school != null){
          schools.add(school);
        }
      }
      user.setSchools(schools);
    }
    cursor.close();
    return user;
  }

  /**
   * Check if a user already exists by a given user id
   *
   * @param userId
   * @return
   */
  public boolean exists(Integer userId) {
    Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from kd_user where userId=?",
        new String[] { userId.toString() });

    if (cursor.moveToFirst()) {
      // Compares the stored userId with the requested one; an empty result falls through to false.
      boolean found = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("userId"))).equals(userId);
      cursor.close();
      return found;
    }

    cursor.close();
    return false;
  }
}
