// Stands in for androidx.room.DatabaseConfiguration (AndroidX Room runtime): the builder's settings handed to the
// generated database when it makes its open helper.
package androidx.room;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class DatabaseConfiguration {

    public final Context context;

    /** File name of the database, or null for an in-memory one. */
    public final String name;

    public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;

    public final boolean allowMainThreadQueries;

    /** False after fallbackToDestructiveMigration(): a version change then drops and recreates every table. */
    public final boolean requireMigration;

    DatabaseConfiguration(Context context, String name, SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory,
                          boolean allowMainThreadQueries, boolean requireMigration) {
        this.context = context;
        this.name = name;
        this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
        this.allowMainThreadQueries = allowMainThreadQueries;
        this.requireMigration = requireMigration;
    }
}
