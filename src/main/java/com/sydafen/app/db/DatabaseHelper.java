/*
 * Opens the app's SQLite database as one lazily created SQLiteOpenHelper. The file name is built
 * from the current username. onCreate builds all five tables in their latest shape at version 8.
 * onUpgrade brings older files forward step by step. release closes the database and clears the
 * singleton, so the next getInstance opens a new helper and reads the username again.
 */
package com.sydafen.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydafen.app.AppInstance;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    /**
     * Raising this number needs a new oldVersion < N step in onUpgrade and the same change in
     * onCreate, so fresh and upgraded databases keep the same schema.
     */
    private static final int DATABASE_VERSION = 8;

    private DatabaseHelper(Context context) {
        super(context, getDbName(), null, DATABASE_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the long-lived singleton from holding on to an
            // Activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String getDbName() {
        // Read once, when the helper is built; user "u1" gets "u1_demo.db", and a later user
        // change needs release first.
        return AppInstance.getInstance().getCurrentUsername() + "_demo.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table name "uers" is used as it stands; its columns already include avatar and
        // userInfo, which onUpgrade adds to older files.
        db.execSQL("CREATE TABLE uers ("
                + "nick TEXT, "
                + "avatar TEXT, "
                + "userInfo TEXT, "
                + "username TEXT PRIMARY KEY);");
        db.execSQL("CREATE TABLE new_friends_msgs ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "username TEXT, "
                + "groupid TEXT, "
                + "groupname TEXT, "
                + "reason TEXT, "
                + "status INTEGER, "
                + "isInviteFromMe INTEGER, "
                + "unreadMsgCount INTEGER, "
                + "time TEXT, "
                + "groupinviter TEXT); ");
        db.execSQL("CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);");
        db.execSQL("CREATE TABLE robots ("
                + "username TEXT PRIMARY KEY, "
                + "nick TEXT, "
                + "avatar TEXT);");
        db.execSQL("CREATE TABLE top_user (time TEXT, is_group TEXT, username TEXT PRIMARY KEY);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step checks only oldVersion, so they run in order and add up: a file at version 5
        // gets the steps for 6, 7 and 8.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE uers ADD COLUMN avatar TEXT ;");
        }
        if (oldVersion < 3) {
            db.execSQL("CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);");
        }
        if (oldVersion < 4) {
            db.execSQL("CREATE TABLE robots (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT);");
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE new_friends_msgs ADD COLUMN unreadMsgCount INTEGER ;");
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE new_friends_msgs ADD COLUMN groupinviter TEXT;");
        }
        if (oldVersion < 7) {
            db.execSQL("CREATE TABLE top_user (time TEXT, is_group TEXT, username TEXT PRIMARY KEY);");
        }
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE uers ADD COLUMN userInfo TEXT;");
        }
    }

    public void release() {
        if (DatabaseHelper.instance != null) {
            try {
                // Closing can throw if the database never opened cleanly; the error is printed and
                // the singleton is still cleared.
                DatabaseHelper.instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DatabaseHelper.instance = null;
        }
    }
}
