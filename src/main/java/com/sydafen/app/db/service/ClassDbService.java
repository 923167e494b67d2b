/*
 * Reads and writes kd_class rows for KClass objects through the shared KdevDbHelper. save calls
 * update, and update calls isExist; only when no row has that classId does save insert one, so
 * save acts as an upsert keyed on classId. getScrollData pages through the table by offset and
 * count, and delete removes one row by id.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.KClass;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassDbService {


    /**
     * The process-wide helper, so every service instance shares one database file.
     */
    private KdevDbHelper dbHelper;

    public ClassDbService(Context context){
        dbHelper = KdevDbHelper.getInstance(context);
        // The flag is set on the shared helper, so it applies to every service that uses it, not
        // only this one.
        dbHelper.setWriteAheadLoggingEnabled(true); // 开启 wal 模式
    }


    /**
     * If update finds the row, it rewrites it; otherwise all five columns are inserted with the
     * caller's classId as the key. The id must not be null, since isExist turns it into text
     * first.
     */
    public void save(KClass kClass){
        if(!update(kClass)) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            String INSERT_CLASS_SQL = "insert into kd_class(classId,name,description,classTypeId,headUrl) values (?,?,?,?,?)";

            sqLiteDatabase.execSQL(INSERT_CLASS_SQL, new Object[]{kClass.getId(),kClass.getName(),kClass.getDescription(),
                                                                kClass.getClassTypeId(),kClass.getClassImagRes()});
        }
    }


    /**
     * 检测是否存在，如果存在就更新。否则就添加
     * @return
     */
    public boolean update(KClass kClass){
        // A missing row is logged as a warning and reported as false, which is save's signal to
        // insert.
        if(!isExist(kClass.getId())){
            Log.w("ClassDbService",kClass.getId()+" class is not exist!!!");
            return false;
        }
        String UPDATE_CLASS_SQL = "update kd_class set name=?,description=?,classTypeId=?, headUrl=? where classId=?";

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Values follow the placeholder order, with classId last for the where clause; KClass's
        // image field goes into headUrl.
        sqLiteDatabase.execSQL(UPDATE_CLASS_SQL,new Object[]{
                kClass.getName(),
                kClass.getDescription(),
                kClass.getClassTypeId(),
                kClass.getClassImagRes(),
                kClass.getId()
        });
        return true;
    }

    public void delete(Integer classId){
        String DELETE_CLASS_SQL = "delete from kd_class where classId=?";
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // The id is bound as text; SQLite applies the integer column's affinity when comparing, so
        // "5" matches classId 5.
        sqLiteDatabase.execSQL(DELETE_CLASS_SQL,new Object[]{classId.toString()});
    }


    /**
     * Returns true only when a row with this classId comes back, and closes the cursor on both
     * paths.
     */
    public boolean isExist(Integer id){

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String findSql = "select * from kd_class where classId=?";
        Cursor cursor = database.rawQuery(findSql, new String[]{id.toString()});
        //如果存在就更新，不存在就进行保存
        if(cursor.moveToFirst() && Integer.valueOf(cursor.getInt(cursor.getColumnIndex("classId"))).equals(id)){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    /**
     * Uses SQLite's limit offset,count form: offset 20 and maxResult 10 gives rows 21 to 30 in
     * scan order, since there is no order by. A page past the end returns an empty list.
     */
    public List<KClass> getScrollData(Integer offset, Integer maxResult) {
        List<KClass> list  = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from kd_class limit ?,?";
        Cursor cursor = db.rawQuery(sql, new String[]{offset.toString(),maxResult.toString()});
        int classIdIndex = 0, nameIndex = 0, descriptionIndex = 0;
        int headUrlIndex = 0, classTypeIdIndex = 0;
        if (cursor.getCount() >= 0){
            // Column indexes are looked up once here instead of once per row.
            classIdIndex = cursor.getColumnIndex("classId");
            nameIndex = cursor.getColumnIndex("name");
            descriptionIndex = cursor.getColumnIndex("description");
            headUrlIndex = cursor.getColumnIndex("headUrl");
            classTypeIdIndex = cursor.getColumnIndex("classTypeId");
            list = new ArrayList<KClass>();
        }

        while (cursor.moveToNext()) {
            Integer classId = cursor.getInt(classIdIndex);
            String name = cursor.getString(nameIndex);
            String description = cursor.getString(descriptionIndex);
            String headerRes =  cursor.getString(headUrlIndex);

            KClass kClass = new KClass();
            kClass.setId(classId);
            kClass.setName(name);
            kClass.setDescription(description);
            kClass.setClassImagRes(headerRes);
            kClass.setClassTypeId(cursor.getInt(classTypeIdIndex));

            list.add(kClass);
        }
        cursor.close();
        return list;
    }


}
