// Stands in for androidx.sqlite.db.framework.FrameworkSQLiteProgram (AndroidX SQLite framework): binds values into
// an android.database.sqlite.SQLiteProgram.
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Unlike the AndroidX class, this one binds only null, long and string values; it has no
 * bindDouble, bindBlob, clearBindings or close.
 */
class FrameworkSQLiteProgram implements SupportSQLiteProgram {

    private final SQLiteProgram mDelegate;

    FrameworkSQLiteProgram(SQLiteProgram delegate) {
        mDelegate = delegate;
    }

    @Override
    public void bindNull(int index) {
        mDelegate.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        mDelegate.bindLong(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        mDelegate.bindString(index, value);
    }
}
