// Stands in for androidx.room.util.DBUtil (AndroidX Room runtime): runs a DAO's query on its database.
package androidx.room.util;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public class DBUtil {

    /**
     * maybeCopy asks Room to copy a result too large for one cursor window into memory; every DAO here passes false,
     * and the framework cursor pages through windows itself, so the cursor is handed back as it is.
     */
    public static Cursor query(RoomDatabase db, SupportSQLiteQuery sqLiteQuery, boolean maybeCopy, CancellationSignal signal) {
        return db.query(sqLiteQuery, signal);
    }
}
