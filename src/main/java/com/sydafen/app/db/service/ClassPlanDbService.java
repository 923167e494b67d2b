/*
 * Keeps kd_class_plan rows in step with Plan objects through the shared KdevDbHelper. save is an
 * upsert on planId built from update and isExist. updateReaded changes only the read flag, and
 * getScrollData pages the plans of one class and one plan type. readed is stored as 1 or 0 and
 * read back as a boolean; save and update never write it, so only updateReaded sets it.
 */
package com.sydafen.app.db.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydafen.app.db.KdevDbHelper;
import com.sydafen.app.main.model.Plan;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassPlanDbService {


    private KdevDbHelper dbHelper;

    public ClassPlanDbService(Context context){
        dbHelper = KdevDbHelper.getInstance(context);
        dbHelper.setWriteAheadLoggingEnabled(true); // 开启 wal 模式
    }


    /**
     * Inserts nine columns and leaves readed out, so a new row has no read flag until updateReaded
     * runs.
     */
    public void save(Plan plan){
        if(!update(plan)) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            String INSERT_PLAN_SQL = "insert into kd_class_plan(planId,title,content,planType,createdTime,updatedTime,classId,iconImgRes,writerName) values (?,?,?,?,?,?,?,?,?)";

            sqLiteDatabase.execSQL(INSERT_PLAN_SQL, new Object[]{plan.getId(),
                    plan.getTitle(),plan.getContent(),plan.getPlanType(),
                    plan.getCreatedAt(),plan.getUpdatedAt(),
                    plan.getClassId(),plan.getIconImgRes(),plan.getWriterName()});
        }
    }


    /**
     * 检测是否存在，如果存在就更新。否则就添加
     * @return
     */
    public boolean update(Plan object){
        // A false result here is what makes save fall through to its insert.
        if(!isExist(object.getId())){
            Log.w("ClassPlanDbService",object.getId()+" plan is not exist!!!");
            return false;
        }
        // planType and classId are not in the set list, so a stored plan keeps the class and type
        // it was first inserted with. readed is left as it was.
        String UPDATE_PLAN_SQL = "update kd_class_plan set title=?,content=?,createdTime=?,updatedTime=?,iconImgRes=?,writerName=? where planId=?";

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(UPDATE_PLAN_SQL,new Object[]{
                object.getTitle(),
                object.getContent(),
                object.getCreatedAt(),
                object.getUpdatedAt(),
                object.getIconImgRes(),
                object.getWriterName(),
                object.getId()
        });
        return true;
    }


    /**
     * Writes true as 1 and false as 0 without checking that the row exists. If planId matches
     * nothing, no row changes and the method still returns true.
     */
    public boolean updateReaded(int planId, boolean readed){
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        String UPDATE_PLAN_SQL = "update kd_class_plan set readed=? where planId=?";
        int readedValue = readed ? 1 : 0;
        sqLiteDatabase.execSQL(UPDATE_PLAN_SQL,new Object[]{readedValue,planId});
        return true;
    }

    public void delete(Integer planId){
        String DELETE_PLAN_SQL = "delete from kd_class_plan where planId=?";
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // planId is bound as text and compared with the integer key under SQLite's affinity rules.
        sqLiteDatabase.execSQL(DELETE_PLAN_SQL,new Object[]{planId.toString()});
    }


    /**
     * True only when a row with this planId is found; a null id throws when it is turned into
     * text.
     */
    public boolean isExist(Integer id){

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String findSql = "select * from kd_class_plan where planId=?";
        Cursor cursor = database.rawQuery(findSql, new String[]{id.toString()});
        //如果存在就更新，不存在就进行保持
        if(cursor.moveToFirst() && Integer.valueOf(cursor.getInt(cursor.getColumnIndex("planId"))).equals(id)){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    /**
     * Filters by classId and exact planType before the limit applies. For classId 3, type "week",
     * offset 0 and maxResult 10, it returns at most the first ten week plans of class 3.
     */
    public List<Plan> getScrollData(Integer offset, Integer maxResult, int classId, String planType) {
        List<Plan> list  = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from kd_class_plan where classId=? and planType=?  limit ?,?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(classId), planType, offset.toString(), maxResult.toString()});

        if (cursor.getCount() >= 0){
            list = new ArrayList<Plan>();
        }

        while (cursor.moveToNext()) {
            int planId = cursor.getInt(cursor.getColumnIndex("planId"));
            int planClassId = cursor.getInt(cursor.getColumnIndex("classId"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String type = cursor.getString(cursor.getColumnIndex("planType"));
            String createdTime =  cursor.getString(cursor.getColumnIndex("createdTime"));
            String updatedTime =  cursor.getString(cursor.getColumnIndex("updatedTime"));
            String imgRes =  cursor.getString(cursor.getColumnIndex("iconImgRes"));
            String writerName = cursor.getString(cursor.getColumnIndex("writerName"));

            // Read back through readed > 0, so any positive stored value counts as read.
            Integer readed =  cursor.getInt(cursor.getColumnIndex("readed"));


            Plan plan = new Plan();
            plan.setId(planId);
            plan.setClassId(planClassId);
            plan.setTitle(title);
            plan.setContent(content);
            plan.setPlanType(type);
            plan.setCreatedAt(createdTime);
            plan.setUpdatedAt(updatedTime);
            plan.setIconImgRes(imgRes);
            plan.setWriterName(writerName);
            plan.setReaded(readed > 0);

            list.add(plan);
        }
        cursor.close();
        return list;
    }


}
