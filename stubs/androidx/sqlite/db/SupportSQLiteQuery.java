// Stands in for androidx.sqlite.db.SupportSQLiteQuery (AndroidX SQLite): a SELECT text plus the values it binds
// when the database runs it.
package androidx.sqlite.db;

public interface SupportSQLiteQuery {

    String getSql();

    /** Binds this query's values into the program the database compiled from getSql(). */
    void bindTo(SupportSQLiteProgram statement);

    int getArgCount();
}
