// Stands in for androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper (AndroidX SQLite framework): an
// android.database.sqlite.SQLiteOpenHelper that hands its create/upgrade/downgrade events to the Support callback.
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

final class FrameworkSQLiteOpenHelper implements SupportSQLiteOpenHelper {

    private final OpenHelper mDelegate;

    FrameworkSQLiteOpenHelper(SupportSQLiteOpenHelper.Configuration configuration) {
        mDelegate = new OpenHelper(configuration);
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
        return mDelegate.wrap(mDelegate.getWritableDatabase());
    }

    @Override
    public void close() {
        mDelegate.close();
    }

    /**
     * Unlike the AndroidX helper, which also passes onConfigure and onOpen to its callback and
     * reports corruption through an error handler, this one passes on only create, upgrade and
     * downgrade.
     */
    private static final class OpenHelper extends SQLiteOpenHelper {
        private final Callback mCallback;
        // One wrapper per opened framework database, so callers keep getting the same handle.
        private FrameworkSQLiteDatabase mWrapped;

        OpenHelper(SupportSQLiteOpenHelper.Configuration configuration) {
            super(configuration.context, configuration.name, null, configuration.callback.version);
            mCallback = configuration.callback;
        }

        synchronized FrameworkSQLiteDatabase wrap(SQLiteDatabase db) {
            if (mWrapped == null || !mWrapped.isDelegate(db)) {
                mWrapped = new FrameworkSQLiteDatabase(db);
            }
            return mWrapped;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            mCallback.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            mCallback.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            mCallback.onDowngrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public synchronized void close() {
            super.close();
            mWrapped = null;
        }
    }
}
