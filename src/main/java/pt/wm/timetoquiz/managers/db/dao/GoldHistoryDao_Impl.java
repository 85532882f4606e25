/*
 * Keeps timestamped entries in the `goldHistory` table. Entries can be inserted and the whole
 * table cleared. Reads return either every entry, oldest first, or the newest entry that applies
 * to one user. Both reads run SELECT * and hand their cursor to __readGoldHistory, then close the
 * cursor and release the pooled query in finally. The Java property data is stored in the SQL
 * column change, both when binding the insert and when reading rows back.
 */
package pt.wm.timetoquiz.managers.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.wm.timetoquiz.managers.db.models.GoldHistory;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GoldHistoryDao_Impl implements GoldHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GoldHistory> __insertionAdapterOfGoldHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GoldHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE deletes any row with the same id and stores the new one in its place
    // instead of failing. An id of 0 becomes NULL through nullif, so SQLite assigns a fresh id.
    this.__insertionAdapterOfGoldHistory = new EntityInsertionAdapter<GoldHistory>(__db) {
      @Override
      public String createQuery() {
        // The data property is stored in the column named "change".
        return "INSERT OR REPLACE INTO `goldHistory` (`id`,`timestamp`,`change`,`userId`,`token`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GoldHistory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindString(3, value.getData());
        stmt.bindLong(4, value.getUserId());
        stmt.bindString(5, value.getToken());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM goldHistory WHERE 1 = 1";
        return _query;
      }
    };
  }

  @Override
  public void insert(final GoldHistory goldHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert runs the statement without returning the new row id, so callers cannot learn the id
      // SQLite assigned.
      __insertionAdapterOfGoldHistory.insert(goldHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so the shared
    // statement returns for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GoldHistory> getGoldHistory() {
    final String _sql = "SELECT * FROM goldHistory ORDER By timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readGoldHistory(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GoldHistory getLast(final long userId) {
    // Entries stored under userId -1 match for every user, so the newest of the user's own entries
    // and the -1 entries wins. Example: if user 3 has an entry at timestamp 100 and a -1 entry
    // sits at 200, getLast(3) returns the -1 entry. Equal timestamps leave the pick undefined.
    final String _sql = "SELECT * FROM goldHistory WHERE userId = (?) OR userId = -1 ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<GoldHistory> _rows = __readGoldHistory(_cursor);
      final GoldHistory _result;
      // LIMIT 1 leaves at most one row; an empty result gives null.
      if(!_rows.isEmpty()) {
        _result = _rows.get(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Both queries are SELECT * FROM goldHistory, so their rows are read the same way.
  private List<GoldHistory> __readGoldHistory(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    // This lookup and the insert both name the column "change", so renaming the column means
    // changing both places.
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
    final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
    // The row count sizes the list up front.
    final List<GoldHistory> _result = new ArrayList<GoldHistory>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final GoldHistory _item;
      _item = new GoldHistory();
      final long _tmpId;
      _tmpId = _cursor.getLong(_cursorIndexOfId);
      _item.setId(_tmpId);
      final long _tmpTimestamp;
      _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
      _item.setTimestamp(_tmpTimestamp);
      final String _tmpData;
      _tmpData = _cursor.getString(_cursorIndexOfData);
      _item.setData(_tmpData);
      final long _tmpUserId;
      _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
      _item.setUserId(_tmpUserId);
      final String _tmpToken;
      _tmpToken = _cursor.getString(_cursorIndexOfToken);
      _item.setToken(_tmpToken);
      _result.add(_item);
    }
    return _result;
  }

  // The goldHistory columns are all longs or strings, so this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
