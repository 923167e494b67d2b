/*
 * Stand-in for WCDB's SQLiteCipherSpec. The stand-in database is not encrypted, so the spec carries nothing.
 */
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
}
