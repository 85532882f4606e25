// Stands in for androidx.sqlite.db.SupportSQLiteDatabase (AndroidX SQLite): the database handle Room works on.
package androidx.sqlite.db;

import android.database.Cursor;
import android.os.CancellationSignal;

public interface SupportSQLiteDatabase {

    void execSQL(String sql);

    SupportSQLiteStatement compileStatement(String sql);

    Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
