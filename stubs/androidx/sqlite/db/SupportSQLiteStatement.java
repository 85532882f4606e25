// Stands in for androidx.sqlite.db.SupportSQLiteStatement (AndroidX SQLite): a compiled INSERT/UPDATE/DELETE
// that can be bound and run again.
package androidx.sqlite.db;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {

    /** Runs an UPDATE or DELETE and answers the number of rows it changed. */
    int executeUpdateDelete();

    /** Runs an INSERT and answers the new row id, or -1 when nothing was inserted. */
    long executeInsert();
}
