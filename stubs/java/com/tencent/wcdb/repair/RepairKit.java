/*
 * Stand-in for WCDB's RepairKit. The stand-in database is plain SQLite and nothing reads the master-table
 * backup back, so saving it is a no-op that reports success.
 */
package com.tencent.wcdb.repair;

import com.tencent.wcdb.database.SQLiteDatabase;

public class RepairKit {

    public static class MasterInfo {
        public static boolean save(SQLiteDatabase db, String path, byte[] key) {
            return true;
        }
    }
}
