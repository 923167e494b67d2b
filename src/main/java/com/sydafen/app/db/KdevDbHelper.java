/*
 * Opens one encrypted WCDB database file, Kdev.db, and defines its schema of sixteen tables for
 * when the file is first created. getInstance hands out a single shared helper, and each service
 * below takes its readable and writable database from it, so they all work on the same file. The
 * base class calls onCreate only for a file with no schema yet. It creates every table and then
 * writes a master-info backup protected by the same key bytes, which WCDB's RepairKit can use to
 * recover a damaged file.
 */
package com.sydafen.app.db;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.repair.RepairKit;

/************************************************
 * 这个是一个本地数据库， 是系统本地数据模型的保存，仅限于一些基础的数据
 *      用户数据， 老师数据， 学生数据，家长数据， 角色数据， 班级数据。
 *      年级数据 ， 学校数据
 *
 *     还有一些活动数据， 和课程安排数据， 班级空间的状态数据。
 ***********************************************/

public class KdevDbHelper extends SQLiteOpenHelper {

    /**
     * Set by the first getInstance call and kept for the life of the process; nothing here resets
     * it.
     */
    private static KdevDbHelper instance = null;

    /**
     * The same bytes serve as the database password through getInstance and as the key for the
     * master-info backup in onCreate, so both files are protected alike.
     */
    private static String dbKey = "DB_KEY_PLACEHOLDER";

    private Context context;

    /**
     * Passes the file name Kdev.db, the key's bytes in the platform default charset as the cipher
     * password, no cipher spec, cursor factory or error handler, and schema version 2. The base
     * class opens the file lazily and uses the version to choose between onCreate and onUpgrade.
     */
    public KdevDbHelper(Context context, String key) {
        super(context, "Kdev.db", key.getBytes(), null, null, 2, null);
        this.context = context;
    }

    /**
     * The first call builds the helper with its context and the class key. Later calls return that
     * same object and ignore their argument, so the first context passed is the one the helper
     * keeps.
     */
    public static KdevDbHelper getInstance(Context context){

        if(instance == null) {
            instance = new KdevDbHelper(context,dbKey);
        }
        return instance;
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Each statement uses if not exists, so a file that already holds some of these tables only
     * gains the missing ones. The backup is written last, after all sixteen tables exist, next to
     * the database at its path plus -mbak.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        //创建表
        /**
         * 一共有16张表
         *  kd_user --- 用户表
            kd_role --- 角色表
            kd_grade ---年级
            kd_course --- 课程表
            kd_school --- 学校表
            kd_teacher --- 老师表
            kd_teaching  ----老师教学表
            kd_class  --- 班级表
            kd_class_plan --- 班级计划
            kd_kdActvy --------    共享活动表
            kd_class_feed --- 班级动态表
            kd_class_feed_comment --- 班级动态评论表
            kd_class_feed_like --- 班级动态点赞表
            kd_guardian --- 家长表
            kd_kid --- 学生表
            kd_shiPu --- 食谱表
         */

        final String CREATE_USER_TABLE = "create table if not exists kd_user(userId integer primary key,mobile text,username text,passwordHash text,userType text,avatar text,gender text,state text,createdTime text,schools text);";

        final String CREATE_ROLE_TABLE = "create table if not exists kd_role(id integer primary key,name text,description text,permissions text);";

        final String CREATE_GRADE_TABLE = "create table if not exists kd_grade(id integer primary key,name text,description text);";

        final String CREATE_COURSE_TABLE = "create table if not exists kd_course(id integer primary key,name text,description text);";


        final String CREATE_SCHOOL_TABLE = "create table if not exists kd_school(id integer primary key,name text,description text);";

        final String CREATE_TEACHER_TABLE = "create table if not exists kd_teacher(teacherId integer primary key,joinTime text,userId integer,kindergartenId integer,roles text);";
        final String CREATE_TEACHING_TABLE = "create table if not exists kd_teaching(id integer primary key,teacherId integer,kclassId integer,courseId integer);";

        // headUrl holds the value ClassDbService reads into and writes from KClass's image field.
        final String CREATE_CLASS_TABLE = "create table if not exists kd_class(classId integer primary key,name text,description text,classTypeId integer,headUrl text);";
        //计划表
        final String CREATE_CLASS_PLAN_TABLE = "create table if not exists kd_class_plan(planId integer primary key,title text,content text,planType text,createdTime text,updatedTime text,classId integer,iconImgRes text,writerName text,readed integer);";

        final String CREATE_KDACTVY_TABLE = "create table if not exists kd_kdActvy(kdActvyId integer primary key,title text,content text,createdTime text,updatedTime text,schoolId integer,writerName text,readed integer);";


        final String CREATE_CLASS_FEED_TABLE = "create table if not exists kd_class_feed(id integer primary key,content text,klassId integer,pictures text,creatorId integer,createdAt integer,createUserName text,comments text,likes text)";

        final String CREATE_CLASS_FEED_COMMENT_TABLE = "create table if not exists kd_class_feed_comment(id integer primary key,content text,feedId integer,committerId integer,replyToId integer,createdAt text,writerName text);";

        final String CREATE_CLASS_FEED_LIKE_TABLE = "create table if not exists kd_class_feed_like(id integer primary key,feedId integer,likedBy integer,likedAt text);";

        // roles holds role ids as comma-separated text that GuardianDbService.find splits and
        // resolves through RoleCache.
        final String CREATE_GUARDIAN_TABLE = "create table if not exists kd_guardian(id integer primary key,userId integer,relationType text,roles text);";

        // guardians holds guardian ids as comma-separated text that KidDbService.find splits and
        // parses as integers.
        final String CREATE_KID_TABLE = "create table if not exists kd_kid(id integer primary key,name text,gender text,avatar text,birthday text,joinTime text,guardians text);";


        final String CREATE_SHIPU_PLAN_TABLE = "create table if not exists kd_shiPu(shiPuId integer primary key,title text,content text,createdTime text,updatedTime text,schoolId integer,iconImgRes text,writerName text);";


        sqLiteDatabase.execSQL(CREATE_USER_TABLE);
        sqLiteDatabase.execSQL(CREATE_ROLE_TABLE);
        sqLiteDatabase.execSQL(CREATE_GRADE_TABLE);
        sqLiteDatabase.execSQL(CREATE_COURSE_TABLE);
        sqLiteDatabase.execSQL(CREATE_SCHOOL_TABLE);
        sqLiteDatabase.execSQL(CREATE_TEACHER_TABLE);
        sqLiteDatabase.execSQL(CREATE_TEACHING_TABLE);
        sqLiteDatabase.execSQL(CREATE_CLASS_TABLE);
        sqLiteDatabase.execSQL(CREATE_CLASS_PLAN_TABLE);
        sqLiteDatabase.execSQL(CREATE_KDACTVY_TABLE);
        sqLiteDatabase.execSQL(CREATE_CLASS_FEED_TABLE);
        sqLiteDatabase.execSQL(CREATE_CLASS_FEED_COMMENT_TABLE);
        sqLiteDatabase.execSQL(CREATE_CLASS_FEED_LIKE_TABLE);

        sqLiteDatabase.execSQL(CREATE_GUARDIAN_TABLE);
        sqLiteDatabase.execSQL(CREATE_KID_TABLE);
        sqLiteDatabase.execSQL(CREATE_SHIPU_PLAN_TABLE);



        // 创建完毕后需要备份密钥。
        RepairKit.MasterInfo.save(sqLiteDatabase,sqLiteDatabase.getPath() + "-mbak",dbKey.getBytes());
    }
}
