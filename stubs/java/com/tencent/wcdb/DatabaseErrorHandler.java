/*
 * Stand-in for WCDB's DatabaseErrorHandler (com.tencent.wcdb). WCDB ships native SQLite builds for Android only,
 * so this project uses a small stand-in that hands on to android.database.sqlite. Written from the app's callers.
 */
package com.tencent.wcdb;

public interface DatabaseErrorHandler {
}
