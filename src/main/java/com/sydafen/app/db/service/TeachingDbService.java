/*
 * Stores teaching links, each tying a teacher, a class and a course by id, in the kd_teaching
 * table through KdevDbHelper. save delegates to update, which first calls exists; when no row has
 * the id, update returns false without writing and save inserts instead. Reads build Teaching
 * objects whose teacher, class and course carry only ids. Every query closes its cursor before the
 * method returns.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.Course;
import com.sydafen.app.main.model.KClass;
import com.sydafen.app.main.model.Teacher;
import com.sydafen.app.main.model.Teaching;

import java.util.ArrayList;
import java.util.List;

public class TeachingDbService {
  private KdevDbHelper dbHelper;

  /**
   * Write-ahead logging is switched on for the helper object itself, so SQLite lets reads proceed
   * while a write is in progress.
   */
  public TeachingDbService(Context context) {
    this.dbHelper = KdevDbHelper.getInstance(context);
    dbHelper.setWriteAheadLoggingEnabled(true);
  }

  /**
   * Saves a Teaching: updates it if it exists, otherwise inserts it
   *
   * @param teaching
   */
  public void save(Teaching teaching) {
    // The insert runs only when update found no row; the caller's id is written explicitly.
    // Teacher, class and course must be non-null because their ids are read directly.
    if (!update(teaching)) {
      dbHelper.getWritableDatabase().execSQL(
          "insert into kd_teaching(id,teacherId,kclassId,courseId) values (?,?,?,?)",
          new Object[] {teaching.getId(), teaching.getTeacher().getId(),
              teaching.getKlass().getId(),teaching.getCourse().getId()});
    }
  }

  /**
   * update a Teaching
   *
   * @param teaching
   * @return
   */
  public boolean update(Teaching teaching) {
    // execSQL returns nothing, so it cannot report how many rows changed; this separate existence
    // check is what gives save its insert-or-not answer.
    if(!exists(teaching.getId())){
      Log.w("TeachingDbService", teaching.getId() + " teaching is not exist!!!");
      return false;
    }
    dbHelper.getWritableDatabase().execSQL(
        "update kd_teaching set teacherId=?,kclassId=?,courseId=? where id=?",
        new Object[] { teaching.getTeacher().getId(), teaching.getKlass().getId(),
            teaching.getCourse().getId(), teaching.getId()});
    return true;
  }

  /**
   * Deletes a Teaching by the entityId
   *
   * @param entityId
   */
  public void delete(Integer entityId) {
    // An id with no matching row deletes nothing and reports nothing back.
    dbHelper.getWritableDatabase().execSQL("delete from kd_teaching where id=?",
        new Object[] { entityId.toString() });
  }

  /**
   * Check if a Teaching already exists by a given id
   *
   * @param entityId
   * @return
   */
  public boolean exists(Integer entityId){
    Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
        "select * from kd_teaching where id=?",
        new String[] { entityId.toString() });

    // moveToFirst is false on an empty result, which falls through to return false; otherwise the
    // stored id is compared with the requested one.
    if (cursor.moveToFirst()) {
      boolean found = Integer.valueOf(
          cursor.getInt(cursor.getColumnIndex("id"))).equals(entityId);
      cursor.close();
      return found;
    }
    cursor.close();
    return false;
  }

  /**
   * Fetches a page of Teachings objects with only their ids filled in
   *
   * @param start
   * @param size
   * @return
   */
  public List<Teaching> queryPage(Integer start, Integer size) {
    // SQLite reads "limit ?,?" as offset then count: start 20 and size 10 return the 21st to 30th
    // rows, in no guaranteed order since there is no order by.
    Cursor cursor = dbHelper
        .getReadableDatabase().rawQuery(
            "select * from kd_teaching limit ?,?",
            new String[] { start.toString(), size.toString() });

    List<Teaching> teachings = null;

    if (cursor.getCount() >= 0) {
      teachings = new ArrayList<Teaching>();
    }

    // Only the four ids are copied; the Teacher, KClass and Course objects are fresh instances
    // with nothing else set, so callers needing names must load them separately.
    while (cursor.moveToNext()) {
      int id = cursor.getInt(cursor.getColumnIndex("id"));
      int teacherId = cursor.getInt(cursor.getColumnIndex("teacherId"));
      int klassId = cursor.getInt(cursor.getColumnIndex("kclassId"));
      int courseId = cursor.getInt(cursor.getColumnIndex("courseId"));

      Teaching teaching = new Teaching();
      teaching.setId(id);

      Teacher teacher = new Teacher();
      teacher.setId(teacherId);
      teaching.setTeacher(teacher);

      KClass kClass = new KClass();
      kClass.setId(klassId);
      teaching.setKlass(kClass);

      Course course = new Course();
      course.setId(courseId);
      teaching.setCourse(course);
      teachings.add(teaching);

    }
    cursor.close();
    return teachings;
  }

  /**
   * row count of teachings table.
   *
   * @return
   */
  public int getCount() {
    // count(*) always yields exactly one row, so moveToFirst needs no check; the long result is
    // narrowed to int.
    Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select count(*) from kd_teaching", null);
    cursor.moveToFirst();
    int count = (int) cursor.getLong(0);
    cursor.close();
    return count;
  }
}
