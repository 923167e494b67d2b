/*
 * Stand-in for WCDB's SQLiteDatabase: hands every call on to android.database.sqlite.SQLiteDatabase
 * (WCDB's own native SQLite runs on Android only). Only the members the app calls.
 */
package com.tencent.wcdb.database;

import android.database.Cursor;

public final class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase raw() {
        return db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public String getPath() {
        return db.getPath();
    }
}
