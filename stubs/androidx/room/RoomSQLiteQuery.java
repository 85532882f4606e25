// Stands in for androidx.room.RoomSQLiteQuery (AndroidX Room runtime): a DAO's SELECT text with the values bound to
// its parameters, kept until the database compiles the query and asks for them through bindTo().
package androidx.room;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public class RoomSQLiteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {

    private static final int NULL = 1;
    private static final int LONG = 2;
    private static final int STRING = 3;

    private final String mQuery;
    private final int mArgCount;
    private final int[] mBindingTypes;
    private final long[] mLongBindings;
    private final String[] mStringBindings;

    private RoomSQLiteQuery(String query, int argCount) {
        mQuery = query;
        mArgCount = argCount;
        // Index 0 is unused: parameter indexes are 1-based.
        mBindingTypes = new int[argCount + 1];
        mLongBindings = new long[argCount + 1];
        mStringBindings = new String[argCount + 1];
    }

    /**
     * Room takes queries from a shared pool here. This stub always makes a new one, and release()
     * returns nothing to a pool.
     */
    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        return new RoomSQLiteQuery(query, argumentCount);
    }

    /** Drops the bound values; the query is not used after this. */
    public void release() {
        for (int i = 0; i <= mArgCount; i++) {
            mBindingTypes[i] = 0;
            mStringBindings[i] = null;
        }
    }

    @Override
    public String getSql() {
        return mQuery;
    }

    @Override
    public int getArgCount() {
        return mArgCount;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int index = 1; index <= mArgCount; index++) {
            switch (mBindingTypes[index]) {
                case NULL:
                    program.bindNull(index);
                    break;
                case LONG:
                    program.bindLong(index, mLongBindings[index]);
                    break;
                case STRING:
                    program.bindString(index, mStringBindings[index]);
                    break;
            }
        }
    }

    @Override
    public void bindNull(int index) {
        mBindingTypes[index] = NULL;
    }

    @Override
    public void bindLong(int index, long value) {
        mBindingTypes[index] = LONG;
        mLongBindings[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        mBindingTypes[index] = STRING;
        mStringBindings[index] = value;
    }
}
