// Stands in for androidx.sqlite.db.SupportSQLiteProgram (AndroidX SQLite): the binding side of a compiled
// statement or query; parameter indexes are 1-based.
package androidx.sqlite.db;

public interface SupportSQLiteProgram {

    void bindNull(int index);

    void bindLong(int index, long value);

    void bindString(int index, String value);
}
