/*
 * Stores rows of the `podium` table, each holding a position, a timestamp and a userId. One
 * adapter inserts a row and returns its id, and another deletes a row by id. A fixed shared
 * statement clears the whole table. Three queries select rows by user, by user and timestamp, or
 * by id. Every query runs SELECT * and feeds its cursor to __readPodiums, then closes the cursor
 * and releases the pooled query in finally.
 */
package pt.wm.timetoquiz.managers.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

import pt.wm.timetoquiz.managers.db.models.Podium;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PodiumDao_Impl implements PodiumDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Podium> __insertionAdapterOfPodium;

  private final EntityDeletionOrUpdateAdapter<Podium> __deletionAdapterOfPodium;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PodiumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE replaces an existing row with the same id instead of failing, and id 0
    // becomes NULL through nullif so SQLite assigns a fresh id.
    this.__insertionAdapterOfPodium = new EntityInsertionAdapter<Podium>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `podium` (`id`,`position`,`timestamp`,`userId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Podium value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPosition());
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getUserId());
      }
    };
    // @Delete matches the row by its primary key only.
    this.__deletionAdapterOfPodium = new EntityDeletionOrUpdateAdapter<Podium>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `podium` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Podium value) {
        // Only the id is bound, so the other fields of the passed Podium play no part; an id with
        // no row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM podium WHERE 1 = 1";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Podium podium) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the stored row, which for id 0 is the id SQLite just assigned.
      long _result = __insertionAdapterOfPodium.insertAndReturnId(podium);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Podium podium) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted-row count is ignored, so deleting a podium that is not stored passes silently.
      __deletionAdapterOfPodium.handle(podium);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement returns for
    // reuse even if the delete throws.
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
  public List<Podium> getAll(final long userId) {
    // Results are ordered by id. An empty list, not null, comes back when the user has no rows.
    final String _sql = "SELECT * FROM podium WHERE userId = (?) ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readPodiums(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Podium get(final long userId, final long timestamp) {
    // Both values must match exactly. If several rows share this user and timestamp, LIMIT 1
    // returns one of them with no defined choice.
    final String _sql = "SELECT * FROM podium WHERE userId = (?) AND timestamp = (?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    // The second ? takes index 2, so userId and timestamp must stay in this order to match the
    // query.
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Podium> _rows = __readPodiums(_cursor);
      final Podium _result;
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

  @Override
  public Podium get(final long podiumId) {
    final String _sql = "SELECT * FROM podium WHERE id = (?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, podiumId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Podium> _rows = __readPodiums(_cursor);
      final Podium _result;
      // An unknown id yields an empty list and therefore null.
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

  // Every query here is SELECT * FROM podium, so the rows are read the same way for all of them.
  private List<Podium> __readPodiums(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
    // The row count sizes the list up front.
    final List<Podium> _result = new ArrayList<Podium>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Podium _item;
      _item = new Podium();
      final long _tmpId;
      _tmpId = _cursor.getLong(_cursorIndexOfId);
      _item.setId(_tmpId);
      final int _tmpPosition;
      // position is read with getInt, the only field here read as an int rather than a long.
      _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
      _item.setPosition(_tmpPosition);
      final long _tmpTimestamp;
      _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
      _item.setTimestamp(_tmpTimestamp);
      final long _tmpUserId;
      _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
      _item.setUserId(_tmpUserId);
      _result.add(_item);
    }
    return _result;
  }

  // Podium columns are all numeric, so this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
