// Stands in for androidx.sqlite.db.SupportSQLiteOpenHelper (AndroidX SQLite): opens a named database file,
// creating or upgrading its schema through a Callback, as android.database.sqlite.SQLiteOpenHelper does.
package androidx.sqlite.db;

import android.content.Context;

public interface SupportSQLiteOpenHelper {

    SupportSQLiteDatabase getWritableDatabase();

    void close();

    /** Schema hooks run while the database opens; version is the schema version it must reach. */
    abstract class Callback {
        public final int version;

        public Callback(int version) {
            this.version = version;
        }

        public abstract void onCreate(SupportSQLiteDatabase db);

        public abstract void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion);

        /**
         * Abstract here. In AndroidX it has a default that throws, refusing the downgrade.
         */
        public abstract void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion);
    }

    /** What to open: a file name under the context's database folder (null for an in-memory database). */
    class Configuration {
        public final Context context;
        public final String name;
        public final Callback callback;

        public Configuration(Context context, String name, Callback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }
    }

    interface Factory {
        SupportSQLiteOpenHelper create(Configuration configuration);
    }
}
